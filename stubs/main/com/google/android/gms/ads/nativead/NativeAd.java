// Stand-in for the ad SDK, which no registry serves: the placeholder native ad.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    public String getHeadline() {
        // Always "Ad" here, whereas the SDK gives the loaded ad's own headline.
        return "Ad";
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
