/*
 * Holds the process-wide instance that owns one MOMClientX and the application context.
 * initWithConfiguration must run first: openLogcat and closeLogcat throw until it has, and
 * getMomClient returns null before then. Each further init replaces the client.
 */
package com.talvetra.momomessage;

import android.content.Context;

import com.galravan.mdlog.MDLog;

public class MOMManager {

	private static Context context;

	private static MOMManager instance;

	/**
	 * Double-checked creation so that concurrent first callers share one instance.
	 */
	public static MOMManager getInstance() {
		if (instance == null) {
			synchronized (MOMManager.class) {
				if (instance == null) {
					instance = new MOMManager();
				}
			}
		}
		return instance;
	}

	private MOMClientX momClientX;

	private MOMManager() {

	}

	public void initWithConfiguration(Context context, MOMConfiguration configuration) {

		// The static context is what the logcat methods check to see whether init has happened.
		MOMManager.context = context.getApplicationContext();
		momClientX = new MOMClientX(context, configuration);
	}

	public void openLogcat() {
		if (context == null) {
			throw new RuntimeException("请先初始化 call initWithConfiguration first");
		}
		MDLog.setConsoleLogOpen(true);
		// Turns console output on and sets the MDLog level to 0. closeLogcat sets 7 and turns
		// console output off.
		MDLog.setLevel(0);
	}

	public void closeLogcat() {
		if (context == null) {
			throw new RuntimeException("请先初始化 call initWithConfiguration first");
		}
		MDLog.setConsoleLogOpen(false);
		MDLog.setLevel(7);
	}

	public static Context getContext() {
		return context;
	}

	public IMOMClient getMomClient() {
		return momClientX;
	}
}
