/*
 * Extends a paged result with an extra list of Subscription objects read from the JSON key
 * subscription, next to whatever items and paging data PagedResult holds for T.
 */
package com.tellavo.zao.subscribe.bean;

import com.tellavo.zao.api.PagedResult;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubscriptionList<T> extends PagedResult<T> {

  @SerializedName("subscription")
  private List<Subscription> subscriptions;

  public List<Subscription> getSubscriptions() {
    return subscriptions;
  }
}
