/*
 * Image view whose measured size is replaced by one derived from a fixed ratio of 1.0, where the
 * device orientation picks which side drives the other.
 */
package com.dorraro.photovideoeditor.customViews;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class OwnImageViewSelect extends AppCompatImageView {

    public OwnImageViewSelect(Context context) {
        super(context);
    }

    public OwnImageViewSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OwnImageViewSelect(Context context, AttributeSet attrs, int defStyle) {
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

        double aspectRatio = 1.0;

        // With ratio 1.0, portrait makes the view square at the full width: width 320 gives 320 by
        // 320.
        if (isPortrait) {
            height = (int) (width / aspectRatio);
        } else {
            // Landscape makes a square from the smaller side. Width 1000 and height 800 give 800
            // by 800. Width 300 and height 600 give 300 by 300.
            if (height > width * aspectRatio) {
                height = (int) (width * aspectRatio);
            } else {
                width = (int) (height / aspectRatio);
            }
        }
        setMeasuredDimension(width, height);
    }
}
