/*
 * Holds one media type's items with their total size, a selection flag and the selected byte
 * count.
 */
package com.dalrotor.removal.for_.android.savespace.whatsapp.media;

import java.util.ArrayList;

public class MediaCategory {

        public MediaType type;
        public long totalSize;
        public ArrayList<MediaItem> items;
        public boolean selected = false;
        public long selectedSize = 0;

        public MediaCategory() {
        }
}
