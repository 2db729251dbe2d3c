/*
 * Mutable pair of a media type and a list of path strings; both stay null until their setters are
 * called.
 */
package com.dalrotor.removal.for_.android.savespace.whatsapp.media;

import java.util.ArrayList;

public class PathGroup {
    private MediaType pathType;
    private ArrayList<String> paths;

    public MediaType getPathType() {
        return pathType;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    public void setPathType(MediaType pathType) {
        this.pathType = pathType;
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }
}
