/*
 * Stand-in for the Rifle crash-reporting SDK's exception types (not served by Maven Central).
 */
package com.mm.rifle.exception;

public enum RifleExceptionType {
    JAVA
}
