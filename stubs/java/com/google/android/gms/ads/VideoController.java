// Stand-in for the Google Mobile Ads SDK: no ad ever fills.
package com.google.android.gms.ads;

public final class VideoController {
    public boolean hasVideoContent() { return false; }

    public float getAspectRatio() { return 0f; }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) { }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() { }
    }
}
