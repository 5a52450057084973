package com.dorviria.mcamera.filtermanager;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reads a filter folder (lookup.png, manifest.json) into its MMPresetFilter. */
public final class MMPresetFilterStore {

    private MMPresetFilterStore() {
    }

    /** A filter counts as present only when its lookup image is there. */
    public static void generateFilter(Context context, File folder, MMPresetFilter filter) {
        File manifest = new File(filter.manifestPath);
        if (manifest.isFile()) {
            try {
                filter.manifest = new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
            } catch (Exception ignored) {
                filter.manifest = null;
            }
        }
        filter.isFilterFileExist = filter.isFilterFileExist && new File(filter.lookupPath).isFile();
    }
}
