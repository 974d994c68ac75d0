package com.dorraro.photovideoeditor.utils;

import android.content.Context;

import java.io.File;

/**
 * File helpers: cache, cropped images, new video paths and the watermark file.
 */
public class FileUtils {

    /** The cache directory, ending with a separator. */
    public static String getRootCacheDirectory(Context context) {
        return context.getCacheDir().getAbsolutePath() + File.separator;
    }

    /** Where the cropped slot images are saved; created when missing. */
    public static String getImagesDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "images");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** A new .mp4 path among the saved videos (My creations). */
    public static String getNewVideoPath(Context context) {
        return newVideoPath(AppUtils.getVideosDirectory(context));
    }

    /** A new .mp4 path in the cache, for an intermediate render. */
    public static String getNewVideoPathInCache(Context context) {
        return newVideoPath(getRootCacheDirectory(context));
    }

    /** A new cache video path, or the watermark image the splash screen downloads. */
    public static String getTempPath(Context context, boolean video) {
        return video ? getNewVideoPathInCache(context) : getRootCacheDirectory(context) + "water1.png";
    }

    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private static String newVideoPath(String dir) {
        long stamp = System.currentTimeMillis();
        File file = new File(dir, "Video_" + stamp + ".mp4");
        while (file.exists()) {
            file = new File(dir, "Video_" + (++stamp) + ".mp4");
        }
        return file.getAbsolutePath();
    }
}
