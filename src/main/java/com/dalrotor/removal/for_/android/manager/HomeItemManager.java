/*
 * Builds an ordered list of AdItem rows held by one process-wide instance. Each add method creates
 * one item tagged with a numeric type code and appends it, so the list's order is the order of the
 * calls. cleanData empties the list before a rebuild. getaDataList hands out the live list itself,
 * so later add or clean calls change what a caller already holds.
 */
package com.dalrotor.removal.for_.android.manager;

import com.dalrotor.removal.for_.android.model.bean.AdItem;

import java.util.ArrayList;
import java.util.List;

public class HomeItemManager {
    /**
     * Created by the first getHelper call and then kept for the life of the process.
     */
    private static HomeItemManager instance;
    /**
     * Starts empty and is only appended to or cleared, never reassigned.
     */
    private List<AdItem> dataList = new ArrayList<>();

    private HomeItemManager() {
    }

    public static HomeItemManager getHelper() {
        if (instance == null)
            instance = new HomeItemManager();
        return instance;
    }

    public void addAdLayout() {
        AdItem item = new AdItem();
        item.setType(1);
        dataList.add(item);
    }

    public void addDivide() {
        AdItem item = new AdItem();
        item.setType(4);
        dataList.add(item);
    }

    /**
     * Only this kind of item carries an icon, a colour and sType; title, backgroundColor and
     * fontIcon are stored as the given ints.
     */
    public void addMoreItem(int title, int backgroundColor, int fontIcon, String sType) {
        AdItem item = new AdItem();
        item.setType(2);
        item.setFontIcon(fontIcon);
        item.setTitle(title);
        item.setBackgroundColor(backgroundColor);
        item.setsType(sType);
        dataList.add(item);
    }

    /**
     * Gathers the non-null models in the order clean, anti-virus, CPU cooler into one type-0 item.
     * If all three are null, m stays false and nothing is appended. Example: (a, null, c) appends
     * one item holding [a, c].
     */
    public void addStartModel(AdItem.StartModel mCleanModel, AdItem.StartModel mAntiVirusModel, AdItem.StartModel mCpuCoolerModel) {
        List<AdItem.StartModel> startModels = new ArrayList<>();
        boolean m = false;
        if (mCleanModel != null) {
            startModels.add(mCleanModel);
            m = true;
        }
        if (mAntiVirusModel != null) {
            startModels.add(mAntiVirusModel);
            m = true;
        }
        if (mCpuCoolerModel != null) {
            m = true;
            startModels.add(mCpuCoolerModel);
        }
        if (m) {
            AdItem adItem = new AdItem();
            adItem.setStartModels(startModels);
            adItem.setType(0);
            dataList.add(adItem);
        }
    }

    public void addTitleModel(int titleId) {
        AdItem item = new AdItem();
        item.setType(3);
        item.setTitle(titleId);
        dataList.add(item);
    }

    public void cleanData() {
        if (dataList != null) {
            dataList.clear();
        }
    }

    /**
     * Returns the internal list, not a copy.
     */
    public List<AdItem> getaDataList() {
        return dataList;
    }


}
