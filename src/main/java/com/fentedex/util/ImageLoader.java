package com.fentedex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads app icons, APK icons and picture thumbnails off the main thread into ImageViews, with a
 * small memory cache. App icons are also saved as <files>/CachePaths.ICON_DIR/<package>.png.
 */
public class ImageLoader {

    public interface ImageLoadCallback {
        // Runs on a worker thread; bitmap is the placeholder. Returns the picture to show.
        Bitmap run(String url, Bitmap bitmap);

        void onImageLoader(ImageView view, String url, Bitmap bitmap);
    }

    private static ImageLoader instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    // The last request of each view, so a recycled row does not get an older picture.
    private final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

    public static synchronized ImageLoader getInstance() {
        if (instance == null)
            instance = new ImageLoader();
        return instance;
    }

    public void saveImgToPng(Context context, Bitmap bitmap, String pkgName) {
        File dir = new File(context.getFilesDir(), CachePaths.ICON_DIR);
        if (!dir.isDirectory() && !dir.mkdirs())
            return;
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, pkgName + ".png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
        }
    }

    // The app's icon at its own size, null when the package is unknown.
    public Bitmap loadImage(String pkgName, Context context) {
        try {
            return toBitmap(context.getPackageManager().getApplicationIcon(pkgName), 0, 0);
        } catch (Exception e) {
            return null;
        }
    }

    // The app's icon scaled to width x height: the saved PNG when there is one, else the installed icon.
    public Bitmap loadImage(String pkgName, Context context, int width, int height) {
        Bitmap saved = BitmapFactory.decodeFile(new File(context.getFilesDir(), CachePaths.ICON_DIR + pkgName + ".png").getPath());
        if (saved != null)
            return Bitmap.createScaledBitmap(saved, width, height, true);
        try {
            return toBitmap(context.getPackageManager().getApplicationIcon(pkgName), width, height);
        } catch (Exception e) {
            return null;
        }
    }

    public void loadAppIcon(final String pkgName, final int size, int defaultRes, ImageView view) {
        load("app:" + pkgName + ":" + size, defaultRes, view, new Job() {
            public Bitmap load(Context context) {
                return loadImage(pkgName, context, size, size);
            }
        });
    }

    public void loadApkIcon(final String apkPath, final int size, int defaultRes, ImageView view) {
        load("apk:" + apkPath + ":" + size, defaultRes, view, new Job() {
            public Bitmap load(Context context) throws Exception {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
                ApplicationInfo app = info.applicationInfo;
                app.sourceDir = apkPath;
                app.publicSourceDir = apkPath;
                return toBitmap(app.loadIcon(pm), size, size);
            }
        });
    }

    // pathWithoutExt + ".png", e.g. an icon saved by saveImgToPng.
    public void loadFileImage(final String pathWithoutExt, final int size, int defaultRes, ImageView view) {
        load("file:" + pathWithoutExt + ":" + size, defaultRes, view, new Job() {
            public Bitmap load(Context context) {
                Bitmap b = BitmapFactory.decodeFile(pathWithoutExt + ".png");
                return b == null ? null : Bitmap.createScaledBitmap(b, size, size, true);
            }
        });
    }

    public void loadImage(final String path, int defaultRes, final ImageView view, final ImageLoadCallback callback) {
        final Bitmap placeholder = BitmapFactory.decodeResource(view.getResources(), defaultRes);
        view.setImageResource(defaultRes);
        synchronized (requests) {
            requests.put(view, path);
        }
        executor.execute(new Runnable() {
            public void run() {
                final Bitmap bitmap = callback.run(path, placeholder);
                handler.post(new Runnable() {
                    public void run() {
                        if (bitmap != null && isCurrent(view, path))
                            callback.onImageLoader(view, path, bitmap);
                    }
                });
            }
        });
    }

    private interface Job {
        Bitmap load(Context context) throws Exception;
    }

    private void load(final String key, int defaultRes, final ImageView view, final Job job) {
        synchronized (requests) {
            requests.put(view, key);
        }
        Bitmap cached = cache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageResource(defaultRes);
        final Context context = view.getContext().getApplicationContext();
        executor.execute(new Runnable() {
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = job.load(context);
                } catch (Exception e) {
                }
                if (bitmap == null)
                    return;
                cache.put(key, bitmap);
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    public void run() {
                        if (isCurrent(view, key))
                            view.setImageBitmap(result);
                    }
                });
            }
        });
    }

    private boolean isCurrent(ImageView view, String key) {
        synchronized (requests) {
            return key.equals(requests.get(view));
        }
    }

    // width 0 keeps the drawable's own size.
    private static Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (width <= 0 || height <= 0) {
            if (drawable instanceof BitmapDrawable)
                return ((BitmapDrawable) drawable).getBitmap();
            width = Math.max(drawable.getIntrinsicWidth(), 1);
            height = Math.max(drawable.getIntrinsicHeight(), 1);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
