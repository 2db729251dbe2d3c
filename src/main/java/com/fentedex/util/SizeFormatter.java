package com.fentedex.util;

import java.text.DecimalFormat;

/**
 * Byte counts as text. Unit codes: 1 B, 2 KB, 3 MB, 4 GB.
 */
public class SizeFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    public static int getUnit(long size) {
        int unit = 1;
        while (unit < UNITS.length && size >= 1024L << (10 * (unit - 1))) {
            unit++;
        }
        return unit;
    }

    /** The number part, in the unit getUnit picks: 1536 gives "1.5". */
    public static String formatSize(long size) {
        double value = size / (double) (1L << (10 * (getUnit(size) - 1)));
        return new DecimalFormat("0.#").format(value);
    }

    public static String getUnitString(long size) {
        return UNITS[getUnit(size) - 1];
    }

    /** Number and unit: 1536 gives "1.5KB". */
    public static String valueToDiskSize(long size) {
        return formatSize(size) + getUnitString(size);
    }
}
