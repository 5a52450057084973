package com.talvetra.framework.cement;

/** The cement adapter under the name many callers use. */
public class a_2 extends CementAdapter {
}
