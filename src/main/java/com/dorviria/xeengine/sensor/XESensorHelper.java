/*
 * Keeps the application context for the sensor layer: init rejects a null context with
 * NullPointerException, stores the application context and hands it to native code, while release
 * only clears the listener field.
 */
package com.dorviria.xeengine.sensor;

import android.content.Context;

/**
 * 传感器管理辅助类
 */

public final class XESensorHelper
{

	private static Context appContext;
	private static DeviceOrientationListener listener;

	/**
	 * 传入上下文
	 *
	 * @param context 上下文
	 */
	public static void init(Context context)
	{
		if (context == null)
		{
			throw new NullPointerException("The Context is null");
		}
		appContext = context.getApplicationContext();
		nativeSetContext(appContext);
	}

	/**
	 * 释放资源
	 */
	public static void release()
	{
		listener = null;
	}

	/**
	 * 设置上下文
	 *
	 * @param context app上下文
	 */
	private static native void nativeSetContext(Context context);

}
