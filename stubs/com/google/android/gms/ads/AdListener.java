// Stand-in for the Mobile Ads listener: what an AdView would tell about its ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
