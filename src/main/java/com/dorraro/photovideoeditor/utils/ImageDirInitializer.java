package com.dorraro.photovideoeditor.utils;

import android.content.Context;

import java.io.File;

/**
 * Prepares the app's working directories at start.
 */
public class ImageDirInitializer {

    public ImageDirInitializer(Context context) {
        new File(FileUtils.getRootCacheDirectory(context)).mkdirs();
        // Each of these getters creates its directory.
        FileUtils.getImagesDirectory(context);
        AppUtils.getThemesDirectory(context);
        AppUtils.getVideosDirectory(context);
    }
}
