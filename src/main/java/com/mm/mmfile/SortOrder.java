/*
 * Order for selectLogFiles: POSITIVE oldest first, FLASHBACK newest first, NONE unsorted.
 */
package com.mm.mmfile;

public enum SortOrder {
    POSITIVE, FLASHBACK, NONE
}
