/*
 * Holds a ResultBean reference that is null until setInfo assigns one, and setInfo accepts null as
 * well.
 */
package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.ResultBean;

public class InfoSetter {
    private ResultBean info = null;

    public void setInfo(ResultBean info) {
        this.info = info;
    }
}
