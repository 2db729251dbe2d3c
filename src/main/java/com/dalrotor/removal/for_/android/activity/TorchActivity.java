package com.dalrotor.removal.for_.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;

import com.fentedex.util.prefs.PrefsCache;

/**
 * The flashlight switch of the toolbar and the lock screen: turns the torch on or off, keeps the
 * state in "is_torch_on" and tells the toolbar, then closes.
 */
public class TorchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean on = !(Boolean) PrefsCache.getByTransfer(getApplicationContext(), "is_torch_on", false);
        if (Build.VERSION.SDK_INT >= 23 && setTorch(on)) {
            PrefsCache.putToNew(getApplicationContext(), "is_torch_on", on);
            Intent changed = new Intent("com.dalrotor.removal.for.android.torchpage.change");
            changed.setPackage(getPackageName());
            changed.putExtra("torch_status", on);
            sendBroadcast(changed);
        }
        finish();
    }

    // switches the torch of the first camera that has a flash
    private boolean setTorch(boolean on) {
        try {
            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            for (String id : manager.getCameraIdList()) {
                Boolean flash = manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (flash != null && flash) {
                    manager.setTorchMode(id, on);
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}
