package com.tellavo.zao.photostudio.widget;

/**
 * When RecyclerBinder reports a page change: while scrolling, or once the scroll has settled.
 */
public class ScrollMode {
    public enum ScrollModeType {
        NOTIFY_ON_SCROLL,
        NOTIFY_ON_SCROLL_STATE_IDLE
    }
}
