package com.dalrotor.removal.for_.android.locker.snapshot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.text.format.DateFormat;
import android.view.WindowManager;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.locker.service.LockService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

public class PhotoCapture implements Camera.PictureCallback {
    public static String lastFileName = "";
    private Context    context;
    private Intent     intent;

    /** intent is the lock intent, whose package extra names the file. */
    public PhotoCapture(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    private Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        Bitmap result;
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, bitmap.getWidth(), bitmap.getHeight());
        try {
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        } catch (OutOfMemoryError e) {
            result = null;
            return result;
        }
        return result;
    }

    private void saveImage(byte[] data, Camera camera) {
        String packageName = "";
        if (intent.getStringExtra(LockService.EXTRA_LOCKED_PACKAGE_NAME) != null) packageName = intent.getStringExtra(LockService.EXTRA_LOCKED_PACKAGE_NAME);
        else if (intent.getStringExtra(LockService.EXTRA_PACKAGE_NAME) != null) packageName = intent.getStringExtra(LockService.EXTRA_PACKAGE_NAME);
        String fileName = DateFormat.format("yyyy-MM-dd=hh:mm:ss a", Calendar.getInstance(Locale.ENGLISH)).toString() + "=" + packageName + ".jpeg";
        lastFileName = fileName;
        File mImageCacheFile = new File(context.getFilesDir(), "ImageCache");
        mImageCacheFile.mkdir();
        File picture = new File(mImageCacheFile.getPath() + File.separator + fileName);

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        bitmap = rotateBitmap(bitmap, 270);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        bitmap = cropBitmapUp(bitmap, wm.getDefaultDisplay().getWidth() * 2, (wm.getDefaultDisplay().getHeight() - 112 - 20) * 2);

        try {
            FileOutputStream fos = new FileOutputStream(picture.getPath());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, fos);
            fos.flush();
            fos.close();

            LockService.setHasNewImage(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != camera) {
            camera.release();
        }
    }

    public static Bitmap cropBitmapUp(Bitmap bitmap, float desiredWidth, float desiredHeight) {
        float bitmap_width = bitmap.getWidth();

        float bitmap_height = bitmap.getHeight();

        float bitmap_w2h = bitmap_height / bitmap_width;
        float desired_w2h = desiredHeight / desiredWidth;

        Bitmap result = null;
        if (bitmap_w2h > desired_w2h) {
            // crop up
            float desired_h_on_bitmap = (bitmap_width / desiredWidth) * desiredHeight;
            result = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - (int) desired_h_on_bitmap, bitmap.getWidth(), (int) desired_h_on_bitmap);
        } else {
            // crop left and right
            float desired_w_on_bitmap = (bitmap_height / desiredHeight) * desiredWidth;
            float x = (bitmap_width - desired_w_on_bitmap) / 2;
            result = Bitmap.createBitmap(bitmap, (int) x, 0, (int) desired_w_on_bitmap, bitmap.getHeight());
        }

        return result;
    }

    public static Drawable getAppIconD(Context context, String packageName) {
        Drawable drawable = null;
        if (packageName == null || packageName.equals("")) return drawable;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);        /*通过包管理器获得指定包名包含的信息*/
            drawable = packageManager.getApplicationIcon(applicationInfo);            /*获得包的应用程序图标*/
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    public static String getAppName(Context context, String packageName) {
        String name = "";
        if (packageName == null || packageName.equals("")) return name;
        else if (packageName.equals("com.fentedex.system.bluetooth"))
            name = context.getString(R.string.str_bluetooth);
        else if (packageName.equals("com.fentedex.system.wifi"))
            name = context.getString(R.string.str_wifi);
        else {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                name = packageManager.getApplicationLabel(applicationInfo).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return name;
    }

    public static String returnFileName() {
        return lastFileName;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onPictureTaken(final byte[] data, final Camera camera) {
        if (null != data) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    saveImage(data, camera);
                }
            }).start();
        }
    }

}
