// Stand-in for the IMJ client SDK's queued send task (com.talvetra.im).
package com.talvetra.im;

public abstract class SendTask {
    private final int type;

    public SendTask(int type) {
        this.type = type;
    }

    public SendTask(int type, Object extra) {
        this.type = type;
    }

    public String getId() { return getClass().getName() + "@" + hashCode(); }

    public int getType() { return type; }

    /** Returns true when the packet was delivered and answered. */
    public abstract boolean process(TaskSender sender);

    public void success() { }

    public void failed() { }
}
