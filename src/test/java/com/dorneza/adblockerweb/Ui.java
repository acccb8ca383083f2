/*
 * Static helpers the tests import: idle advances the main looper's clock, and shows and find
 * search a view tree depth-first for text.
 */
package com.dorneza.adblockerweb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

/** What the tests share: the main looper's clock and a look at what a view shows. */
class Ui {
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /** The view that shows the text, itself or among its children. */
    static View find(View view, String text) {
        // Matches by substring, so looking for "Ad" also matches "Ad Blocker". The first match in
        // depth-first child order wins, and a view that is neither a matching TextView nor a
        // ViewGroup gives null.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }
}
