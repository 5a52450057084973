/*
 * Holds one log strategy: the file-write config, the listener for that strategy's files, and its
 * tags. These are set through the nested Builder and read back through getters, the
 * package-private ones used inside this package, for example by LogFiles.findListener.
 */
package com.mm.mmfile;

import com.mm.mmfile.core.FileWriteConfig;

public class StrategyConfig {
    private PlayerEventListener listener;
    private FileWriteConfig config;
    private String[] tags;

    public FileWriteConfig getConfig() {
        return config;
    }

    PlayerEventListener getListener() {
        return listener;
    }

    String[] getTags() {
        return tags;
    }

    /**
     * Copies the builder's references. Unset fields stay null, and later calls on the same Builder
     * do not change an instance that was already built.
     */
    private StrategyConfig(Builder builder) {
        listener = builder.listener;
        config = builder.config;
        tags = builder.tags;
    }


    public static final class Builder {
        private PlayerEventListener listener;
        private FileWriteConfig config;
        private String[] tags;

        public Builder() {

        }

        public Builder config(FileWriteConfig fileWriteConfig) {
            this.config = fileWriteConfig;
            return this;
        }

        public Builder listener(PlayerEventListener playerEventListener) {
            this.listener = playerEventListener;
            return this;
        }


        /**
         * Keeps the varargs array itself; calling tags() with no arguments stores an empty array,
         * not null.
         */
        public Builder tags(String... tags) {
            this.tags = tags;
            return this;
        }

        public StrategyConfig build() {
            return new StrategyConfig(this);
        }
    }
}
