package com.talvetra.resdownloader.manager;

/**
 * The name some callers use for {@link ResourceManager}.
 */
public class ResManager {
    public static ResourceManager getInstance() {
        return ResourceManager.getInstance();
    }
}
