package com.dorraro.photovideoeditor.PowerMenu;

/**
 * Show/hide animations of the menu popup.
 */
public enum MenuAnimation {
    ELASTIC_TOP_RIGHT(android.R.style.Animation_Dialog);

    private final int style;

    MenuAnimation(int style) {
        this.style = style;
    }

    /** The popup window animation style. */
    public int getStyle() {
        return style;
    }
}
