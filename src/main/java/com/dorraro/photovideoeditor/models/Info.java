package com.dorraro.photovideoeditor.models;

/**
 * Plain holder for a name, a URL and a thumbnail path; each field stays null until set.
 */
public class Info extends BaseModel {

    private String name;
    private String url;
    private String thumbPath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
