package com.dalrotor.removal.for_.android.model.bean;

import android.graphics.Bitmap;

/**
 * A picture of the similar pictures scan: its file, grey fingerprint and sharpness.
 */
public class PhotoItem {

    private long time;
    private long size;
    private long id;
    private String filePath;
    private boolean checked;
    private double definition;
    private int[] grayArry;
    private int orientation;
    private Bitmap bitmap;
    private boolean bestPicture;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public double getDefinition() {
        return definition;
    }

    public void setDefinition(double definition) {
        this.definition = definition;
    }

    public int[] getGrayArry() {
        return grayArry;
    }

    public void setGrayArry(int[] grayArry) {
        this.grayArry = grayArry;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isBestPicture() {
        return bestPicture;
    }

    public void setIsBestPicture(boolean bestPicture) {
        this.bestPicture = bestPicture;
    }
}
