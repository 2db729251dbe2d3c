/*
 * Pairs one media type with a list of media items; both are set in the constructor and have
 * getters but no setters.
 */
package com.dalrotor.removal.for_.android.savespace.whatsapp.media;

import java.util.List;

public class MediaGroup {
    private MediaType itemType;
    private List<MediaItem> list;

    public MediaGroup(MediaType itemType, List<MediaItem> list) {
        this.itemType = itemType;
        this.list = list;
    }

    public MediaType getItem_type() {
        return itemType;
    }

    public List<MediaItem> getList() {
        return list;
    }
}
