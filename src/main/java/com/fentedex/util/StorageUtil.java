package com.fentedex.util;

import android.content.Context;
import android.os.Environment;

public class StorageUtil {

    public static boolean isExternalStorageMounted(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
