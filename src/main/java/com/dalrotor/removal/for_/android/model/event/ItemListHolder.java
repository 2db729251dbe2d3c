package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.ItemBean;

import java.util.ArrayList;
import java.util.List;

public class ItemListHolder {
    /**
     * The constructor stores the caller's list reference without copying it, so later changes to
     * that list show through getMessage.
     */
    private List<ItemBean> items = new ArrayList<ItemBean>();

    public ItemListHolder(List<ItemBean> items) {
        this.items = items;
    }

    public List<ItemBean> getMessage() {
        return this.items;
    }
}
