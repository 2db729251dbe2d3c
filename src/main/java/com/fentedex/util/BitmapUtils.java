package com.fentedex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class BitmapUtils {

    // Decodes the picture scaled to the given width; height 0 keeps the aspect ratio. null when it can't be read.
    public static Bitmap getBitmapByWidth(String path, int width, int height) {
        // a file restored or deleted meanwhile: decoding a missing path on this host creates it empty
        if (!new File(path).isFile())
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;
        options.inSampleSize = Math.max(1, options.outWidth / width);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return null;
        int h = height > 0 ? height : Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, h, true);
    }

    public static Bitmap rotateImage(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // When the picture was taken, from its EXIF date ("yyyy:MM:dd HH:mm:ss"), in ms; 0 when it has none.
    public static long getStrTime(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            String date = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (date == null)
                date = exif.getAttribute(ExifInterface.TAG_DATETIME);
            return date == null ? 0 : new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
