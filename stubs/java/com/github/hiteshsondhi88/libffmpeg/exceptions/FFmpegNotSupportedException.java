// Stand-in for hiteshsondhi88's FFmpeg-Android: declared by loadBinary (never thrown here).
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) { super(message); }
}
