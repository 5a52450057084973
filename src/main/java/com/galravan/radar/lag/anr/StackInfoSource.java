/*
 * Supplies the captured stack of each thread, keyed by its ThreadInfo, for ANR logs.
 */
package com.galravan.radar.lag.anr;

import com.galravan.radar.core.StackInfo;

import java.util.Map;

public interface StackInfoSource {
    Map<ThreadInfo, StackInfo> getThreadStacks();
}
