/*
 * Wraps a native Lua script engine created against a director's native handle; XE3DEngine
 * registers it with the director after start and destroys it before ending the director.
 */
package com.dorviria.xeengine.lua;

import com.dorviria.log.DebugLog;
import com.dorviria.xeengine.script.NativeHandleProvider;
import com.dorviria.xeengine.xnative.XEDirector;

/**
 * lua脚本引擎
 */

public final class XELuaEngine implements NativeHandleProvider
{
	private final XEDirector director;

	private long handle;

	private LuaHandle luaHandle;

	public XELuaEngine(XEDirector director)
	{
		this.director = director;
		handle = nativeCreate(director.getNativeHandle());
	}

	/**
	 * 销毁引擎，之后不要再使用
	 */
	public void destroy()
	{
		// After this, every getNativeHandle call logs an error and returns 0.
		handle = 0L;
		if (luaHandle != null)
		{
			luaHandle.destroy();
		}
	}

	@Override
	public long getNativeHandle()
	{
		if (handle == 0L)
		{
			DebugLog.error("XELuaEngine_", " lua脚本引擎为创建或者已经end，调用无效~~~");
		}
		return handle;
	}

	private native long nativeCreate(long directorHandle);
}
