package com.dorraro.photovideoeditor.models;

import com.google.android.gms.ads.AdView;

/**
 * Describes one ad slot: where it goes, which network and unit serve it, and the creative texts.
 */
public class AdConfig extends BaseModel {

    private String adPlacement;
    private String adUnitId;
    private String adType;

    /**
     * Plain int, so an unset position reads as 0.
     */
    private int adPosition;

    private String adNetwork;

    private String adTitle;
    private String adSubtitle;
    private String adPrice;
    private String adBody;
    private String adIcon;
    private String adLink;
    private String adImage;
    private String adCta;
    private String adDescription;

    private AdView adMobView;
    /**
     * Fully qualified because the Google AdView import already takes the short name.
     */
    private com.facebook.ads.AdView facebookView;

    /**
     * Both flags start false: visible is set explicitly, and loaded keeps the boolean default.
     */
    private boolean visible = false;
    private boolean loaded;

    public int getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public void setAdBody(String adBody) {
        this.adBody = adBody;
    }

    public void setAdIcon(String adIcon) {
        this.adIcon = adIcon;
    }

    public String getAdCta() {
        return adCta;
    }

    public void setAdCta(String adCta) {
        this.adCta = adCta;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public void setAdNetwork(String adNetwork) {
        this.adNetwork = adNetwork;
    }

    public String getAdImage() {
        return adImage;
    }

    public void setAdImage(String adImage) {
        this.adImage = adImage;
    }

    public String getAdPlacement() {
        return adPlacement;
    }

    public void setAdPlacement(String adPlacement) {
        this.adPlacement = adPlacement;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public void setAdLink(String adLink) {
        this.adLink = adLink;
    }

    public void setAdSubtitle(String adSubtitle) {
        this.adSubtitle = adSubtitle;
    }

    public void setAdPrice(String adPrice) {
        this.adPrice = adPrice;
    }

    public void setAdDescription(String adDescription) {
        this.adDescription = adDescription;
    }

    /**
     * The view getters return null unless these fields have been assigned.
     */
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
