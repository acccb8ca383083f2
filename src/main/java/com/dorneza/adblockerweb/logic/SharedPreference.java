/*
 * Remembers whether two one-time notices may still be shown, in the private preferences file named
 * notices. Each flag reads true until its end method stores false.
 */
package com.dorneza.adblockerweb.logic;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags of the one-time notices, kept in SharedPreferences.
 */
public class SharedPreference {
    private static final String CACHE_DIALOG = "showcachedialog";
    private static final String REVIEW_REQUEST = "showreviewrequest";
    private final SharedPreferences prefs;

    private SharedPreference(Context context) {
        prefs = context.getSharedPreferences("notices", Context.MODE_PRIVATE);
    }

    /**
     * Returns a new wrapper on each call; all wrappers share one preferences file, so a flag ended
     * through one is seen by the others.
     */
    public static SharedPreference getInstance(Context context) {
        return new SharedPreference(context);
    }

    public boolean isShowCacheDialog() {
        return prefs.getBoolean(CACHE_DIALOG, true);
    }

    public void endCacheDialog() {
        prefs.edit().putBoolean(CACHE_DIALOG, false).apply();
    }

    public boolean showReviewRequest() {
        return prefs.getBoolean(REVIEW_REQUEST, true);
    }

    public void endReviewRequest() {
        prefs.edit().putBoolean(REVIEW_REQUEST, false).apply();
    }
}
