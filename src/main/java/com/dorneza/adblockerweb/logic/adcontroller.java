/*
 * Wraps the Google Mobile Ads calls for one activity: an interstitial that is loaded ahead and
 * shown once, and native ads placed into a given template view.
 */
package com.dorneza.adblockerweb.logic;

import android.app.Activity;
import android.view.View;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads and shows the interstitial and native ads of non-purchasers.
 */
public class adcontroller {
    private static final String INTERSTITIAL_UNIT = "ca-app-pub-3940256099942544/1033173712";
    private static final String NATIVE_UNIT = "ca-app-pub-3940256099942544/2247696110";
    private final Activity activity;
    private InterstitialAd interstitial;
    /**
     * Set when a show was asked for with no ad ready, so the load callback shows the ad as soon as
     * it arrives.
     */
    private boolean showWhenLoaded;

    public adcontroller(Activity activity) {
        this.activity = activity;
    }

    public void load_intestial() {
        // Only the success callback is overridden, so a failed load leaves interstitial null.
        InterstitialAd.load(activity, INTERSTITIAL_UNIT, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitial = ad;
                if (showWhenLoaded)
                    showintestialads();
            }
        });
    }

    /**
     * Shows the loaded interstitial once; without one, loads one and shows it when it arrives.
     */
    public void showintestialads() {
        // A shown ad is dropped, so the next call loads a new one. A call with nothing ready
        // starts a load, and the load callback calls back here to show the ad.
        showWhenLoaded = interstitial == null;
        if (showWhenLoaded) {
            load_intestial();
        } else {
            interstitial.show(activity);
            interstitial = null;
        }
    }

    public void shownative(TemplateView template) {
        new AdLoader.Builder(activity, NATIVE_UNIT).forNativeAd(ad -> {
            template.setNativeAd(ad);
            template.setVisibility(View.VISIBLE);
        }).build().loadAd(new AdRequest.Builder().build());
    }
}
