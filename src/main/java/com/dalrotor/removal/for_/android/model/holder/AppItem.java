package com.dalrotor.removal.for_.android.model.holder;

/**
 * An entry of a popup menu: its text and its font icon (an R.xml id).
 */
public class AppItem {

    private String name;

    private int icon_res;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon_res() {
        return icon_res;
    }

    public void setIcon_res(int icon_res) {
        this.icon_res = icon_res;
    }
}
