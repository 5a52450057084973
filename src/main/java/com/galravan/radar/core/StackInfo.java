package com.galravan.radar.core;

/**
 * The stack of one thread at one moment.
 */
public class StackInfo {
    private final StackTraceElement[] elements;

    public StackInfo(StackTraceElement[] elements) {
        this.elements = elements == null ? new StackTraceElement[0] : elements;
    }

    public StackTraceElement[] getElements() {
        return elements;
    }
}
