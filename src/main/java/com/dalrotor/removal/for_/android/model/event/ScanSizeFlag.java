/*
 * Carries one final boolean set at construction and read back through isiScanSizeFinsh; it cannot
 * change afterwards.
 */
package com.dalrotor.removal.for_.android.model.event;

public class ScanSizeFlag {

    private final boolean scanSizeFinish;

    public ScanSizeFlag(boolean scanSizeFinish) {
        this.scanSizeFinish = scanSizeFinish;
    }

    public boolean isiScanSizeFinsh() {
        return scanSizeFinish;
    }
}
