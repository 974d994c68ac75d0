package com.dorraro.photovideoeditor.models;

public class MediaItem extends BaseModel {

    private String filePath;
    private String title;
    /**
     * Must be a decimal integer string, because CropActivity parses it with Integer.parseInt as
     * the output width; null or other text throws.
     */
    private String artist;   //Width
    /**
     * Parsed the same way as the output height, so it has the same integer-only rule.
     */
    private String album;   // Height

    private int sortOrder;
    private boolean selected;    // Selected

    private String mimeType;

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

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
