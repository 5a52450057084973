package com.dorviria.xscan.utils.keepflag;

/** Marks a class whose members the code shrinker must keep. */
public interface KeepAllFlagInterface {
}
