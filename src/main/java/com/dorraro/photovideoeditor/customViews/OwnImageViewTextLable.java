/*
 * Image view whose measured size is replaced by one derived from a fixed ratio, where the device
 * orientation, not the drawable, picks the formula.
 */
package com.dorraro.photovideoeditor.customViews;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class OwnImageViewTextLable extends AppCompatImageView {

    public OwnImageViewTextLable(Context context) {
        super(context);
    }

    public OwnImageViewTextLable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OwnImageViewTextLable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measurement is overwritten below. The raw spec sizes are used in every spec
        // mode, so a zero width gives a zero height in portrait.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        boolean isPortrait =
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        double aspectRatio = 3.571428571428571;

        // Portrait keeps the width and sets height to width / aspectRatio: width 320 gives (int)
        // 89.6 = 89, a thin strip.
        if (isPortrait) {
            height = (int) (width / aspectRatio);
        } else {
            // Landscape shrinks one side to fit. Height is clamped only when it exceeds width
            // times 3.5714. Otherwise, for example width 1000 and height 810, width becomes (int)
            // 226.8 = 226.
            if (height > width * aspectRatio) {
                height = (int) (width * aspectRatio);
            } else {
                width = (int) (height / aspectRatio);
            }
        }
        setMeasuredDimension(width, height);
    }
}
