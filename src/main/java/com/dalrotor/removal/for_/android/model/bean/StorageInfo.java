/*
 * Carries storage figures for display: internal and external text as StringBuffer, an int rate for
 * each, and whether external storage exists.
 */
package com.dalrotor.removal.for_.android.model.bean;

public class StorageInfo {
    /**
     * The getters return the StringBuffer stored by the matching setter, so appending to it
     * changes this object's text as well.
     */
    private StringBuffer internal_storage;
    private StringBuffer extenal_storage;
    /**
     * Both rates default to 0 and hasExternal to false until set.
     */
    private int internal_storage_rate;
    private int external_storage_rate;
    private boolean hasExternal;

    public StringBuffer getExtenal_storage() {
        return extenal_storage;
    }

    public int getExternal_storage_rate() {
        return external_storage_rate;
    }

    public StringBuffer getInternal_storage() {
        return internal_storage;
    }

    public int getInternal_storage_rate() {
        return internal_storage_rate;
    }

    public boolean isHasExternal() {
        return hasExternal;
    }

    public void setExtenal_storage(StringBuffer extenal_storage) {
        this.extenal_storage = extenal_storage;
    }

    public void setExternal_storage_rate(int external_storage_rate) {
        this.external_storage_rate = external_storage_rate;
    }

    public void setHasExternal(boolean hasExternal) {
        this.hasExternal = hasExternal;
    }

    public void setInternal_storage(StringBuffer internal_storage) {
        this.internal_storage = internal_storage;
    }

    public void setInternal_storage_rate(int internal_storage_rate) {
        this.internal_storage_rate = internal_storage_rate;
    }


}
