package com.dalrotor.removal.for_.android.model.holder;

/**
 * One file kept in the recycle bin. type: 0 image, 1 video, 2 voice note, 3 audio, 4 document.
 */
public class FileItem {

    private String filePath;
    private String dateString;
    private int orientation;
    private int rotate;
    private int type;
    private boolean checked;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
