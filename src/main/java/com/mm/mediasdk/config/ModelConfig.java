/*
 * Carries a camera config, size, level, enabled flag, label and path for one model; instances come
 * only from the nested Builder, and the class exposes getters but no setters.
 */
package com.mm.mediasdk.config;

import com.core.glcore.settings.CameraConfig;

public class ModelConfig {

    private final int level;
    private final CameraConfig engine;
    private final int width;
    private final int height;
    private boolean enabled = false;
    private String label;
    private String path;

    /**
     * Takes only the final fields; build sets enabled, label and path directly right after this
     * call.
     */
    private ModelConfig(
            CameraConfig engine,
            int width,
            int height,
            int level
    ) {
        this.engine = engine;
        this.width = width;
        this.height = height;
        this.level = level;
    }

    public CameraConfig getEngine() {
        return engine;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getLabel() {
        return label;
    }

    public String getPath() {
        return path;
    }

    public static class Builder {

        private int width = 0;
        private int height = 0;
        /**
         * Required by the Builder constructor, while the other fields start at 0, false or null.
         */
        private final CameraConfig engine;
        private int level = 0;
        private boolean enabled = false;
        private String label;
        private String path;

        public Builder(final CameraConfig engine) {
            this.engine = engine;
        }

        /**
         * Setters return the builder itself so calls can be chained before build.
         */
        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        /**
         * Each call creates a new ModelConfig from the builder's current values, so setter calls
         * made afterwards do not reach configs already built.
         */
        public ModelConfig build() {
            ModelConfig modelConfig = new ModelConfig(engine, width, height, level);
            modelConfig.enabled = enabled;
            modelConfig.label = label;
            modelConfig.path = path;
            return modelConfig;
        }
    }
}
