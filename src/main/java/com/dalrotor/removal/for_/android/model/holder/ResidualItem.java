package com.dalrotor.removal.for_.android.model.holder;

import java.util.ArrayList;
import java.util.List;

/**
 * Files left behind by an uninstalled app: one row, several paths.
 */
public class ResidualItem extends ContentNode<ClearItem> {

    private List<String> pathList = new ArrayList<String>();

    public List<String> getPathList() {
        return pathList;
    }
}
