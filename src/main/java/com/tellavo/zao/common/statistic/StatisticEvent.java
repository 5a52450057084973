/*
 * Enum of statistic event kinds, each carrying the string key it reports.
 */
package com.tellavo.zao.common.statistic;

public enum StatisticEvent {
  MAKE("make"),

  SETTING("setting");

  private String value;

  public String getValue() {
    return value;
  }

  StatisticEvent(String value) {
    this.value = value;
  }
}
