// Stand-in for PRDownloader: one download; listeners are called on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {
    private final String url, dirPath, fileName;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener startListener;
    private OnPauseListener pauseListener;
    private OnCancelListener cancelListener;
    private OnProgressListener progressListener;
    private OnDownloadListener downloadListener;
    private int id;
    volatile Status status = Status.QUEUED;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener l) { startListener = l; return this; }

    /**
     * The pause and cancel listeners are stored but never called, since no pause or cancel is
     * offered, unlike the library.
     */
    public DownloadRequest setOnPauseListener(OnPauseListener l) { pauseListener = l; return this; }

    public DownloadRequest setOnCancelListener(OnCancelListener l) { cancelListener = l; return this; }

    public DownloadRequest setOnProgressListener(OnProgressListener l) { progressListener = l; return this; }

    public int start(OnDownloadListener listener) {
        downloadListener = listener;
        id = PRDownloader.register(this);
        run();
        return id;
    }

    void run() {
        status = Status.RUNNING;
        // Each request gets its own thread named PRDownloader-<id>, unlike the library's shared
        // executor; PreviewTest's downloadsDone looks for these names.
        new Thread(this::download, "PRDownloader-" + id).start();
    }

    private void download() {
        File file = new File(dirPath, fileName);
        try {
            post(() -> { if (startListener != null) startListener.onStartOrResume(); });
            new File(dirPath).mkdirs();
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try {
                int code = c.getResponseCode();
                if (code >= 400) throw new IOException("HTTP " + code + " for " + url);
                long total = c.getContentLengthLong(), done = 0, reported = 0;
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        done += n;
                        if (done - reported >= 65536) { reported = done; progress(done, total); }
                    }
                }
                progress(done, total);
            } finally {
                c.disconnect();
            }
            status = Status.COMPLETED;
            PRDownloader.unregister(id);
            post(() -> { if (downloadListener != null) downloadListener.onDownloadComplete(); });
        } catch (IOException e) {
            file.delete();
            status = Status.FAILED;
            PRDownloader.unregister(id);
            Error error = new Error("Download of " + url + " to " + file + " failed: " + e);
            post(() -> { if (downloadListener != null) downloadListener.onError(error); });
        }
    }

    private void progress(long current, long total) {
        Progress p = new Progress(current, total);
        post(() -> { if (progressListener != null) progressListener.onProgress(p); });
    }

    private void post(Runnable r) { main.post(r); }
}
