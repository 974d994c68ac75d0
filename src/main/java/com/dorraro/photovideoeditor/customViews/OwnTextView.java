/*
 * Text view that sets its typeface from a bundled font asset in each constructor, so every
 * creation path, whether from a layout or from code, gets the same font.
 */
package com.dorraro.photovideoeditor.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class OwnTextView extends AppCompatTextView {

    public OwnTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    public OwnTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public OwnTextView(Context context) {
        super(context);
        applyFont();
    }

    private void applyFont() {
        // The font load is skipped in edit mode, so the layout editor preview, which may not load
        // assets, shows the default typeface.
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.ttf"));
        }
    }
}
