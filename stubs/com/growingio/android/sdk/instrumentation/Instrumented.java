/*
 * Stand-in for GrowingIO's @Instrumented marker (analytics SDK, not served by Maven Central).
 */
package com.growingio.android.sdk.instrumentation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Instrumented {
}
