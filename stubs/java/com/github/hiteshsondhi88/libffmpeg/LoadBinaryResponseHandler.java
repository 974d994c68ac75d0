// Stand-in for hiteshsondhi88's FFmpeg-Android: callbacks of loadBinary.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onStart() { }

    public void onSuccess() { }

    public void onFailure() { }

    public void onFinish() { }
}
