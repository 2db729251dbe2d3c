/*
 * Pairs a file path with a check flag. The constructor fixes the path, while setIsCheck can change
 * the flag later.
 */
package com.dalrotor.removal.for_.android.model.bean;

import java.io.Serializable;

public class CheckedPath implements Serializable {
    private String path;
    private boolean check;

    public CheckedPath(String path, boolean check) {
        this.path = path;
        this.check = check;
    }

    public String getPath() {
        return path;
    }

    public boolean isCheck() {

        return check;
    }

    public void setIsCheck(boolean check) {
        this.check = check;
    }

}
