package com.dorviria.mcamera.filtermanager;

import android.content.Context;

/** One preset colour filter of the camera: its id, name, lookup image and manifest. */
public class MMPresetFilter {
    public String mFilterName;
    public String mFilterId;
    public String lookupPath;
    public String manifestPath;
    public boolean isFilterFileExist;
    /** The manifest's JSON text, filled by MMPresetFilterStore.generateFilter; null without one. */
    public String manifest;

    private final Context context;

    public MMPresetFilter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
