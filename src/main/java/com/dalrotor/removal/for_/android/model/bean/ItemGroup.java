/*
 * Groups a list of FileGroup entries under an int type. The constructor fixes the type, and the
 * list is null until setaDataList is called.
 */
package com.dalrotor.removal.for_.android.model.bean;

import com.dalrotor.removal.for_.android.model.holder.FileGroup;

import java.util.List;

public class ItemGroup {
    private int type;
    private List<FileGroup> dataList;

    public int getType() {
        return type;
    }

    public ItemGroup(int type) {
        this.type = type;
    }

    public List<FileGroup> getaDataList() {
        return dataList;
    }

    public void setaDataList(List<FileGroup> dataList) {
        this.dataList = dataList;
    }
}
