/*
 * Holds what is known about one ANR: the thread stacks, the system's ANR text, whether that text
 * was found, the CPU shares before and after, and the reason line. AnrUtils.createAnrInfo fills an
 * AnrInfoBuilder and calls build, which hands the builder to the AnrInfo constructor. The
 * constructor reads each value through the builder's static getters, so both classes must carry
 * the same six fields.
 */
package com.galravan.radar.lag.anr;

public class AnrInfo {

    //各线程堆栈
    public StackInfoSource allStackInfo;

    //ANR 错误信息
    public String anrMessage;

    //是否可用：有些情况下可能无法获取到 ANR 信息
    public boolean available;

    //ANR 开始时的 CPU 时间占比
    public double cpuRateBefore;

    //ANR 结束时的 CPU 时间占比
    public double cpuRateAfter;

    //ANR 的原因
    public String reason;

    public String getAnrMessage() {
        return anrMessage;
    }

    public boolean isAvailable() {
        return available;
    }

    public double getCpuRateBefore() {
        return cpuRateBefore;
    }

    public String getReason() {
        return reason;
    }

    public double getCpuRateAfter() {
        return cpuRateAfter;
    }

    public StackInfoSource getAllStackInfo() {
        return allStackInfo;
    }

    @Override
    public String toString() {
        return "ANR{" +
                "allStackInfo=" + allStackInfo +
                ", ANRMessage='" + anrMessage + '\'' +
                ", isAvailable=" + available +
                ", cpuRateBefore=" + cpuRateBefore +
                ", cpuRateAfter=" + cpuRateAfter +
                ", reason='" + reason + '\'' +
                '}';
    }

    /**
     * Values are copied when the object is constructed, so later setter calls on the same builder
     * do not change this object, though allStackInfo still refers to the same source. A field
     * never set on the builder arrives as null, false or 0.0.
     */
    public AnrInfo(AnrInfoBuilder anrInfoBuilder) {
        allStackInfo = AnrInfoBuilder.getAllStackInfo(anrInfoBuilder);
        anrMessage = AnrInfoBuilder.getAnrMessage(anrInfoBuilder);
        available = AnrInfoBuilder.isAvailable(anrInfoBuilder);
        cpuRateBefore = AnrInfoBuilder.getCpuRateBefore(anrInfoBuilder);
        cpuRateAfter = AnrInfoBuilder.getCpuRateAfter(anrInfoBuilder);
        reason = AnrInfoBuilder.getReason(anrInfoBuilder);
    }

    /**
     * Each setter returns the builder for chaining, and any of them may be skipped. Calling build
     * more than once gives a separate AnrInfo each time.
     */
    public static final class AnrInfoBuilder {

        public StackInfoSource allStackInfo;
        public String anrMessage;
        public boolean available;
        public double cpuRateBefore;
        public double cpuRateAfter;
        public String reason;


        public AnrInfoBuilder setAllStackInfo(StackInfoSource allStackInfo) {
            this.allStackInfo = allStackInfo;
            return this;
        }

        public AnrInfoBuilder setAnrMessage(String anrMessage) {
            this.anrMessage = anrMessage;
            return this;
        }

        /**
         * AnrUtils sets this to true exactly when an ANR message string was obtained.
         */
        public AnrInfoBuilder setAvailable(boolean available) {
            this.available = available;
            return this;
        }

        /**
         * The value is a fraction, not a percent: AnrUtils divides the parsed number by 100, so
         * 35% arrives here as 0.35.
         */
        public AnrInfoBuilder setCpuRateAfter(double cpuRateAfter) {
            this.cpuRateAfter = cpuRateAfter;
            return this;
        }

        public AnrInfoBuilder setCpuRateBefore(double cpuRateBefore) {
            this.cpuRateBefore = cpuRateBefore;
            return this;
        }

        public AnrInfoBuilder setReason(String reason) {
            this.reason = reason;
            return this;
        }

        public AnrInfo build() {
            return new AnrInfo(this);
        }

        /**
         * These static accessors serve the AnrInfo constructor and take the builder as an explicit
         * argument instead of reading this.
         */
        public static StackInfoSource getAllStackInfo(AnrInfoBuilder builder) {
            return builder.allStackInfo;
        }

        public static String getAnrMessage(AnrInfoBuilder builder) {
            return builder.anrMessage;
        }

        public static boolean isAvailable(AnrInfoBuilder builder) {
            return builder.available;
        }

        public static double getCpuRateBefore(AnrInfoBuilder builder) {
            return builder.cpuRateBefore;
        }

        public static double getCpuRateAfter(AnrInfoBuilder builder) {
            return builder.cpuRateAfter;
        }


        public static String getReason(AnrInfoBuilder builder) {
            return builder.reason;
        }
    }
}
