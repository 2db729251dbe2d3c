package com.dalrotor.removal.for_.android.quietnotifications;

/**
 * One app in the quiet notification lists; checked means its notifications are allowed.
 */
public class QuietAppInfo {
    private String name;
    private String packageName;
    private boolean cherk;
    private int sorting;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isCherk() {
        return cherk;
    }

    public void setIsCherk(boolean cherk) {
        this.cherk = cherk;
    }

    public void setSorting(int sorting) {
        this.sorting = sorting;
    }
}
