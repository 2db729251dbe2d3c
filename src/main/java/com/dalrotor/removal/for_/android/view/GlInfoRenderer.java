/*
 * Reads the GL renderer and vendor strings once, when the surface is created, and posts them as a
 * GpuInfo on the default EventBus. Drawing and resizing do nothing.
 */
package com.dalrotor.removal.for_.android.view;

import android.opengl.GLSurfaceView;

import com.dalrotor.removal.for_.android.model.event.GpuInfo;

import de.greenrobot.event.EventBus;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlInfoRenderer implements GLSurfaceView.Renderer {
    public void onDrawFrame(GL10 gl) {
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GpuInfo info = new GpuInfo();

        // Read inside onSurfaceCreated, which GLSurfaceView calls on its GL thread with a context
        // current.
        String renderer = gl.glGetString(GL10.GL_RENDERER);
        info.setRenderer(renderer);

        String vendor = gl.glGetString(GL10.GL_VENDOR);
        info.setVendor(vendor);

        EventBus.getDefault().post(info);
    }
}
