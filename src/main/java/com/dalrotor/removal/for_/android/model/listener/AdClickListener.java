package com.dalrotor.removal.for_.android.model.listener;

import android.view.View;

/**
 * A tap on an entry of the advanced tools list, by group and child position.
 */
public interface AdClickListener {
    void advanceClick(View view, int group, int child);
}
