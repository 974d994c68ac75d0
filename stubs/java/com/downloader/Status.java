// Stand-in for PRDownloader: download states.
package com.downloader;

public enum Status { QUEUED, RUNNING, PAUSED, COMPLETED, CANCELLED, FAILED, UNKNOWN }
