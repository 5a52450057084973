/*
 * Stand-in for the Rifle crash-reporting SDK's custom exception report (not served by Maven Central).
 */
package com.mm.rifle.exception;

public class RifleException extends Exception {
    private final RifleExceptionType type;

    private RifleException(RifleExceptionType type, String name, String reason) {
        super(name + ": " + reason);
        this.type = type;
    }

    public static class Builder {
        private final RifleExceptionType type;
        private String name;
        private String reason;

        public Builder(RifleExceptionType type) {
            this.type = type;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder reason(String reason) {
            this.reason = reason;
            return this;
        }

        public RifleException build() {
            return new RifleException(type, name, reason);
        }
    }
}
