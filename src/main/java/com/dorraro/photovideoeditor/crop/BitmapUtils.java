/*
 * Static helpers that snapshot a laid-out View into a bitmap, write a bitmap as PNG into the app's
 * images directory, and join a directory and a file name into an absolute path. saveBitmap returns
 * only the directory, so callers pass that result and the same file name to resolvePath to get the
 * saved file's full path.
 */
package com.dorraro.photovideoeditor.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorraro.photovideoeditor.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Re-measures and re-lays out the view at its current measured size and position before
     * drawing, so the snapshot matches the on-screen layout; a view with zero width or height
     * makes Bitmap.createBitmap throw.
     */
    public static Bitmap captureView(View view) {

        view.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(),
                View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(),
                        View.MeasureSpec.EXACTLY));

        view.layout(view.getLeft(), view.getTop(), view.getMeasuredWidth() + view.getLeft(), view.getMeasuredHeight() + view.getTop());
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // Shifting by the negative scroll offset puts the scrolled content at the bitmap's origin.
        canvas.translate(-view.getScrollX(), -view.getScrollY());

        view.draw(canvas);

        return returnedBitmap;

    }

    public static String saveBitmap(Context context, String fileName, Bitmap bitmapImage) {

        File directory = new File(FileUtils.getImagesDirectory(context));
        File mypath = new File(directory, fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            // Failures are only printed, and the directory path is still returned, so the caller
            // cannot tell whether the file was written.
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    public static String resolvePath(String imageDir, String imageName) {
        String outPath = null;
        try {
            File f = new File(imageDir, imageName);
            outPath = f.getAbsolutePath();
        } catch (Exception e) {
            // On an exception the returned path stays null.
            e.printStackTrace();
        }
        return outPath;
    }
}
