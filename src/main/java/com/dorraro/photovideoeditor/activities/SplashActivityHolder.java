/*
 * Receives the cancel callback of the watermark download that SplashScreenActivity starts, and
 * records the cancellation in the log without changing any download state.
 */
package com.dorraro.photovideoeditor.activities;

import com.downloader.OnCancelListener;
import com.dorraro.photovideoeditor.utils.Logger;

final class SplashActivityHolder implements OnCancelListener {

    private final SplashScreenActivity activity;

    SplashActivityHolder(SplashScreenActivity activity) {
        this.activity = activity;
    }

    /** The watermark download was cancelled. */
    @Override
    public void onCancel() {
        Logger.info("DownloadVideo", "Watermark download cancelled");
    }
}
