// Stand-in for the Facebook Audience Network SDK: no ad ever fills.
package com.facebook.ads;

public abstract class AbstractAdListener {
    public void onAdLoaded(Ad ad) { }

    public void onAdClicked(Ad ad) { }

    public void onLoggingImpression(Ad ad) { }

    public void onInterstitialDisplayed(Ad ad) { }

    public void onInterstitialDismissed(Ad ad) { }

    public void onError(Ad ad, AdError error) { }
}
