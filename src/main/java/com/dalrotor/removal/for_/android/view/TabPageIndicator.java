package com.dalrotor.removal.for_.android.view;

/**
 * Tab indicator of a pager; callers use only its page-change callback.
 */
public class TabPageIndicator {

    public interface PageChangeListener {
        void pagechange(int index);
    }
}
