/*
 * Pairs an icon Drawable with a text label, both set once in the constructor and readable directly
 * or through the getters.
 */
package com.dorraro.photovideoeditor.models;

import android.graphics.drawable.Drawable;

public class DrawableItem extends BaseModel {

    public Drawable icon;
    public String label;

    public DrawableItem(Drawable icon, String label) {
        this.icon = icon;
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }
}
