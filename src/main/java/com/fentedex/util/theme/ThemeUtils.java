/*
 * Turns the theme index stored as a numeric string under "theme" in the global settings into
 * drawables, colors and activity styles, and tints the status bar. getMainPageThemDrawable,
 * getRadiusThemDrawable, getThemColor and setThemStyle share a one-time migration. When "theme"
 * exists but "update_theme" does not, the old index is moved to the new numbering (0 stays 0, 1 to
 * 4 become 2 to 5), "update_theme" is written, and the value for the new index is used, so
 * whichever of them runs first performs the migration. multipleColor composites two colors with
 * alpha and backs getStatusBarColor, which setTitleColor applies to the window.
 */
package com.fentedex.util.theme;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.dalrotor.removal.for_.android.ApplicationEx;

public class ThemeUtils {
    /**
     * Keeps only the red, green and blue bytes and rebuilds the color fully opaque; for example
     * 0x80FF8800 becomes 0xFFFF8800.
     */
    public static int getEliminateAlphaColor(int value) {
        int red = (value & 0xFF0000) >> 16;
        int green = (value & 0x00FF00) >> 8;
        int blue = (value & 0x0000FF) >> 0;

        value = Color.rgb(red, green, blue);
        return value;
    }

    public static Drawable getMainPageThemDrawable(Context context) {
        ApplicationEx app = ApplicationEx.getInstance();
        SharedPreferences pre = app.getGlobalSettingPreference();
        // A missing key reads as "0"; a stored value that is not a whole number makes
        // Integer.parseInt throw NumberFormatException.
        int themeValue = Integer.parseInt(pre.getString("theme", "0"));
        if (pre.contains("theme") && !pre.contains("update_theme")) {
            //首次升级:把旧的主题编号迁移为新编号
            pre.edit().putBoolean("update_theme", true).commit();
            if (themeValue == 0) {
                pre.edit().putString("theme", "0").commit();
                return context.getResources().getDrawable(2130837564);

            } else if (themeValue == 1) {
                // Old index 1 is stored as 2 and gets the same drawable the second branch returns
                // for 2; old 2 to 4 likewise get the drawables of 3 to 5.
                pre.edit().putString("theme", "2").commit();
                return context.getResources().getDrawable(2130837560);
            } else if (themeValue == 2) {
                pre.edit().putString("theme", "3").commit();
                return context.getResources().getDrawable(2130837561);
            } else if (themeValue == 3) {
                pre.edit().putString("theme", "4").commit();
                return context.getResources().getDrawable(2130837562);
            } else if (themeValue == 4) {
                pre.edit().putString("theme", "5").commit();
                return context.getResources().getDrawable(2130837563);

            } else {
                // Indexes outside 0 to 4 keep their stored value and get the last drawable.
                return context.getResources().getDrawable(2130837563);
            }
        } else {
            if (themeValue == 0) {
                return context.getResources().getDrawable(2130837564);

            } else if (themeValue == 1) {
                // Index 1 exists only in the new numbering; the migration never produces it.
                return context.getResources().getDrawable(2130837565);
            } else if (themeValue == 2) {
                return context.getResources().getDrawable(2130837560);

            } else if (themeValue == 3) {
                return context.getResources().getDrawable(2130837561);

            } else if (themeValue == 4) {
                return context.getResources().getDrawable(2130837562);

            } else if (themeValue == 5) {
                return context.getResources().getDrawable(2130837563);
            } else {
                // Negative values and values above 5 fall back to the drawable used for 5.
                return context.getResources().getDrawable(2130837563);
            }
        }
    }

    public static Drawable getMainPageThemDrawableRadius(Context context) {
        ApplicationEx app = ApplicationEx.getInstance();
        SharedPreferences pre = app.getGlobalSettingPreference();
        int themeValue = Integer.parseInt(pre.getString("theme", "0"));
        // The index is read without the migration check; 0 to 4 get their own drawables, and every
        // other value, including 5, shares the last one.
        if (themeValue == 0) {
            return context.getResources().getDrawable(2130837967);

        } else if (themeValue == 1) {
            return context.getResources().getDrawable(2130837966);
        } else if (themeValue == 2) {
            return context.getResources().getDrawable(2130837962);

        } else if (themeValue == 3) {
            return context.getResources().getDrawable(2130837963);

        } else if (themeValue == 4) {
            return context.getResources().getDrawable(2130837964);

        } else {
            return context.getResources().getDrawable(2130837965);
        }

    }

    public static Drawable getRadiusThemDrawable(Context context) {
        ApplicationEx app = ApplicationEx.getInstance();
        SharedPreferences pre = app.getGlobalSettingPreference();
        int themeValue = Integer.parseInt(pre.getString("theme", "0"));
        // Same migration and index mapping as getMainPageThemDrawable, applied to a different set
        // of drawables.
        if (pre.contains("theme") && !pre.contains("update_theme")) {
            //首次升级:把旧的主题编号迁移为新编号
            pre.edit().putBoolean("update_theme", true).commit();
            if (themeValue == 0) {
                pre.edit().putString("theme", "0").commit();
                return context.getResources().getDrawable(2130837930);

            } else if (themeValue == 1) {
                // Old 1 returns the drawable that new index 2 selects in the second branch; old 2
                // to 4 likewise match new 3 to 5.
                pre.edit().putString("theme", "2").commit();
                return context.getResources().getDrawable(2130837922);
            } else if (themeValue == 2) {
                pre.edit().putString("theme", "3").commit();
                return context.getResources().getDrawable(2130837924);
            } else if (themeValue == 3) {
                pre.edit().putString("theme", "4").commit();
                return context.getResources().getDrawable(2130837928);
            } else if (themeValue == 4) {
                pre.edit().putString("theme", "5").commit();
                return context.getResources().getDrawable(2130837929);

            } else {
                return context.getResources().getDrawable(2130837929);
            }
        } else {
            if (themeValue == 0) {

                return context.getResources().getDrawable(2130837930);

            } else if (themeValue == 1) {
                return context.getResources().getDrawable(2130837931);
            } else if (themeValue == 2) {
                return context.getResources().getDrawable(2130837922);

            } else if (themeValue == 3) {
                return context.getResources().getDrawable(2130837924);

            } else if (themeValue == 4) {
                return context.getResources().getDrawable(2130837928);

            } else if (themeValue == 5) {
                return context.getResources().getDrawable(2130837929);
            } else {
                return context.getResources().getDrawable(2130837929);
            }
        }
    }

    public static int getStatusBarColor(ApplicationEx app) {
        // Blends the theme color at full alpha with a fixed color at 0.2 alpha; with bottomAlpha 1
        // the divisor is 1, so each channel is 0.8 × theme + 0.2 × fixed, e.g. theme red 200 and
        // fixed red 50 give 170.
        return multipleColor(getThemColor(), 1f, app.getResources().getColor(2131427365), 0.2f);
    }

    public static int getThemColor() {
        ApplicationEx app = ApplicationEx.getInstance();
        Context context = app.getApplicationContext();
        SharedPreferences pre = app.getGlobalSettingPreference();
        // The parse happens before the try, so a non-numeric value throws out of this method
        // rather than reaching the fallback at the end.
        int themeValue = Integer.parseInt(pre.getString("theme", "0"));


        try {
            if (pre.contains("theme") && !pre.contains("update_theme")) {
                //首次升级:把旧的主题编号迁移为新编号
                pre.edit().putBoolean("update_theme", true).commit();
                if (themeValue == 0) {
                    pre.edit().putString("theme", "0").commit();
                    return context.getResources().getColor(2131427470);

                } else if (themeValue == 1) {
                    // Old 1 returns the color new index 2 maps to in the second branch, and so on
                    // up to old 4 returning the color of 5.
                    pre.edit().putString("theme", "2").commit();
                    return context.getResources().getColor(2131427421);
                } else if (themeValue == 2) {
                    pre.edit().putString("theme", "3").commit();
                    return context.getResources().getColor(2131427423);
                } else if (themeValue == 3) {
                    pre.edit().putString("theme", "4").commit();
                    return context.getResources().getColor(2131427424);
                } else if (themeValue == 4) {
                    pre.edit().putString("theme", "5").commit();
                    return context.getResources().getColor(2131427425);

                } else {
                    return context.getResources().getColor(2131427425);
                }
            } else {
                if (themeValue == 0) {

                    return context.getResources().getColor(2131427470);

                } else if (themeValue == 1) {
                    return context.getResources().getColor(2131427426);
                } else if (themeValue == 2) {
                    return context.getResources().getColor(2131427421);

                } else if (themeValue == 3) {
                    return context.getResources().getColor(2131427423);

                } else if (themeValue == 4) {
                    return context.getResources().getColor(2131427424);

                } else if (themeValue == 5) {
                    return context.getResources().getColor(2131427425);
                } else {
                    return context.getResources().getColor(2131427425);
                }
            }
        } catch (Exception e) {
            // Any exception from the lookups, such as a missing resource, yields the color for
            // index 0.
            return context.getResources().getColor(2131427470);

        }
    }

    // bottomColor * bottomAlpha是底部
    public static int multipleColor(int bottomColor, float bottomAlpha, int topColor, float topAlpha) {
        // Source-over compositing of top onto bottom: the divisor is the combined alpha a1 + a2 −
        // a1·a2, and each channel is (c1·a1 + c2·a2 − c1·a1·a2) divided by it. The input colors'
        // own alpha bytes are ignored. Example: bottom 100 at 0.5 and top 200 at 0.5 give alpha
        // 0.75 and (50 + 100 − 25) / 0.75 ≈ 166.
        float r1 = (bottomColor >> 16) & 0xff;
        float g1 = (bottomColor >> 8) & 0xff;
        float b1 = (bottomColor >> 0) & 0xff;

        float r2 = (topColor >> 16) & 0xff;
        float g2 = (topColor >> 8) & 0xff;
        float b2 = (topColor >> 0) & 0xff;

        // The cast truncates rather than rounds; if both alphas are 0 the divisor is 0, 0/0 gives
        // NaN, and the int cast turns NaN into 0.
        int r = (int) ((r1 * bottomAlpha + r2 * topAlpha - r1 * bottomAlpha * topAlpha) / (bottomAlpha - bottomAlpha * topAlpha + topAlpha));
        int g = (int) ((g1 * bottomAlpha + g2 * topAlpha - g1 * bottomAlpha * topAlpha) / (bottomAlpha - bottomAlpha * topAlpha + topAlpha));
        int b = (int) ((b1 * bottomAlpha + b2 * topAlpha - b1 * bottomAlpha * topAlpha) / (bottomAlpha - bottomAlpha * topAlpha + topAlpha));
        // The result is fully opaque whatever combined alpha was computed.
        return Color.argb(0xff, r, g, b);
    }

    /**
     * Same blend as the overload above, but the caller's alpha byte is put on the result instead
     * of 0xff.
     */
    public static int multipleColor(int bottomColor, float bottomAlpha, int topColor, float topAlpha, int alpha) {
        float r1 = (bottomColor >> 16) & 0xff;
        float g1 = (bottomColor >> 8) & 0xff;
        float b1 = (bottomColor >> 0) & 0xff;

        float r2 = (topColor >> 16) & 0xff;
        float g2 = (topColor >> 8) & 0xff;
        float b2 = (topColor >> 0) & 0xff;

        int r = (int) ((r1 * bottomAlpha + r2 * topAlpha - r1 * bottomAlpha * topAlpha) / (bottomAlpha - bottomAlpha * topAlpha + topAlpha));
        int g = (int) ((g1 * bottomAlpha + g2 * topAlpha - g1 * bottomAlpha * topAlpha) / (bottomAlpha - bottomAlpha * topAlpha + topAlpha));
        int b = (int) ((b1 * bottomAlpha + b2 * topAlpha - b1 * bottomAlpha * topAlpha) / (bottomAlpha - bottomAlpha * topAlpha + topAlpha));
        return Color.argb(alpha, r, g, b);
    }

    /**
     * The chosen style only affects views inflated after setTheme, so this must run before the
     * context builds its layout.
     */
    public static void setThemStyle(Context context) {
        ApplicationEx app = ApplicationEx.getInstance();
        SharedPreferences pre = app.getGlobalSettingPreference();
        if (pre.contains("theme") && !pre.contains("update_theme")) {
            //首次升级:把旧的主题编号迁移为新编号
            int index = Integer.parseInt(pre.getString("theme", "0"));
            // Here the marker is written after the style is set, and an old index above 4 sets no
            // style at all.
            if (index == 0) {
                context.setTheme(2131492881);
                pre.edit().putString("theme", "0").commit();
            } else if (index == 1) {
                // Old 1 gets the style that new index 2 selects in the else branch and is stored
                // as 2; old 2 to 4 follow the same shift.
                context.setTheme(2131492877);
                pre.edit().putString("theme", "2").commit();
            } else if (index == 2) {
                context.setTheme(2131492878);
                pre.edit().putString("theme", "3").commit();
            } else if (index == 3) {
                context.setTheme(2131492879);
                pre.edit().putString("theme", "4").commit();
            } else if (index == 4) {
                context.setTheme(2131492880);
                pre.edit().putString("theme", "5").commit();
            }
            pre.edit().putBoolean("update_theme", true).commit();
        } else {
            int index = Integer.parseInt(pre.getString("theme", "0"));
            if (index == 0) {
                context.setTheme(2131492881);
            } else if (index == 1) {
                context.setTheme(2131492882);
            } else if (index == 2) {
                context.setTheme(2131492877);
            } else if (index == 3) {
                context.setTheme(2131492878);
            } else if (index == 4) {
                context.setTheme(2131492879);
            } else {
                // Index 5 and any value not listed above share this style.
                context.setTheme(2131492880);
            }
        }
    }

    /**
     * Uses type 0, the color blended from the theme.
     */
    public static void setTitleColor(Activity activity) {
        setTitleColor(activity, 0);
    }

    //type=0 按主题混合的颜色, type=1/3 固定颜色, 其他为透明
    public static void setTitleColor(Activity activity, int type) {
        // Window.setStatusBarColor exists only from Lollipop on; on older versions this method
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
// clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // The status bar color takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set
            // and FLAG_TRANSLUCENT_STATUS cleared, which is why the flags change before the color
            // is set.
            if (type == 0) {
                window.setStatusBarColor(getStatusBarColor((ApplicationEx) activity.getApplication()));

            } else if (type == 1) {
                window.setStatusBarColor(activity.getResources().getColor(2131427470));
            } else if (type == 3) {
                window.setStatusBarColor(activity.getResources().getColor(2131427473));
            } else {
                // Color 0 has alpha 0, so the status bar is drawn transparent.
                window.setStatusBarColor(0);
            }
        }
    }
}
