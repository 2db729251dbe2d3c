package com.fentedex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Likeness and sharpness of photos for the similar-photos scan: an 8x8 average hash of the grey
 * levels (one 0/1 digit per cell) and the mean squared Laplacian of a 64x64 grey copy.
 */
public class ImageAnalyzer {

    private static final int SIZE = 64;

    // A small copy of the picture (longer side near 256 px), null when it can't be decoded.
    public Bitmap decodeThumbBitmapForFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 256);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public Bitmap compressBitmap(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, SIZE, SIZE, true);
    }

    // 64 cells of 8x8 pixels each: 1 where the cell is brighter than the picture's mean, else 0.
    public int[] getGrayArry(Bitmap bitmap) {
        int[][] grey = grey(bitmap);
        int cell = SIZE / 8;
        int[] sums = new int[64];
        long total = 0;
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                sums[(y / cell) * 8 + x / cell] += grey[y][x];
                total += grey[y][x];
            }
        }
        int[] hash = new int[64];
        for (int i = 0; i < 64; i++)
            hash[i] = sums[i] * 64 > total ? 1 : 0;
        return hash;
    }

    // Higher is sharper.
    public double getDefinition(Bitmap bitmap) {
        int[][] g = grey(bitmap);
        double sum = 0;
        for (int y = 1; y < SIZE - 1; y++) {
            for (int x = 1; x < SIZE - 1; x++) {
                int lap = g[y - 1][x] + g[y + 1][x] + g[y][x - 1] + g[y][x + 1] - 4 * g[y][x];
                sum += lap * lap;
            }
        }
        return sum / ((SIZE - 2) * (SIZE - 2));
    }

    // Hashes differing in at most 5 cells match; 10 for shots taken within 10 s of each other.
    public boolean isSimilar(int[] a, int[] b, long duration) {
        int diff = 0;
        for (int i = 0; i < a.length && i < b.length; i++) {
            if (a[i] != b[i])
                diff++;
        }
        return diff <= (Math.abs(duration) <= 10000 ? 10 : 5);
    }

    // bitmap is a compressBitmap result.
    private int[][] grey(Bitmap bitmap) {
        int[] pixels = new int[SIZE * SIZE];
        bitmap.getPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
        int[][] grey = new int[SIZE][SIZE];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            grey[i / SIZE][i % SIZE] = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
        }
        return grey;
    }
}
