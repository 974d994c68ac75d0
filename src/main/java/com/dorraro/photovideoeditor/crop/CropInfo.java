/*
 * Immutable value holding a slot image's pixel height, file name and width; note the constructor
 * order is height, fileName, width.
 */
package com.dorraro.photovideoeditor.crop;

/**
 * Size and file name of the image a slot needs.
 */
public class CropInfo {
    private final int height;
    private final String fileName;
    private final int width;

    public CropInfo(int height, String fileName, int width) {
        this.height = height;
        this.fileName = fileName;
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public String getFileName() {
        return fileName;
    }

    public int getWidth() {
        return width;
    }
}
