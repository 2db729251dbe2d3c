/*
 * Closes itself as soon as it is created, showing nothing.
 */
package com.dalrotor.removal.for_.android.activity;

import android.app.Activity;
import android.os.Bundle;

public class AliveActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
