// Stand-in for PRDownloader: what went wrong in a download.
package com.downloader;

public class Error {
    private final String message;

    public Error(String message) { this.message = message; }

    @Override
    public String toString() { return message; }
}
