/*
 * Holds Radar's settings in one process-wide instance. The app fills a new config through Builder
 * and passes it to Radar.with, which installs it with setInstance. Kits read it through
 * getInstance, which creates an all-default config if called earlier. The config is mutable and
 * the Builder hands out its own object, so the instance the kits see is the same one the builder
 * wrote to.
 */
package com.galravan.radar.core.config;

import android.app.Application;

import com.galravan.radar.core.Kit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Radar settings, built by the app through Builder and read by the kits through getInstance().
 */
public class RadarConfig {
    /**
     * Read and written only under the class lock, by getInstance and setInstance.
     */
    private static RadarConfig instance;

    private Application application;
    private String appKey;
    /**
     * Filled in call order by Builder.kits; Radar.with starts from this list, and getKits returns
     * the list itself, not a copy.
     */
    private final List<Kit> kits = new ArrayList<>();
    private String channel;
    private int appVersionCode;
    private boolean printDebugLog;
    private boolean forceTurnOn;
    private boolean forceTurnOnANR;
    private boolean analyzeLagForeground;
    private boolean analyzeLeakForeground;
    /**
     * Starting values of these four settings; the getters below return them to the kits.
     */
    private long lagThreshold = 240;
    private long pageTimeThreshold = 200;
    private double javaMemoryRatio = 0.8;
    private double nativeMemoryRatio = 0.8;

    /** Before the app hands its config over, kits read the defaults. */
    public static synchronized RadarConfig getInstance() {
        // An instance made here has no application, no kits and every flag off, and stays until
        // setInstance replaces it.
        if (instance == null) {
            instance = new RadarConfig();
        }
        return instance;
    }

    /**
     * Replaces the instance for all later getInstance calls; a kit that already holds the old
     * object keeps using it.
     */
    public static synchronized void setInstance(RadarConfig config) {
        instance = config;
    }

    public Application getApplication() {
        return application;
    }

    public String getAppKey() {
        return appKey;
    }

    public List<Kit> getKits() {
        return kits;
    }

    public String getChannel() {
        return channel;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public boolean isPrintDebugLog() {
        return printDebugLog;
    }

    public boolean isForceTurnOn() {
        return forceTurnOn;
    }

    public boolean isForceTurnOnANR() {
        return forceTurnOnANR;
    }

    public boolean isAnalyzeLagForeground() {
        return analyzeLagForeground;
    }

    public boolean isAnalyzeLeakForeground() {
        return analyzeLeakForeground;
    }

    public long getLagThreshold() {
        return lagThreshold;
    }

    public long getPageTimeThreshold() {
        return pageTimeThreshold;
    }

    public double getJavaMemoryRatio() {
        return javaMemoryRatio;
    }

    public double getNativeMemoryRatio() {
        return nativeMemoryRatio;
    }

    public static class Builder {
        private final RadarConfig config = new RadarConfig();

        public Builder(Application application, String appKey) {
            config.application = application;
            config.appKey = appKey;
        }

        /**
         * Appends, so repeated calls add up and the same kit may appear twice.
         */
        public Builder kits(Kit... kits) {
            config.kits.addAll(Arrays.asList(kits));
            return this;
        }

        public Builder channel(String channel) {
            config.channel = channel;
            return this;
        }

        public Builder appVersionCode(int appVersionCode) {
            config.appVersionCode = appVersionCode;
            return this;
        }

        public Builder printDebugLog(boolean printDebugLog) {
            config.printDebugLog = printDebugLog;
            return this;
        }

        public Builder forceTurnOn(boolean forceTurnOn) {
            config.forceTurnOn = forceTurnOn;
            return this;
        }

        public Builder forceTurnOnANR(boolean forceTurnOnANR) {
            config.forceTurnOnANR = forceTurnOnANR;
            return this;
        }

        public Builder analyzeLagForeground(boolean analyzeLagForeground) {
            config.analyzeLagForeground = analyzeLagForeground;
            return this;
        }

        public Builder analyzeLeakForeground(boolean analyzeLeakForeground) {
            config.analyzeLeakForeground = analyzeLeakForeground;
            return this;
        }

        /**
         * Returns the builder's own object, so setters called after build still change that
         * config.
         */
        public RadarConfig build() {
            return config;
        }
    }
}
