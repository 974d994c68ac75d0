// Stand-in for PRDownloader: listener.
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
