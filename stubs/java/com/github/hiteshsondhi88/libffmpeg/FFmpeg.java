// Stand-in for hiteshsondhi88's FFmpeg-Android: runs the system's ffmpeg (ProcessBuilder); callbacks on the main looper.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean running;

    private FFmpeg() { }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) instance = new FFmpeg();
        return instance;
    }

    /**
     * Instead of unpacking a bundled binary, this only checks that ffmpeg -version on the PATH
     * exits with 0; a missing ffmpeg goes to onFailure, never to FFmpegNotSupportedException.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        main.post(handler::onStart);
        new Thread(() -> {
            boolean ok;
            try {
                Process p = new ProcessBuilder("ffmpeg", "-version").redirectErrorStream(true)
                        .redirectInput(new File("/dev/null")).redirectOutput(new File("/dev/null")).start();
                ok = p.waitFor() == 0;
            } catch (Exception e) {
                ok = false;
            }
            main.post(ok ? handler::onSuccess : handler::onFailure);
            main.post(handler::onFinish);
        }, "ffmpeg-version").start();
    }

    public void execute(String[] cmd, ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        synchronized (this) {
            if (running) throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, only one command may run at a time");
            running = true;
        }
        List<String> command = new ArrayList<>();
        // Runs the system's ffmpeg from the PATH, where the library runs the binary it installed
        // in the app's files.
        command.add("ffmpeg");
        command.addAll(Arrays.asList(cmd));
        main.post(handler::onStart);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean ok;
            try {
                Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectInput(new File("/dev/null")).start();
                try (Reader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                    StringBuilder line = new StringBuilder();
                    int c;
                    do {
                        c = in.read();
                        if (c != -1 && c != '\r' && c != '\n') {
                            line.append((char) c);
                        } else if (line.length() > 0) {
                            String s = line.toString();
                            line.setLength(0);
                            output.append(s).append('\n');
                            main.post(() -> handler.onProgress(s));
                        }
                    } while (c != -1);
                }
                ok = p.waitFor() == 0;
            } catch (Exception e) {
                output.append(e).append('\n');
                ok = false;
            }
            synchronized (this) { running = false; }
            String out = output.toString();
            boolean success = ok;
            main.post(() -> { if (success) handler.onSuccess(out); else handler.onFailure(out); });
            main.post(handler::onFinish);
        }, "ffmpeg-execute").start();
    }

    public synchronized boolean isFFmpegCommandRunning() { return running; }
}
