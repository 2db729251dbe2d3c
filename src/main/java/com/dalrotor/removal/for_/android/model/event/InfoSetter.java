package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.InfoBean;

public class InfoSetter {
    /**
     * Stays null until setInfo is called.
     */
    private InfoBean info = null;

    public void setInfo(InfoBean info) {
        this.info = info;
    }
}
