/*
 * Describes one media file by timestamp, byte length, name, path, type and two selection flags;
 * the thumbnail is transient, so serialization leaves it out.
 */
package com.dalrotor.removal.for_.android.savespace.whatsapp.media;

import android.graphics.Bitmap;

import java.io.Serializable;

public class MediaItem implements Serializable {

        public long lastModified;
        public long length;

        public String name = "";
        public String path = "";

        public boolean selected = false;

        public transient Bitmap thumbnail = null;

        public boolean checked = false;

        public MediaType type;

        public MediaItem() {
        }
}
