/*
 * Holds one group object built over an internal filter list and exposes it, with two methods that
 * pass a filter on to the group unless it equals the entry currently at that end.
 */
package com.mm.mediasdk.edit;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.b.b_2;
import project.android.imageprocessing.b.l;

public class FilterHistory
{
  private final List<b_2> items = new ArrayList<>();

  private final l group = new l(items);

  public l getGroup() {
    return group;
  }

  public void appendFilter(b_2 filter) {
    List<b_2> localList = group.a();
    b_2 localObject;
    // A null or empty list, or a null last entry, never blocks the call; the match uses the
    // filter's equals.
    if ((localList != null) && (localList.size() > 0)) {
      localObject = localList.get(-1 + localList.size());
      if ((localObject != null) && (localObject.equals(filter)))
        return;
    }
    group.a(filter);
  }

  public void prependFilter(b_2 filter) {
    List<b_2> list = group.a();
    if ((list != null) && (list.size() > 0)) {
      b_2 localObject = list.get(0);
      if ((localObject != null) && (localObject.equals(filter)))
        return;
    }
    group.b(filter);
  }
}
