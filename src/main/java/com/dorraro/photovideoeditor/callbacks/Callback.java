/*
 * One method, onComplete, which takes nothing and returns nothing, so any implementation or lambda
 * can serve as a plain notification hook.
 */
package com.dorraro.photovideoeditor.callbacks;

public interface Callback {
    void onComplete();
}
