// Stand-in for PRDownloader: real HTTP downloads (HttpURLConnection), one worker thread each.
package com.downloader;

import java.util.HashMap;
import java.util.Map;

public class PRDownloader {
    private static int nextId = 1;
    private static final Map<Integer, DownloadRequest> requests = new HashMap<>();

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static Status getStatus(int downloadId) {
        synchronized (requests) {
            DownloadRequest r = requests.get(downloadId);
            return r == null ? Status.UNKNOWN : r.status;
        }
    }

    /**
     * Resuming here restarts the download from the first byte, unlike the library, which continues
     * from where it paused.
     */
    public static void resume(int downloadId) {
        DownloadRequest r;
        synchronized (requests) { r = requests.get(downloadId); }
        if (r != null && r.status == Status.PAUSED) r.run();
    }

    static int register(DownloadRequest r) {
        synchronized (requests) { int id = nextId++; requests.put(id, r); return id; }
    }

    static void unregister(int id) {
        synchronized (requests) { requests.remove(id); }
    }
}
