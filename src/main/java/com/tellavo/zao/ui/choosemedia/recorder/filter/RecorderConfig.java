/*
 * Holds one process-wide set of beauty values. The first getInstance call builds it and reads the
 * stored values through load, and getDefault and getDefaultConfig return the same object. The
 * values are cached in fields, so a change to the stored settings shows only after load is called
 * again.
 */
package com.tellavo.zao.ui.choosemedia.recorder.filter;

import com.tellavo.zao.storage.prefs.KvStorage;

/**
 * Beauty settings of the camera and the photo processor, read from the app settings.
 */
public class RecorderConfig {

    /**
     * volatile, together with the double check in getInstance, means the lock is taken only while
     * the instance is still null.
     */
    private static volatile RecorderConfig instance;

    private float bigEye = 0.1f;
    private float faceThin = 0f;
    private float skinSmooth = 0.15f;
    private float skinLight = 0.15f;
    private float filterIntensity = 0.5f;

    public static RecorderConfig getInstance() {
        if (instance == null) {
            synchronized (RecorderConfig.class) {
                if (instance == null) {
                    // load runs before the object is published, so no caller gets an instance that
                    // still holds only the field defaults.
                    RecorderConfig config = new RecorderConfig();
                    config.load();
                    instance = config;
                }
            }
        }
        return instance;
    }

    public static RecorderConfig getDefault() {
        return getInstance();
    }

    public static RecorderConfig getDefaultConfig() {
        return getInstance();
    }

    /** Reloads the values from the settings; the keys are the ones the recorder screens read. */
    public void load() {
        // Each fallback equals the field's initial value, so an unset key reads the same before
        // and after load; for example, skin smoothing stays 0.15.
        bigEye = KvStorage.getAppFloat("big_eye", 0.1f);
        faceThin = KvStorage.getAppFloat("face_thin", 0f);
        skinSmooth = KvStorage.getAppFloat("skin", 0.15f);
        skinLight = KvStorage.getAppFloat("skin_light", 0.15f);
        filterIntensity = KvStorage.getAppFloat("filter_intensity", 0.5f);
    }

    public float getBigEye() {
        return bigEye;
    }

    public float getFaceThin() {
        return faceThin;
    }

    public float getSkinSmooth() {
        return skinSmooth;
    }

    public float getSkinLight() {
        return skinLight;
    }

    public float getFilterIntensity() {
        return filterIntensity;
    }
}
