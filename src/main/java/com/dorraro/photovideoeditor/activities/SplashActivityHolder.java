package com.dorraro.photovideoeditor.activities;

import com.a.b_2;

final class SplashActivityHolder implements b_2 {

    private final SplashScreenActivity activity;

    SplashActivityHolder(SplashScreenActivity activity) {
        this.activity = activity;
    }
}
