/*
 * Wraps a native AR core handle from the director and forwards projection and camera view matrices
 * and anchor data to native code, silently skipping null or too-short arrays. The listener list is
 * static, so every instance shares it.
 */
package com.dorviria.xeengine.xnative;

import java.util.ArrayList;
import java.util.List;

/**
 * ar核心
 */

public final class XEARCore extends NativeObject
{
	private static List<ARCoreListener> listeners = new ArrayList<>();

	public XEARCore(XEDirector director, long handle)
	{
		super(director, handle);
	}


	/**
	 * 透视矩阵
	 *
	 * @param matrix 矩阵
	 */
	public void setProjectionMatrix(float[] matrix)
	{
		// A 4x4 matrix needs 16 floats; shorter arrays are dropped and longer ones are passed
		// whole.
		if (matrix == null || matrix.length < 16)
		{
			return;
		}
		nProjection(getHandle(), matrix);
	}

	public void setCameraViewMatrix(float[] matrix)
	{
		if (matrix == null || matrix.length < 16)
		{
			return;
		}
		nCameraViewMatrix(getHandle(), matrix);
	}


	private native void nCameraViewMatrix(long nativeId, float[] matrix);

	private native void nProjection(long target, float[] matrix);

	/**
	 * 设置锚点列表
	 *
	 * @param vertices 锚点数据，至少24个元素
	 * @param samples  附加数据
	 */
	public void setAnchors(float[] vertices, double[] samples)
	{
		// Only vertices is length-checked; samples goes to native as given, including null.
		if (vertices == null || vertices.length < 24)
		{
			return;
		}
		nSetAnchorList(getHandle(), vertices, samples);
	}

	public void addListener(ARCoreListener listener)
	{
		// contains compares with equals, so adding the same listener twice keeps one entry.
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public void attachNativeListener()
	{
		nSetListener(getHandle());
	}

	public void removeListener(ARCoreListener listener)
	{
		listeners.remove(listener);
	}

	private native void nSetAnchorList(long nativeId, float[] vertices, double[] samples);

	private native void nSetListener(long nativeId);

	public interface ARCoreListener
	{

	}
}
