package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.ItemBean;

public class ScanResult {
    private ItemBean item = null;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Stays 0 until setResult is called.
     */
    private int result;

}
