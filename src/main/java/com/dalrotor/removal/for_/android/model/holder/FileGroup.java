package com.dalrotor.removal.for_.android.model.holder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The recycled files of one day. getFileContent() is what the grid shows: every file while open,
 * none while closed. checked: 0 none, 1 some, 2 all.
 */
public class FileGroup {

    private Calendar storeDate;
    private List<FileItem> list = new ArrayList<FileItem>();
    private List<FileItem> fileContent = new ArrayList<FileItem>();
    private boolean open = true;
    private boolean expanded = true;
    private int checked;

    public Calendar getStoreDate() {
        return storeDate;
    }

    public void setStoreDate(Calendar storeDate) {
        this.storeDate = storeDate;
    }

    public void addContent(List<FileItem> items) {
        list.addAll(items);
        if (open)
            fileContent.addAll(items);
    }

    public List<FileItem> getList() {
        return list;
    }

    public List<FileItem> getFileContent() {
        return fileContent;
    }

    public void open() {
        fileContent.clear();
        fileContent.addAll(list);
    }

    public void close() {
        fileContent.clear();
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }
}
