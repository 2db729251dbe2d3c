/*
 * Describes one item of a mixed list. It can carry a native app-install or content ad with its
 * view, a banner view, a Facebook native ad, or a LinearLayout. It can also carry display data: an
 * int type and adType, a string subtype, a background colour, an int title and icon, and a list of
 * StartModel rows. Each StartModel row has its own title, icon, colours, subtype and three flags.
 */
package com.dalrotor.removal.for_.android.model.bean;

import android.widget.LinearLayout;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.mobileads.MoPubView;

import java.util.List;

public class AdItem {
    /**
     * installAd and installAdView pair an app-install ad with the view that shows it, and
     * contentAd and contentAdView do the same for a content ad.
     */
    private NativeAppInstallAd installAd;
    private NativeContentAd contentAd;

    private NativeAppInstallAdView installAdView;
    private NativeContentAdView contentAdView;

    private MoPubView moPubView;

    private LinearLayout layout;
    private com.facebook.ads.NativeAd facebookAd;

    /**
     * type and adType are two independent ints, and setType changes only type.
     */
    private int type;
    private int adType;
    private String subType;

    /**
     * Held by reference: setStartModels stores the caller's list and getStartModels returns that
     * same list, so changes made through either are seen by both.
     */
    private List<StartModel> startModels;

    private int backgroundColor;

    private int title;
    private int fontIcon;


    public NativeAppInstallAdView getInstallAdView() {
        return installAdView;
    }

    public int getAdType() {
        return adType;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public NativeContentAd getContentAd() {
        return contentAd;
    }

    public NativeContentAdView getContentAdView() {
        return contentAdView;
    }

    public com.facebook.ads.NativeAd getFacebookAd() {
        return facebookAd;
    }

    public int getFontIcon() {
        return fontIcon;
    }

    public NativeAppInstallAd getInstallAd() {
        return installAd;
    }

    /**
     * Despite its name, this returns the LinearLayout held in layout, not a LayoutInflater.
     */
    public LinearLayout getLayoutInflater() {
        return layout;
    }

    public MoPubView getMoPubView() {
        return moPubView;
    }

    public List<StartModel> getStartModels() {
        return startModels;
    }

    public int getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    /**
     * getsType and setsType read and write the subType field.
     */
    public String getsType() {
        return subType;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setFontIcon(int fontIcon) {
        this.fontIcon = fontIcon;
    }

    public void setStartModels(List<StartModel> startModels) {
        this.startModels = startModels;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setsType(String subType) {
        this.subType = subType;
    }

    /**
     * One row of startModels. Its ints start at 0, its three flags at false and subType at null
     * until the setters run.
     */
    public static class StartModel {
        private int startTitle;
        private int startFontIcon;
        private int startColor;
        private String subType;
        private boolean needStart;
        private boolean chargeColor;
        private int defaultColor;
        private boolean needShow;

        /**
         * defaultColor is stored apart from startColor, and chargeColor is a separate flag;
         * nothing in this class picks between the two colours.
         */
        public int getDefaultColor() {
            return defaultColor;
        }

        public int getStartColor() {
            return startColor;
        }

        public int getStartFontIcon() {
            return startFontIcon;
        }

        public int getStartTitle() {
            return startTitle;
        }

        /**
         * Returns this row's own subType, which is separate from the outer AdItem's subType.
         */
        public String getsType() {
            return subType;
        }

        public boolean isChargeColor() {
            return chargeColor;
        }

        public boolean isNeedShow() {
            return needShow;
        }

        public boolean isNeedStart() {
            return needStart;
        }

        public void setChargeColor(boolean chargeColor) {
            this.chargeColor = chargeColor;
        }

        public void setDefaultColor(int defaultColor) {
            this.defaultColor = defaultColor;
        }

        public void setNeedShow(boolean needShow) {
            this.needShow = needShow;
        }

        public void setNeedStart(boolean needStart) {
            this.needStart = needStart;
        }

        public void setStartColor(int startColor) {
            this.startColor = startColor;
        }

        public void setStartFontIcon(int startFontIcon) {
            this.startFontIcon = startFontIcon;
        }

        public void setStartTitle(int startTitle) {
            this.startTitle = startTitle;
        }

        public void setsType(String subType) {
            this.subType = subType;
        }


    }
}
