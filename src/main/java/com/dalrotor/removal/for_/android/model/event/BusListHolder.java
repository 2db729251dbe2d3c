package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.BusBean;

import java.util.List;

public class BusListHolder {

    private List<BusBean> busBeans;

    public BusListHolder(List<BusBean> busBeans) {
        // The list reference is kept as passed, so the caller and readers share one list.
        this.busBeans = busBeans;
    }

    public List<BusBean> getBusBean() {
        return busBeans;
    }
}
