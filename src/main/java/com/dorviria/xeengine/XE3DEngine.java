/*
 * Public facade over one XEDirector. Loading the class loads the native engine and Lua libraries,
 * and each instance builds a director, keeps its filter manager and dispatchers, and registers
 * itself under a unique name in a static map. Callers set the resource path, call start on the
 * render thread, then drive frames with render or renderScene while any thread may post tasks.
 * Most operations are skipped unless the director reports it is running.
 */
package com.dorviria.xeengine;

import android.content.Context;

import com.dorviria.log.DebugLog;
import com.dorviria.util.ContextInitializer;
import com.dorviria.xeengine.lua.XELuaEngine;
import com.dorviria.xeengine.sensor.XESensorHelper;
import com.dorviria.xeengine.xnative.SystemEventDispatcher;
import com.dorviria.xeengine.xnative.XEARCore;
import com.dorviria.xeengine.xnative.XEDirector;
import com.dorviria.xeengine.xnative.XEEventDispatcher;
import com.dorviria.xeengine.xnative.XESceneFilterManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 3d渲染引擎
 */

public final class XE3DEngine
{
	private static Context appContext;

	private static final Map<String, XE3DEngine> engines = new ConcurrentHashMap<String, XE3DEngine>();

	private static boolean xeLoaded = false;

	private static boolean luaLoaded = false;

	/**
	 * Runs once on first use of the class, so the libraries load before any native call; a failed
	 * load is logged and leaves its flag false instead of throwing.
	 */
	static
	{
		loadXeLibrary();
		isXeLoaded();
		loadLuaLibrary();
	}

	/**
	 * 加载xeengine库
	 *
	 * @return 是否加载成功
	 */
	public static boolean loadXeLibrary()
	{
		// Loads c++_shared before xeengine; if either call throws, the Throwable is logged and
		// xeLoaded stays false.
		boolean loaded = false;
		try
		{
			System.loadLibrary("c++_shared");
			System.loadLibrary("xeengine");
			loaded = true;
			xeLoaded = true;
		}
		catch (final Throwable t)
		{
			DebugLog.error("load xeengine error:", t);
		}
		return loaded;
	}

	/**
	 * 引擎库是否加载成功
	 *
	 * @return 是否加载成功
	 */
	public static boolean isXeLoaded()
	{
		return xeLoaded;
	}

	/**
	 * 加载lua库
	 *
	 * @return 是否加载成功
	 */
	public static boolean loadLuaLibrary()
	{
		// Returns early after a successful load so the library is never loaded twice; after a
		// failure, calling again retries.
		if (luaLoaded)
		{
			return true;
		}
		try
		{
			System.loadLibrary("luaengine");
			luaLoaded = true;
		}
		catch (Throwable e)
		{
			luaLoaded = false;
			DebugLog.error("load luaengine error:", e);
		}
		return luaLoaded;
	}

	private String name;

	/**
	 * Set by start to the calling thread's id and reset to 0 by destroy; checkOwnerThread reads it
	 * to spot use after destroy.
	 */
	private long ownerThreadId;

	private String ownerThreadName;

	private XELuaEngine luaEngine;

	private XEDirector director;

	private XESceneFilterManager sceneFilterManager;

	private SystemEventDispatcher systemEventDispatcher;

	private XEEventDispatcher eventDispatcher;

	/**
	 * 构造方法
	 *
	 * @param context 上下文
	 * @param name    引擎名称，重名时会追加"_1"
	 */
	public XE3DEngine(Context context, String name)
	{
		// The static appContext is overwritten by each new engine; context must be non-null
		// because getApplicationContext is called on it here.
		appContext = context.getApplicationContext();
		ContextInitializer.init(appContext);
		director = new XEDirector(context);
		sceneFilterManager = director.getSceneFilterManager();
		systemEventDispatcher = director.getSystemEventDispatcher();
		eventDispatcher = director.getEventDispatcher();
		XESensorHelper.init(context);

		// Locking the map makes check-then-put atomic, so engines created at once never share a
		// name; with "main" and "main_1" taken, "main" becomes "main_1_1".
		synchronized (engines)
		{
			String tname = name;
			while (engines.containsKey(tname))
			{
				tname = tname + "_1";
			}
			this.name = tname;
			engines.put(this.name, this);
		}
		DebugLog.debug("XE3DEngine_TEST_", "引擎创建" + this.name);
	}

	/**
	 * 获取引擎的事件分发器
	 *
	 * @return 事件分发器
	 */
	public XEEventDispatcher getEventDispatcher()
	{
		return eventDispatcher;
	}

	/**
	 * 设置资源目录
	 *
	 * @param path 资源路径
	 */
	public void setResourcePath(String path)
	{
		director.setResourcePath(path);
	}

	/**
	 * 引擎是否正在运行当中
	 *
	 * @return 是否运行
	 */
	public boolean isRunning()
	{
		return director.isRunning();
	}

	/**
	 * 开始运行
	 *
	 * @param w 界面宽度
	 * @param h 界面高度
	 * @return 是否启动成功
	 */
	public synchronized boolean start(int w, int h)
	{
		// A repeated start while running returns true without recording a new owner thread or
		// creating a second Lua engine.
		if (isRunning())
		{
			return true;
		}
		Thread thread = Thread.currentThread();
		ownerThreadId = thread.getId();
		DebugLog.debug("XE3DEngine_TEST_", "引擎启动" + name + " 当前的线程：" + ownerThreadId);
		ownerThreadName = thread.getName();
		// director.start returns false when no resource path was set, so setResourcePath must be
		// called first; the Lua engine is created only on success with the Lua library loaded.
		boolean running = director.start(w, h);
		if (running && luaLoaded && luaEngine == null)
		{
			luaEngine = new XELuaEngine(director);
			director.addScriptEngine(luaEngine);
		}
		return running;
	}

	/**
	 * 提交一个任务
	 *
	 * @param runnable 任务
	 */
	public void post(Runnable runnable)
	{
		// 1: 普通任务队列
		post(runnable, 1);
	}

	/**
	 * 提交一个任务
	 *
	 * @param runnable 任务
	 * @param type     提交的类型
	 */
	public void post(final Runnable runnable, int type)
	{
		// Null tasks are dropped here; the director also drops any type other than 0, 1 or 2.
		if (runnable == null)
		{
			return;
		}
		director.post(runnable, type);
	}

	/**
	 * 清空背景色
	 */
	public void clearBackground()
	{
		if (isRunning())
		{
			director.clearBackground();
		}
	}

	/**
	 * 启用或禁用清屏颜色
	 *
	 * @param enable 是否启用
	 */
	public void enableClearColor(boolean enable)
	{
		if (isRunning())
		{
			director.enableClearColor(enable);
		}
	}

	/**
	 * 渲染
	 */
	public void render()
	{
		if (isRunning())
		{
			checkOwnerThread();
			director.render();
		}
	}

	private void checkOwnerThread()
	{
		Thread thread = Thread.currentThread();
		long currentId = thread.getId();
		// ownerThreadId is 0 only after destroy, so this logs when a destroyed engine is asked to
		// render.
		if (ownerThreadId == 0L)
		{
			DebugLog.debug("XE3DEngine_TEST_", "引擎已经被销毁过了！！！！！");
		}
	}

	/**
	 * 渲染主场景
	 * @param sceneName 主场景名称
	 */
	public void renderScene(String sceneName)
	{
		if (isRunning())
		{
			checkOwnerThread();
			director.renderScene(sceneName);
		}
	}

	/**
	 * 窗口大小改变
	 *
	 * @param w 宽
	 * @param h 高
	 */
	public void resize(int w, int h)
	{
		if (isRunning())
		{
			director.resizeWindow(w, h);
		}
	}

	/**
	 * 引擎结束
	 */
	public void destroy()
	{
		DebugLog.debug("XE3DEngine_TEST_", "引擎销毁" + name+ " 当前的线程：" + ownerThreadId);
		// Native teardown runs only while running, but the name removal and thread reset below
		// always happen, so destroying a never-started engine still frees its name.
		if (isRunning())
		{
			// 先释放传感器再执行引擎的销毁操作
			XESensorHelper.release();
			if (luaEngine != null)
			{
				luaEngine.destroy();
				luaEngine = null;
			}
			director.end();
		}
		engines.remove(name);
		ownerThreadId = 0L;
		ownerThreadName = null;
	}

	/**
	 * 添加场景滤镜
	 *
	 * @param name 标识
	 * @param path 资源路径
	 */
	public void addSceneFilter(String name, String path)
	{
		if (isRunning())
		{
			sceneFilterManager.addFilter(name, path);
		}
	}

	/**
	 * 移除场景滤镜
	 * @param name 标识
	 */
	public void removeSceneFilter(String name)
	{
		if (isRunning())
		{
			sceneFilterManager.removeFilter(name);
		}
	}

	/**
	 * May return null; the director creates the AR core lazily and only from non-zero native
	 * handles.
	 */
	public XEARCore getArCore()
	{
		return director.getArCore();
	}

	@Override
	public String toString()
	{
		return "XE3DEngine{" +
				"mName='" + name + '\'' +
				", mThreadId=" + ownerThreadId +
				", mThreadName='" + ownerThreadName + '\'' +
				'}';
	}
}
