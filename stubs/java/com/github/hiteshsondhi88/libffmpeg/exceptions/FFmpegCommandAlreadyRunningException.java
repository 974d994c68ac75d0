// Stand-in for hiteshsondhi88's FFmpeg-Android: thrown when a command is started while another runs.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) { super(message); }
}
