// Stand-in for the Mobile Ads banner: an empty view, usable in a layout, that counts the ad requests
// it gets (getRequestCount) and serves no ad, so its listener is never called.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private int requestCount;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        // No ad is ever loaded: nothing to tell the listener.
    }

    public void loadAd(AdRequest request) {
        requestCount++;
    }

    public int getRequestCount() {
        return requestCount;
    }
}
