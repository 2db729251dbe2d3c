/*
 * Bundles a list of per-app TrafficInfo entries with download and upload totals and a first-run
 * flag. The flag is fixed by the constructor, while the list and the two totals are filled in
 * afterwards through setters; until then the list is null and both totals are zero.
 */
package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.TrafficInfo;

import java.util.List;

/**
 * 事件类  app流量使用详情
 */

public class AppTrafficResult {

    public AppTrafficResult(boolean isFrist) {
        this.isFirst = isFrist;
    }

    private List<TrafficInfo> appBeans;

    private boolean isFirst;

    private long totalDown;

    private long totalUp;


    public List<TrafficInfo> getAppBeans() {
        return appBeans;
    }

    /**
     * Autoboxes the primitive total, so the Long returned is never null; it reads 0 until
     * setTotalDown has run.
     */
    public Long getDownLoad() {
        return totalDown;
    }


    /**
     * Same autoboxing as the download getter; 0 until setTotalUp runs.
     */
    public Long getUpLoad() {
        return totalUp;
    }

    public boolean isFrist() {
        return isFirst;
    }

    public void setAppBeans(List<TrafficInfo> appBeans) {
        this.appBeans = appBeans;
    }

    public void setTotalDown(long totalDown) {
        this.totalDown = totalDown;
    }

    public void setTotalUp(long totalUp) {
        this.totalUp = totalUp;
    }
}
