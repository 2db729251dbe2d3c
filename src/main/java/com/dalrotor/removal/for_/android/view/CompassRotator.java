/*
 * Turns accelerometer and magnetometer readings into a compass heading and animates compassImage
 * to face it. Each sensor event smooths one of the two shared vectors, rebuilds the rotation
 * matrix from both, and on success sets azimuth and starts a rotation from lastAzimuth. start
 * registers for both sensors and stop unregisters; workable reports what the constructor found.
 */
package com.dalrotor.removal.for_.android.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.fentedex.util.DeviceInfo;

public class CompassRotator implements SensorEventListener
{
	private float[] gravity = new float[3];
	private float[] geomagnetic = new float[3];

	private float azimuth = 0f;
	private float lastAzimuth = 0f;

	public ImageView compassImage = null;

	private SensorManager sensorManager;
	private Sensor accelerometer;
	private Sensor magnetometer;

	/**
	 * Set false when either sensor is absent or any step of the constructor throws; sensorManager
	 * may still be non-null then.
	 */
	private boolean available = true;

	public CompassRotator(Context c) {
		try {
			sensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			DeviceInfo deviceInfo = new DeviceInfo(c);

			if (!deviceInfo.isSensorPresent(Sensor.TYPE_ACCELEROMETER) || !deviceInfo.isSensorPresent(Sensor.TYPE_MAGNETIC_FIELD)) {
				available = false;
			}
		} catch (Exception e) {
			available = false;
		}
	}

	private void rotateImage() {
		if (compassImage != null) {
			// Angles are negated so the image turns opposite to the heading. The rotation runs
			// from the previous heading to the new one the short way round, about the image centre.
			float delta = ((azimuth - lastAzimuth) % 360 + 540) % 360 - 180;
			Animation ra = new RotateAnimation(-lastAzimuth, -(lastAzimuth + delta),
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			// Stored as the plain new heading, not lastAzimuth + delta; the two differ only by a
			// multiple of 360, which is the same angle.
			lastAzimuth = azimuth;

			ra.setDuration(500);

			ra.setRepeatCount(0);
			// Fill-after holds the image at the end angle until the next event starts a new
			// animation from there.
			ra.setFillAfter(true);

			compassImage.startAnimation(ra);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		final float alpha = 0.97f;

		synchronized (this) {
			// low-pass filter on the raw sensor readings
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// Each new value keeps 97% of the old one and adds 3% of the reading. Starting
				// from zero, a steady 9.8 gives 0.294 after one event, so the filter needs many
				// events to settle.
				gravity[0] = alpha * gravity[0] + (1 - alpha)
						* event.values[0];
				gravity[1] = alpha * gravity[1] + (1 - alpha)
						* event.values[1];
				gravity[2] = alpha * gravity[2] + (1 - alpha)
						* event.values[2];
			}

			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				geomagnetic[0] = alpha * geomagnetic[0] + (1 - alpha)
						* event.values[0];
				geomagnetic[1] = alpha * geomagnetic[1] + (1 - alpha)
						* event.values[1];
				geomagnetic[2] = alpha * geomagnetic[2] + (1 - alpha)
						* event.values[2];
			}

			// Recomputed on every event of either type, using the latest smoothed values of both
			// vectors.
			float R[] = new float[9];
			float I[] = new float[9];
			boolean success = SensorManager.getRotationMatrix(R, I, gravity,
					geomagnetic);
			if (success) {
				float orientation[] = new float[3];
				SensorManager.getOrientation(R, orientation);
				azimuth = (float) Math.toDegrees(orientation[0]);
				// getOrientation gives the azimuth in radians from -pi to pi, and this maps it to
				// 0 up to 360, so -90 becomes 270.
				azimuth = (azimuth + 360) % 360;

				rotateImage();
			}
		}

	}

	public void start() {
		if (sensorManager != null) {
			sensorManager.registerListener(this, accelerometer,SensorManager.SENSOR_DELAY_GAME);
			sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	public boolean workable() {
		return available;
	}
}
