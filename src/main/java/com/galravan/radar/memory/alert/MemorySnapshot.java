/*
 * Mutable holder for one memory reading: used and limit values for the Java heap and native
 * memory, which MemoryAlertKit fills in bytes. Each setter returns this, so a snapshot is built in
 * one chained expression.
 */
package com.galravan.radar.memory.alert;

public class MemorySnapshot {
    private long javaUsed;     //java 内存占用
    private long javaMax;      //java 内存占用的最大值
    private long nativeUsed;   //native内存占用
    private long nativeMax;    //native 内存占用的最大值

    public MemorySnapshot setJavaUsed(long javaUsed) {
        this.javaUsed = javaUsed;
        return this;
    }

    public MemorySnapshot setJavaMax(long javaMax) {
        this.javaMax = javaMax;
        return this;
    }

    public MemorySnapshot setNativeMax(long nativeMax) {
        this.nativeMax = nativeMax;
        return this;
    }

    public MemorySnapshot setNativeUsed(long nativeUsed) {
        this.nativeUsed = nativeUsed;
        return this;
    }

    @Override
    public String toString() {
        // Each byte value is shown in whole MB by integer division. For example, 1572864 bytes
        // prints as 1.
        return "MemoryInfo{" +
                "javaMemory=" + javaUsed / (1024 * 1024) +
                "MB, nativeMemory=" + nativeUsed / (1024 * 1024) +
                "MB, maxJavaMemory=" + javaMax / (1024 * 1024) +
                "MB, maxNativeMemory=" + nativeMax / (1024 * 1024) +
                "MB}";
    }

    public long getJavaUsed() {
        return javaUsed;
    }

    public long getJavaMax() {
        return javaMax;
    }

    public long getNativeMax() {
        return nativeMax;
    }

    public long getNativeUsed() {
        return nativeUsed;
    }
}
