package com.dorraro.photovideoeditor.PowerMenu;

/**
 * A Class for PowerMenu item.
 */
public class PowerMenuItem {

    /**
     * drawable icon int value.
     */
    protected int icon;

    /**
     * text title for PowerMenu item.
     */
    protected String title;

    /**
     * boolean for check if user selected an item in PowerMenu.
     */
    protected boolean selected;

    /**
     * Boolean to set the item unselected.
     * @param selected boolean value, to determine if user click the item.
     */
    public void setSelected(final boolean selected) { this.selected = selected; }
}
