/*
 * A plain record of one picked file and the slot it fills, with direct accessors; fields keep Java
 * defaults (null, 0, false) until set.
 */
package com.dorraro.photovideoeditor.models;

public class MediaItem extends BaseModel {

    private String filePath;
    private String title;
    /**
     * Width and height are strings, but CropActivity parses them with Integer.parseInt, so they
     * must hold decimal integers there.
     */
    private String width;
    private String height;

    private int sortOrder;
    private boolean selected;    // Selected

    /**
     * Kept apart from filePath, so recording a cropped result leaves the original path intact.
     */
    private String croppedPath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getCroppedPath() {
        return croppedPath;
    }

    public void setCroppedPath(String croppedPath) {
        this.croppedPath = croppedPath;
    }
}
