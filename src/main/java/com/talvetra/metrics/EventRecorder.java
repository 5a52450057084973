/*
 * Offers a static record entry point that takes an integer key and index.
 */
package com.talvetra.metrics;

public class EventRecorder {

  public static void record(final int key, final int index) {
  }
}
