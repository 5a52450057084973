/*
 * Native object wrapper that registers itself in a static table keyed by its handle when
 * constructed and drops that entry after destroy; the Hashtable synchronizes each put and remove.
 */
package com.dorviria.xeengine;

import com.dorviria.xeengine.xnative.NativeObject;

import java.util.Hashtable;
import java.util.Map;

/**
 * 按句柄缓存的Native对象，销毁时从缓存中移除
 */

public final class CachedNativeObject extends NativeObject
{
	private static Map<Long, CachedNativeObject> instancesById = new Hashtable<Long, CachedNativeObject>(4);

	public CachedNativeObject(long handle)
	{
		super(handle);
		instancesById.put(handle, this);
	}

	@Override
	public void destroy()
	{
		super.destroy();
		instancesById.remove(getHandle());
	}
}
