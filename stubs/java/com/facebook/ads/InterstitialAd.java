// Stand-in for the Facebook Audience Network SDK: no ad ever fills.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private AbstractAdListener listener;

    public InterstitialAd(Context context, String placementId) { }

    public void setAdListener(AbstractAdListener adListener) { listener = adListener; }

    public void loadAd() {
        // Always posts NO_FILL to the listener, whereas the SDK requests an ad.
        new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.onError(this, AdError.NO_FILL); });
    }

    public boolean isAdLoaded() { return false; }

    public boolean show() { return false; }
}
