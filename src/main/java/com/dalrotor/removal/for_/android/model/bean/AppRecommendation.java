/*
 * Describes one recommendation card with its text, logo, package, button text, rating, review
 * count, drawable id, link and span text. It also holds a list of package names and a list of
 * AdData. An int id identifies the card, and the static TYPE_ constants give int codes for card
 * kinds, from 1 to 18 with no 5.
 */
package com.dalrotor.removal.for_.android.model.bean;

import com.fentedex.ads.core.AdData;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing this object also serializes pkgList and adDataList, so their elements must be
 * Serializable at that time or writeObject throws NotSerializableException.
 */
public class AppRecommendation implements Serializable {
    private String description;
    private int id;
    private String logo;
    private String title;
    private String packageName;
    private String btnText;
    private float apkRate;
    private long reviewCount;
    private int drawableId;
    private String linkUrl;
    private String spanText;
    private List<String> pkgList;
    private List<AdData> adDataList;

    /**
     * Plain static ints compared by value; each code is used by one constant only, so each number
     * maps to a single card kind.
     */
    public static int TYPE_HEADER = 1;
    public static int TYPE_AD = 2;
    public static int TYPE_APP_MANAGER = 3;
    public static int TYPE_POWER_BOOST = 4;
    public static int TYPE_GAME_BOOST = 6;
    public static int TYPE_APP_LOCK = 7;
    public static int TYPE_SMART_LOCK = 8;
    public static int TYPE_SIMILAR_PICTURES = 9;
    public static int TYPE_BATTERY = 10;
    public static int TYPE_NOTIFICATION_CLEANER = 11;
    public static int TYPE_STOP_AUTO_RESTART = 12;
    public static int TYPE_COMPLETELY_CLEAN = 13;
    public static int TYPE_NETWORK_ANALYSIS = 14;
    public static int TYPE_RAM_OVERUSE = 15;
    public static int TYPE_TIP = 16;
    public static int TYPE_PROMO = 17;
    public static int TYPE_ANTIVIRUS = 18;



    public List<AdData> getAdDataList() {
        return adDataList;
    }

    public void setAdDataList(List<AdData> adDataList) {
        this.adDataList = adDataList;
    }

    public float getApkRate() {
        return apkRate;
    }

    /**
     * getBtnTxt and setBtnTxt read and write btnText.
     */
    public String getBtnTxt() {
        return btnText;
    }

    public String getDescription() {
        return description;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public int getId() {
        return id;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getLogo() {
        return logo;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getPkgList() {
        return pkgList;
    }

    public long getReviewCount() {
        return reviewCount;
    }

    /**
     * Returns spanText, the field written by setSpantext.
     */
    public String getSpantext() {
        return spanText;
    }

    public String getTitle() {
        return title;
    }

    public void setBtnTxt(String btnText) {
        this.btnText = btnText;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }


    public void setId(int id) {
        this.id = id;
    }


    public void setPkgList(List<String> pkgList) {
        this.pkgList = pkgList;
    }


    public void setSpantext(String spanText) {
        this.spanText = spanText;
    }


    public void setTitle(String title) {
        this.title = title;
    }


}
