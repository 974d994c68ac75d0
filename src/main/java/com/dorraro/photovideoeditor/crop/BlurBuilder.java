/*
 * Builds a blurred copy of a bitmap and shows it in an ImageView, configured through chained
 * setters that start at with() and end at into(). createBlurred shrinks the source to 30% per
 * side, runs RenderScript's intrinsic blur at the set radius, and destroys the RenderScript
 * objects it created. into() does this either on the calling thread or in an AsyncTask that holds
 * the view only weakly. setSource must come before into(), because a null source yields no image.
 */
package com.dorraro.photovideoeditor.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

import com.dorraro.photovideoeditor.utils.Logger;

import java.lang.ref.WeakReference;

public class BlurBuilder {

    private Bitmap source;
    private float radius;
    /**
     * 25 is the largest radius ScriptIntrinsicBlur accepts.
     */
    private float maxRadius;
    private boolean async;
    private Context ctx;

    /**
     * Defaults are a radius of 8 and synchronous work.
     */
    private BlurBuilder(Context ctx) {
        this.radius = 8;
        this.maxRadius = 25;
        this.async = false;
        this.ctx = ctx;
    }

    public static BlurBuilder with(Context ctx) {
        return new BlurBuilder(ctx);
    }

    private Bitmap createBlurred() {
        Bitmap rSource, rBitmap;
        // With no source there is nothing to blur, so null is returned, and the async path then
        // leaves the view unchanged.
        if (this.source == null) {
            rSource = this.source;
        } else {
            // The blur runs on a smaller copy and the result keeps that size; for example, a
            // 1000x800 source is blurred and returned at 300x240, which is Math.round of each side
            // times 0.3.
            float scaleFactor = 0.3f;
            // => decrease the resolution
            rBitmap = Bitmap.createScaledBitmap(this.source,
                    Math.round(this.source.getWidth() * scaleFactor),
                    Math.round(this.source.getHeight() * scaleFactor),
                    false);
            // create the output bitmap
            Bitmap output = Bitmap.createBitmap(rBitmap);
            // blur the input image and put it in the output bitmap
            RenderScript rs = RenderScript.create(this.ctx);
            // U8_4 means four unsigned 8-bit channels per pixel, the element type the intrinsic
            // blurs.
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            Allocation tmpIn = Allocation.createFromBitmap(rs, rBitmap);
            Allocation tmpOut = Allocation.createFromBitmap(rs, output);
            theIntrinsic.setRadius(this.radius);
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
            // The blurred pixels stay in the output Allocation until they are copied back into the
            // bitmap, and the destroy calls release the native objects built for this single call.
            tmpOut.copyTo(output);
            tmpIn.destroy();
            tmpOut.destroy();
            theIntrinsic.destroy();
            rs.destroy();
            rSource = output;
        }

        return rSource;
    }

    public BlurBuilder setRadius(float radius) {
        Logger.log("f4468e", "In..1 " + radius);
        // out-of-range radii fall back to the maximum
        if (radius >= this.maxRadius || radius <= 0) {
            // So 0, -3 and 40 all become 25, while 0.5 or 24 pass through unchanged; for the
            // weakest blur, pass a small positive value, not 0.
            radius = this.maxRadius;
            Logger.log("f4468e", "In..2 " + radius);
        }
        this.radius = radius;
        return this;
    }

    public BlurBuilder setSource(Bitmap bitmap) {
        this.source = bitmap;
        return this;
    }

    public BlurBuilder setAsync(boolean async) {
        this.async = async;
        return this;
    }

    /**
     * The synchronous path blurs on the calling thread and sets the image at once; the async path
     * hands off to BlurTask and returns immediately.
     */
    public void into(ImageView target) {
        if (this.async) {
            new BlurTask(this, target).execute();
        } else {
            try {
                target.setImageBitmap(this.createBlurred());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    // AsyncTask
    private class BlurTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Held weakly so a pending blur does not keep a closed screen's view alive; if the view
         * has been collected, the result is dropped.
         */
        private WeakReference<ImageView> targetRef;
        final BlurBuilder builder;

        public BlurTask(BlurBuilder builder, ImageView target) {
            this.builder = builder;
            this.targetRef = new WeakReference<>(target);
        }

        protected Bitmap computeBlur(Void... params) {
            return this.blurBitmap(params);
        }

        protected Bitmap blurBitmap(Void... arg0) {
            return this.builder.createBlurred();
        }

        /**
         * Runs off the main thread and reaches createBlurred through computeBlur and blurBitmap,
         * which add no work of their own.
         */
        protected Bitmap doInBackground(Void... params) {
            return this.computeBlur(params);
        }

        protected void showBitmap(Bitmap bitmap) {
            ImageView target = targetRef.get();
            // A null bitmap comes from a null source; both that case and a collected view leave
            // the current image in place.
            if (target != null && bitmap != null) {
                target.setImageBitmap(bitmap);
            }
        }

        /**
         * Runs on the main thread after doInBackground and passes the bitmap through deliverBitmap
         * to showBitmap.
         */
        protected void onPostExecute(Bitmap bitmap) {
            this.deliverBitmap(bitmap);
        }

        protected void deliverBitmap(Bitmap bitmap) {
            this.showBitmap(bitmap);
        }
    }

}
