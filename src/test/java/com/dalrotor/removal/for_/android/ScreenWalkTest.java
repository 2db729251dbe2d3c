package com.dalrotor.removal.for_.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Walks the app by touch on a phone of 360 by 740 dp: from the launcher to the home screen, through its three tabs,
 * and into every screen a control of each tab opens. On each screen every control that is shown must have a size,
 * lie on the screen (or in a view that scrolls) and take a touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ScreenWalkTest {

    private final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();
    private final List<String> faults = new ArrayList<String>();

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        new LaunchTest().tearDown();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets a paging or scrolling view run to its end: its scroller moves on as the window is drawn. */
    private static void settle(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            idle(100);
            decor.draw(new Canvas(frame));
        }
    }

    private static String name(View view) {
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
    }

    private static boolean isControl(View view) {
        return view.hasOnClickListeners() || view instanceof CompoundButton;
    }

    private static boolean scrolls(View view) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            String type = parent.getClass().getName();
            if (parent instanceof ScrollView || parent instanceof HorizontalScrollView || parent instanceof AbsListView
                    || type.endsWith("RecyclerView") || type.endsWith("ViewPager")) {
                return true;
            }
        }
        return false;
    }

    /** The view a touch at (x, y) of the window goes to: the topmost clickable one, as the framework dispatches it. */
    private static View touched(View view, int x, int y) {
        Rect bounds = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(bounds) || !bounds.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View target = touched(group.getChildAt(i), x, y);
                if (target != null) {
                    return target;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean within(View inner, View outer) {
        for (Object view = inner; view instanceof View; view = ((View) view).getParent()) {
            if (view == outer) {
                return true;
            }
        }
        return false;
    }

    /** Lists the shown controls of the window that are 0 px, off the screen or under another view. */
    private static void checkControls(View root, View view, List<String> faults, List<View> controls) {
        if (!view.isShown()) {
            return;
        }
        if (isControl(view)) {
            Rect shown = new Rect();
            boolean visible = view.getGlobalVisibleRect(shown);
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(name(view) + " is 0 px");
            } else if (!scrolls(view) && (!visible || shown.width() < view.getWidth() || shown.height() < view.getHeight())) {
                faults.add(name(view) + " is off the screen at " + shown);
            } else if (visible) {
                View target = touched(root, shown.centerX(), shown.centerY());
                if (target == null || !within(target, view) && !within(view, target)) {
                    faults.add(name(view) + " is under " + (target == null ? "nothing that takes a touch" : name(target)));
                } else {
                    controls.add(view);
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                checkControls(root, ((ViewGroup) view).getChildAt(i), faults, controls);
            }
        }
    }

    /** Checks the controls of one part of the screen (the whole window, or an open drawer) and returns the usable ones. */
    private List<View> usableControls(Activity screen, View part) {
        List<String> found = new ArrayList<String>();
        List<View> controls = new ArrayList<View>();
        checkControls(screen.getWindow().getDecorView(), part, found, controls);
        if (!found.isEmpty()) {
            faults.add(screen.getClass().getSimpleName() + ": " + found);
        }
        return controls;
    }

    /** Touches the view at its centre, as a finger does, and returns the screens started meanwhile. */
    private static List<Intent> tap(Activity screen, View view) {
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // Drops what was started before the touch.
        }
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, shown.centerX(), shown.centerY(), 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, shown.centerX(), shown.centerY(), 0));
        idle(1000);
        List<Intent> started = new ArrayList<Intent>();
        for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null; next = shadowOf(screen).getNextStartedActivity()) {
            if (next.getComponent() != null) {
                started.add(next);
            }
        }
        return started;
    }

    /** Goes back to the page a way leads to: closes the drawer, then touches the way's controls in turn. */
    private static void enter(Activity home, int[] way) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).closeDrawers();
        settle(home);
        for (int id : way) {
            tap(home, home.findViewById(id));
            settle(home);
        }
    }

    @Test
    public void everyScreenATabOrTheDrawerOpensIsUsableByTouch() throws Exception {
        List<Activity> passed = LaunchTest.follow(LaunchTest.launcherIntent());
        Activity home = passed.get(passed.size() - 1);
        assertEquals("activity.MainActivity", home.getClass().getName().replace(getClass().getPackage().getName() + ".", ""));
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        ViewPager pager = (ViewPager) home.findViewById(R.id.main_pager);
        Set<String> reached = new LinkedHashSet<String>();
        // The three tabs, then the menu button of the home page, which opens the drawer.
        int[][] ways = {{R.id.tab_home}, {R.id.tab_advanced}, {R.id.tab_device}, {R.id.tab_home, R.id.top_func_layout}};
        for (int[] way : ways) {
            enter(home, way);
            int page = pager.getCurrentItem();
            boolean inDrawer = drawer.isDrawerOpen(Gravity.START);
            for (View control : usableControls(home, inDrawer ? (View) home.findViewById(R.id.drawer_settings).getParent() : drawer)) {
                if (pager.getCurrentItem() != page || drawer.isDrawerOpen(Gravity.START) != inDrawer) {
                    enter(home, way);
                }
                List<Intent> started = tap(home, control);
                settle(home);
                for (Intent next : started) {
                    if (reached.add(next.getComponent().getClassName())) {
                        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
                        opened.add(controller);
                        idle(6000);
                        usableControls(controller.get(), controller.get().getWindow().getDecorView());
                        controller.pause().stop().destroy();
                    }
                }
            }
        }
        assertEquals("", String.join("\n", faults));
        // The tools of the tabs and the drawer: junk clean, the boosts, antivirus, app lock, quiet notifications,
        // the app and file tools, the device tools and the settings.
        assertTrue(reached.toString(), reached.size() >= 17);
    }
}
