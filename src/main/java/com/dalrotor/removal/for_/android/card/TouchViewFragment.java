/*
 * Abstract base for fragments that add and remove touch views on request; AdvancedFragment
 * implements both as no-ops.
 */
package com.dalrotor.removal.for_.android.card;

import android.support.v4.app.Fragment;

public abstract class TouchViewFragment extends Fragment {
    public abstract void addTouchViews();

    public abstract void removeTouchViews();
}
