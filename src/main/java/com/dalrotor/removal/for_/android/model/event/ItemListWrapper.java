package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.ItemBean;

import java.util.List;

public class ItemListWrapper {

    private List<ItemBean> list;

    /**
     * The list reference is stored without copying, so changes made through the caller's list are
     * visible through getList.
     */
    public ItemListWrapper(List<ItemBean> list) {
        this.list = list;
    }

    public List<ItemBean> getList() {
        return list;
    }
}
