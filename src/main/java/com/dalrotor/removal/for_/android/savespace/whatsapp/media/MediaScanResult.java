/*
 * Carries one media category as a scan result; the category starts as null.
 */
package com.dalrotor.removal.for_.android.savespace.whatsapp.media;

public class MediaScanResult {

    public MediaCategory category = null;

    public MediaScanResult() {
    }
}
