/*
 * Owns the native director handle and drives each frame. The constructor creates the native
 * director and wraps each sub-manager handle returned as non-zero. start needs a resource path,
 * removes a leftover internal folder, starts native rendering and records the calling thread as
 * owner. Any thread may post tasks; renderScene on the owner thread drains the task queues, sends
 * queued messages, renders, then runs a one-shot frame callback. end clears the queues, destroys
 * the wrappers and ends the native director, after which the zero handle makes every native call a
 * no-op.
 */
package com.dorviria.xeengine.xnative;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.dorviria.log.DebugLog;
import com.dorviria.xeengine.CachedNativeObject;
import com.dorviria.xeengine.script.NativeHandleProvider;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/** 引擎的导演类，负责驱动渲染和执行任务队列。 */
public final class XEDirector {
  private XESceneFilterManager sceneFilterManager;

  private SystemEventDispatcher systemEventDispatcher;

  private XEEventDispatcher eventDispatcher;

  private XEMessageManager messageManager;

  private FrameCallback frameCallback;

  /**
   * 0 after end; each method that calls native code checks it first.
   */
  private long nativeHandle;

  /**
   * -1 until a successful start and again after end; Java thread ids are positive, so
   * isOwnerThread is false for every thread then.
   */
  private long ownerThreadId = -1;

  /**
   * Concurrent queues let other threads post while the owner thread drains them in renderScene.
   */
  private Queue<Runnable> immediateTasks = new ConcurrentLinkedQueue<>();

  private Queue<Runnable> deferredTasks = new ConcurrentLinkedQueue<>();

  private Queue<XEMessageManager.XEMessage> pendingMessages = new ConcurrentLinkedQueue<>();

  private Queue<String> pendingMessageNames = new ConcurrentLinkedQueue<>();

  /**
   * One pending task per key; posting another task with the same key replaces the older one before
   * it runs.
   */
  private Map<String, KeyedRunnable> keyedTasks = new ConcurrentHashMap<>();

  private CachedNativeObject logger;

  private XEUiManager uiManager;

  private XEARCore arCore;

  private Context context;

  private String resourcePath;

  public XEDirector(Context context) {
    this.context = context.getApplicationContext();
    nativeHandle = nativeCreateDirector();
    initManagers();
  }

  public long getNativeHandle() {
    return nativeHandle;
  }

  private void initManagers() {
    // A zero handle leaves the matching field null, so callers of the getters must expect null.
    long handle = nativeGetEventDispatcher(nativeHandle);
    if (handle != 0L) {
      eventDispatcher = new XEEventDispatcher(this, handle);
    }
    handle = nativeGetMessageManager(nativeHandle);
    if (handle != 0L) {
      messageManager = new XEMessageManager(handle);
    }
    handle = nativeGetSceneFilterManager(nativeHandle);
    if (handle != 0L) {
      sceneFilterManager = new XESceneFilterManager(this, handle);
    }
    handle = nativeGetSystemEventDispatcher(nativeHandle);
    if (handle != 0L) {
      systemEventDispatcher = new SystemEventDispatcher(handle);
    }
    handle = nativeGetLogger(nativeHandle);
    if (handle != 0L) {
      logger = new CachedNativeObject(handle);
    }
  }

  /**
   * 返回引擎的系统事件分发器
   *
   * @return 系统事件分发器
   */
  public SystemEventDispatcher getSystemEventDispatcher() {
    return systemEventDispatcher;
  }

  /**
   * 返回引擎的事件分发器
   *
   * @return 事件分发器
   */
  public XEEventDispatcher getEventDispatcher() {
    return eventDispatcher;
  }

  /**
   * 获取场景滤镜管理器
   *
   * @return 场景滤镜
   */
  public XESceneFilterManager getSceneFilterManager() {
    return sceneFilterManager;
  }

  /**
   * 获取ARCORE核心
   *
   * @return arcore
   */
  public XEARCore getArCore() {
    // Created on the first call and cached; returns null while the native handle is 0 or the
    // native side returns no AR core.
    if (arCore == null && nativeHandle != 0) {
      long handle = nativeGetXEARCore(nativeHandle);
      if (handle != 0) {
        arCore = new XEARCore(this, handle);
      }
    }
    return arCore;
  }

  public void addScriptEngine(NativeHandleProvider handle) {
    if (nativeHandle != 0L) {
      nativeAddScriptEngine(nativeHandle, handle.getNativeHandle());
    }
  }

  public void setResourcePath(String path) {
    resourcePath = path;
  }

  public boolean isRunning() {
    // The handle check comes first so nativeIsRunning is never called with 0.
    return nativeHandle != 0 && nativeIsRunning(nativeHandle);
  }

  public boolean start(int w, int h) {
    // Without a resource path the native director is never started and start returns false.
    if (TextUtils.isEmpty(resourcePath)) {
      return false;
    }
    cleanInternalDirectory();
    AssetManager assetManager = context.getAssets();
    boolean result = false;
    if (nativeHandle != 0L) {
      result = nativeRun(nativeHandle, assetManager, resourcePath, w, h);
    }
    // The owner is recorded only on success, so after a failed start isOwnerThread stays false.
    if (result) {
      ownerThreadId = Thread.currentThread().getId();
    }
    return result;
  }

  private void cleanInternalDirectory() {
    // For a resource path of /data/res this checks /data/res/internal; a plain file with that name
    // is left alone.
    String resPath = resourcePath + "/internal";
    File internalDir = new File(resPath);
    if (internalDir.isDirectory()) {
      DebugLog.error("发现资源路径下有残留的internal将会删除");
      deleteRecursively(internalDir);
    }
  }

  /**
   * Delete the given file or directory, including any children inside it.
   *
   * @param target the file to delete.
   */
  private boolean deleteRecursively(File target) {
    boolean result;
    // Children go before their directory, because a non-empty directory cannot be deleted; the
    // first failure stops the walk and returns false.
    if (target.isDirectory()) {
      String[] files = target.list();
      for (String file : files) {
        File child = new File(target, file);
        result = deleteRecursively(child);
        if (!result) {
          return false;
        }
      }
    }
    return target.delete();
  }

  public void end() {
    // Queues are cleared first so tasks queued before end are discarded rather than run; wrappers
    // are destroyed while the native director still exists.
    clearQueues();
    releaseManagers();
    if (nativeHandle != 0L) {
      nativeEnd(nativeHandle);
    }
    // Reset even when the handle was already 0, so calling end twice is harmless.
    nativeHandle = 0L;
    ownerThreadId = -1;
  }

  private void releaseManagers() {
    // Each wrapper is destroyed only if it was created, since a zero handle at init left its field
    // null.
    if (eventDispatcher != null) {
      eventDispatcher.destroy();
    }
    if (messageManager != null) {
      messageManager.destroy();
    }
    if (sceneFilterManager != null) {
      sceneFilterManager.destroy();
    }
    if (systemEventDispatcher != null) {
      systemEventDispatcher.destroy();
    }
    if (logger != null) {
      logger.destroy();
    }
    if (arCore != null) {
      arCore.destroy();
    }
    if (uiManager != null) {
      uiManager.destroy();
    }
  }

  public void clearQueues() {
    immediateTasks.clear();
    deferredTasks.clear();
    pendingMessages.clear();
    pendingMessageNames.clear();
    keyedTasks.clear();
  }

  public void post(Runnable runnable) {
    post(runnable, 1);
  }

  /**
   * 提交任务
   *
   * @param type 0: 按key替换的任务, 1: 普通队列, 2: 延后队列
   */
  public void post(Runnable runnable, int type) {
    // Type 0 accepts only KeyedRunnable, so other runnables posted with type 0 are dropped, as is
    // any type other than 0, 1 or 2; two keyed tasks with key pose posted before a frame run once,
    // as the second.
    if (type == 0) {
      if (runnable instanceof KeyedRunnable) {
        KeyedRunnable keyedRunnable = (KeyedRunnable) runnable;
        keyedTasks.put(keyedRunnable.getKey(), keyedRunnable);
      }
    } else if (type == 1) {
      immediateTasks.add(runnable);
    } else if (type == 2) {
      deferredTasks.add(runnable);
    }
  }

  private void runQueuedTasks() {
    Runnable runnable;
    // qt is the immediate queue size before draining, used with the deferred size in the overflow
    // check below.
    int qt = immediateTasks.size();
    // The loop polls until empty, so tasks added to the immediate queue while it runs execute in
    // the same pass.
    while (!immediateTasks.isEmpty()) {
      runnable = immediateTasks.poll();
      if (runnable != null) {
        runnable.run();
      }
    }
    // Each entry is removed as it is taken. Keyed tasks posted while the snapshot runs wait for
    // the next frame.
    Queue<Runnable> keyed = new ArrayDeque<>();
    for (String key : keyedTasks.keySet()) {
      KeyedRunnable task = keyedTasks.remove(key);
      if (task != null) {
        keyed.add(task);
      }
    }
    while (!keyed.isEmpty()) {
      runnable = keyed.poll();
      if (runnable != null) {
        runnable.run();
      }
    }
    // 任务堆积过多时丢弃延后队列
    if (qt + deferredTasks.size() > 100) {
      // All deferred tasks are dropped, not only the excess: 30 immediate plus 71 deferred makes
      // 101 and clears them, while 30 plus 70 makes 100 and all run.
      deferredTasks.clear();
    }
    while (!deferredTasks.isEmpty()) {
      runnable = deferredTasks.poll();
      if (runnable != null) {
        runnable.run();
      }
    }
  }

  private void flushPendingMessages() {
    // Message objects are sent before message names, each group in queue order.
    if (pendingMessages != null && !pendingMessages.isEmpty()) {
      for (XEMessageManager.XEMessage message : pendingMessages) {
        messageManager.sendMessage(message);
      }
      pendingMessages.clear();
    }
    if (pendingMessageNames != null && !pendingMessageNames.isEmpty()) {
      for (String messageName : pendingMessageNames) {
        messageManager.sendMessage(messageName);
      }
      pendingMessageNames.clear();
    }
  }

  public void render() {
    renderScene(null);
  }

  /**
   * 执行渲染
   *
   * @param sceneName 如果为null则是渲染所有场景，否则只渲染指定的主场景
   */
  public void renderScene(String sceneName) {
    if (!isRunning()) {
      return;
    }
    // A call from another thread is only logged; rendering still goes ahead.
    if (!isOwnerThread()) {
      DebugLog.error("Director::render 多线程调用rennder 程序就快崩了");
    }
    // Tasks and messages are handled before drawing, so their changes show in this frame.
    runQueuedTasks();
    flushPendingMessages();
    if (sceneName == null) {
      nativeRender(nativeHandle);
    } else {
      nativeRenderScene(nativeHandle, sceneName);
    }
    if (frameCallback != null) {
      // The callback is cleared after running, so it fires for one frame only.
      frameCallback.onFrame();
      frameCallback = null;
    }
  }

  public boolean isOwnerThread() {
    return ownerThreadId == Thread.currentThread().getId();
  }

  public void resizeWindow(int w, int h) {
    if (nativeHandle != 0L) {
      nativeResizeWindow(nativeHandle, w, h);
    }
  }

  public void clearBackground() {
    if (nativeHandle != 0L) {
      nativeClearBackground(nativeHandle);
    }
  }

  public void enableClearColor(boolean enable) {
    if (nativeHandle != 0L) {
      nativeEnableClearColor(nativeHandle, enable);
    }
  }

  private native void nativeAddScriptEngine(long nativeHandle, long handle);

  private native void nativeClearBackground(long nativeHandle);

  private native long nativeCreateDirector();

  private native void nativeEnableClearColor(long nativeHandle, boolean enable);

  private native void nativeEnd(long nativeHandle);

  private native long nativeGetEventDispatcher(long nativeHandle);

  private native long nativeGetLogger(long nativeHandle);

  private native long nativeGetMessageManager(long nativeHandle);

  private native long nativeGetSceneFilterManager(long nativeHandle);

  private native long nativeGetSystemEventDispatcher(long nativeHandle);

  private native long nativeGetXEARCore(long handle);

  private native boolean nativeIsRunning(long nativeHandle);

  private native void nativeRender(long nativeHandle);

  private native void nativeRenderScene(long nativeHandle, String sceneName);

  private native void nativeResizeWindow(long nativeHandle, int w, int h);

  private native boolean nativeRun(
      long nativeHandle, AssetManager assetManager, String resourcePath, int w, int h);

  /**
   * 渲染完一帧后执行一次的回调
   */
  public interface FrameCallback {
    /**
     * 帧执行回调
     */
    void onFrame();
  }

  /**
   * 一个已key为唯一标示的runnable,提交一个跟之前key相同的将会把之前的runnale直接替换
   *
   */
  public interface KeyedRunnable extends Runnable {
    /**
     * 获取标识
     *
     * @return 标识
     */
    String getKey();
  }
}
