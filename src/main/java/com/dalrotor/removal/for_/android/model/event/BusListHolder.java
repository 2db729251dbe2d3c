/*
 * Wraps a list of ItemGroup entries given to the constructor; getBusBean returns that same
 * reference, so later changes to the list are seen by everyone holding it.
 */
package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.ItemGroup;

import java.util.List;

public class BusListHolder {

    private List<ItemGroup> busBeans;

    public BusListHolder(List<ItemGroup> busBeans) {
        this.busBeans = busBeans;
    }

    public List<ItemGroup> getBusBean() {
        return busBeans;
    }
}
