package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.ItemBean;

public class ItemMessage {
    /**
     * Null until setMessage is called.
     */
    private ItemBean item = null;

    public ItemBean getMessage() {
        return this.item;
    }

    public void setMessage(ItemBean item) {

        this.item = item;
    }
}
