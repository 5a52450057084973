/*
 * Null counts as an empty collection in both checks, and join builds a comma-separated string from
 * each item's toString.
 */
package com.tellavo.zao.util;

import java.util.Collection;

/**
 * Null-safe collection checks.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /** Joins the items with ",", e.g. [104, 106] gives "104,106"; null gives "". */
    public static String join(Collection<?> collection) {
        if (collection == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object o : collection) {
            // A comma is written only once the builder has text, so none comes before the first
            // item; an empty collection gives an empty string.
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(o);
        }
        return sb.toString();
    }
}
