/*
 * Launches MainActivity fresh and checks the home title, the start button and the zeroed counters.
 */
package com.dorneza.adblockerweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app: MainActivity shows the Home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsOnHome() {
        // blockadscount is static and outlives earlier tests, so it is reset before the activity
        // reads it; otherwise the count might not show 0.
        MainActivity.blockadscount = 0;
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Ad Blocker", activity.getTitle().toString());
        assertNotNull(activity.findViewById(R.id.startstop));
        assertEquals("0", ((TextView) activity.findViewById(R.id.blockadscount)).getText().toString());
        // Zero blocked ads gives a saving shown with two decimals.
        assertEquals("0.00 MB", ((TextView) activity.findViewById(R.id.datasaved)).getText().toString());
    }
}
