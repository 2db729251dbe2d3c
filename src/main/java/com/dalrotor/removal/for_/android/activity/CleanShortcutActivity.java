package com.dalrotor.removal.for_.android.activity;

import android.content.Intent;

/**
 * Target of the "one tap boost" home shortcut: the boost is shown over the tapped icon by
 * AnimationActivity; a launcher that gives no icon bounds gets the plain one-tap boost.
 */
public class CleanShortcutActivity extends ToolBarBoostActivity {

    @Override
    protected void startBoost() {
        if (getIntent().getSourceBounds() == null) {
            super.startBoost();
            return;
        }
        Intent intent = new Intent(this, AnimationActivity.class);
        intent.setSourceBounds(getIntent().getSourceBounds());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }
}
