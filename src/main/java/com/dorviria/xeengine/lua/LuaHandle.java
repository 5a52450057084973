package com.dorviria.xeengine.lua;

import java.util.Hashtable;
import java.util.Map;

/** Native handle registered by id; destroying it removes it from the registry. */
public final class LuaHandle {
  private static Map<Long, LuaHandle> handlesById = new Hashtable<>(4);

  private long handle;

  public void destroy() {
    // Removes by the current handle and then zeroes it, so a second call removes key 0.
    handlesById.remove(handle);
    handle = 0;
  }
}
