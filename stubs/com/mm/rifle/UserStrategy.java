/*
 * Stand-in for the Rifle crash-reporting SDK's UserStrategy (not served by Maven Central).
 */
package com.mm.rifle;

public class UserStrategy {
    public static class Builder {
        public Builder versionCode(String versionCode) {
            return this;
        }

        public Builder channel(String channel) {
            return this;
        }

        public Builder recordPageHistory(boolean record) {
            return this;
        }

        public UserStrategy build() {
            return new UserStrategy();
        }
    }
}
