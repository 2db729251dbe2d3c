/*
 * Lists the six media kinds used to tag items, paths and groups.
 */
package com.dalrotor.removal.for_.android.savespace.whatsapp.media;

import java.io.Serializable;

public enum MediaType implements Serializable {
    IMAGE,
    VIDEO,
    VOICE,
    AUDIO,
    CACHE,
    DOCUMENT,
}
