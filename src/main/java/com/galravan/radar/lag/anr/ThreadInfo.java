/*
 * Describes one thread in an ANR stack dump: its name, its id, a formatted description, and
 * whether it is the blocked thread. AnrLogWriter places the blocked thread first and tags it with
 * the ANR reason.
 */
package com.galravan.radar.lag.anr;

import com.galravan.radar.core.util.ThreadUtil;

public class ThreadInfo {
    public String threadName;
    public long threadId;
    public String description;
    public boolean blocked;

    public ThreadInfo(Thread thread, boolean blocked) {
        // The thread's name, id, priority and state are read once here, so the description stays
        // fixed even if the thread later changes state.
        this(thread.getName(), thread.getId(), ThreadUtil.formatThreadInfo(thread.getPriority(), thread.getState().toString(), thread.getId()), blocked);
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public String getThreadName() {
        return threadName;
    }

    public String getDescription() {
        return description;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public ThreadInfo(String threadName, long threadId, String description, boolean blocked) {
        this.threadName = threadName;
        this.threadId = threadId;
        this.description = description;
        this.blocked = blocked;
    }

    public long getThreadId() {
        return threadId;
    }
}
