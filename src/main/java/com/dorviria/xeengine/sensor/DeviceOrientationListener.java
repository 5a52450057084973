/*
 * Turns accelerometer readings into engine acceleration events: axes are optionally remapped for
 * the current configuration, flipped for upside-down display rotations, and sent with the sensor
 * timestamp to the global dispatcher.
 */
package com.dorviria.xeengine.sensor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.dorviria.xeengine.xnative.XEGlobalEventDispater;

/**
 * 设备传感器监听
 */

public final class DeviceOrientationListener implements SensorEventListener
{
	private Context context;

	private int autoRotate;

	public DeviceOrientationListener(Context context)
	{
		this.context = context;
	}

	@SuppressLint("WrongConstant")
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Only accelerometer events are handled; other sensor types fall through.
		switch (event.sensor.getType())
		{
			case Sensor.TYPE_ACCELEROMETER:
			{
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				int config = context.getResources().getConfiguration().orientation;
				if (config == Configuration.ORIENTATION_LANDSCAPE)
				{
					// With autoRotate non-zero, landscape maps (x, y) to (-y, x), e.g. (1, 2)
					// becomes (-2, 1); portrait maps (x, y) to (y, -x).
					if (autoRotate != 0)
					{
						float tmp = x;
						x = -y;
						y = tmp;
					}
				}
				else if (config == Configuration.ORIENTATION_PORTRAIT && autoRotate != 0)
				{
					float tmp = y;
					y = -x;
					x = tmp;
				}
				WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				int rotation = windowManager != null ? windowManager.getDefaultDisplay().getRotation() : Surface.ROTATION_0;
				// Rotation 180 or 270 negates both axes, e.g. (-2, 1) becomes (2, -1); no
				// WindowManager counts as rotation 0.
				if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270)
				{
					x = -x;
					y = -y;
				}
				XEGlobalEventDispater.dispatchAcceleration(x, y, z, event.timestamp);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{

	}
}
