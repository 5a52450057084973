package com.dorviria.xscan.utils.keepflag;

/**
 * Marks a class whose public members are kept as they are, like KeepAllFlagInterface does for all
 * members.
 */
public interface KeepPublicInterface {
}
