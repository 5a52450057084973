package com.dorviria.xeengine.script;

/**
 * 可以提供引擎Native对象的句柄
 */

public interface NativeHandleProvider
{
	/**
	 * 获取native句柄
	 * @return native句柄
	 */
	 long getNativeHandle();

}
