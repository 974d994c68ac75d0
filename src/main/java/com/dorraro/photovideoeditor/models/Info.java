package com.dorraro.photovideoeditor.models;

/**
 * Plain holder for an id, a name and a thumbnail path; each field stays null until set.
 */
public class Info extends BaseModel {

    private String id;
    private String name;
    private String thumbPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
