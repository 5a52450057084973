/*
 * Caches the FeatureSwitch value once, so later reads do not query it again. preloadFlag posts a
 * task through Scheduler to fill the cache, and getFlag fills it on the calling thread if that
 * task has not run yet. Both lock on the class, so whichever runs first decides the value, and the
 * value does not change afterward.
 */
package com.tellavo.zao.util;

import com.mm.util.thread.Scheduler;
import com.dorviria.config.feature.flag.source.FeatureSwitch;

import java.util.concurrent.atomic.AtomicBoolean;

//延迟获取开关标记，首次读取后缓存
public class LazyFlagHolder {
    private static AtomicBoolean cachedFlag = null;

    public static void preloadFlag() {
        Scheduler.post(2, new Runnable() {
            @Override
            public void run() {
                synchronized (LazyFlagHolder.class) {
                    if (cachedFlag == null) {
                        cachedFlag = new AtomicBoolean(FeatureSwitch.isEnabled());
                    }
                }
            }
        });
    }

    public static synchronized boolean getFlag() {
        if (cachedFlag == null) {
            cachedFlag = new AtomicBoolean(FeatureSwitch.isEnabled());
        }
        return cachedFlag.get();
    }
}
