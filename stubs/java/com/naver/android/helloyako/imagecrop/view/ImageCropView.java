// Stand-in for helloyako's ImageCropView: shows the file and crops the largest centred region of the set aspect ratio.
package com.naver.android.helloyako.imagecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageCropView extends ImageView {
    private Bitmap bitmap;
    private int ratioW, ratioH;

    public ImageCropView(Context context) { super(context); }

    public ImageCropView(Context context, AttributeSet attrs) { super(context, attrs); }

    public ImageCropView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setImageFilePath(String path) {
        bitmap = BitmapFactory.decodeFile(path);
        setImageBitmap(bitmap);
    }

    public void setAspectRatio(int w, int h) {
        ratioW = w;
        ratioH = h;
    }

    /**
     * Takes no account of user pan or zoom; for example, a 1000x500 bitmap at 1:1 gives a 500x500
     * crop from x=250, y=0.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        int bw = bitmap.getWidth(), bh = bitmap.getHeight(), cw = bw, ch = bh;
        if (ratioW > 0 && ratioH > 0) {
            if ((long) bw * ratioH > (long) bh * ratioW) cw = (int) Math.max(1, Math.min(bw, Math.round((double) bh * ratioW / ratioH)));
            else ch = (int) Math.max(1, Math.min(bh, Math.round((double) bw * ratioH / ratioW)));
        }
        return Bitmap.createBitmap(bitmap, (bw - cw) / 2, (bh - ch) / 2, cw, ch);
    }
}
