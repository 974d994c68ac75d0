/*
 * Holds every value as a String, even numeric-looking ones such as videoW and videoH, so callers
 * must parse them; only downloadId is an int. Every accessor reads or writes one field with no
 * checks or conversion, and object fields stay null until set. Being Serializable through
 * BaseModel, an instance can be passed in Intent extras.
 */
package com.dorraro.photovideoeditor.models;

import com.google.android.gms.ads.AdView;

/**
 * One effect of the list, with the fields the server sends; also carries a video path to the
 * screens that play it, and the banner views of an ad row.
 */
public class AdConfig extends BaseModel {

    /**
     * Kept as text, so any arithmetic needs a parse first, and that parse throws on non-numeric
     * input.
     */
    private String videoW;
    /**
     * A String identifier, separate from the int downloadId.
     */
    private String id;
    private String videoH;

    /**
     * Plain int, so an unset download id reads as 0.
     */
    private int downloadId;

    /**
     * The sample, zip and thumb fields hold whatever path or address string was set; nothing here
     * validates them.
     */
    private String effectSample;

    private String effectName;
    private String date;
    private String isActive;
    private String effectView;
    private String effectUsed;
    private String videoD;
    private String effectZip;
    private String effectThumb;
    /**
     * Set through its own setter, apart from the other values; null until setFolderPath is called.
     */
    private String folderPath;

    /**
     * One banner view slot per ad network. The Facebook one is written fully qualified because
     * both classes are named AdView and only one can be imported.
     */
    private AdView adMobView;
    private com.facebook.ads.AdView facebookView;

    /**
     * Both flags start false: online is set explicitly, and loaded keeps the boolean default.
     */
    private boolean online = false;
    private boolean loaded;

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEffectName() {
        return effectName;
    }

    public void setEffectName(String effectName) {
        this.effectName = effectName;
    }

    public void setEffectView(String effectView) {
        this.effectView = effectView;
    }

    public void setEffectUsed(String effectUsed) {
        this.effectUsed = effectUsed;
    }

    public String getEffectThumb() {
        return effectThumb;
    }

    public void setEffectThumb(String effectThumb) {
        this.effectThumb = effectThumb;
    }

    public String getEffectSample() {
        return effectSample;
    }

    public void setEffectSample(String effectSample) {
        this.effectSample = effectSample;
    }

    public String getEffectZip() {
        return effectZip;
    }

    public void setEffectZip(String effectZip) {
        this.effectZip = effectZip;
    }

    public String getVideoW() {
        return videoW;
    }

    public void setVideoW(String videoW) {
        this.videoW = videoW;
    }

    public String getVideoH() {
        return videoH;
    }

    public void setVideoH(String videoH) {
        this.videoH = videoH;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setVideoD(String videoD) {
        this.videoD = videoD;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public AdView getAdMobView() {
        return adMobView;
    }

    public com.facebook.ads.AdView getFacebookView() {
        return facebookView;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
