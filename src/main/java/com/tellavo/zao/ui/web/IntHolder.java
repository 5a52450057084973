/*
 * Holds one int value that is set at construction and can only be read.
 */
package com.tellavo.zao.ui.web;

public class IntHolder {
  private int value;

  public IntHolder(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
