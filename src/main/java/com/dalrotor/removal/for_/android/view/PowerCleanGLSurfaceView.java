package com.dalrotor.removal.for_.android.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * GL surface whose renderer posts the GPU's vendor and renderer (GpuInfo) once a context exists.
 */
public class PowerCleanGLSurfaceView extends GLSurfaceView {

    public PowerCleanGLSurfaceView(Context context) {
        this(context, null);
    }

    public PowerCleanGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRenderer(new GlInfoRenderer());
    }
}
