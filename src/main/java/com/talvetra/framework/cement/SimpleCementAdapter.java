package com.talvetra.framework.cement;

/** The plain cement adapter: headers, data models, footers and an empty-state model. */
public class SimpleCementAdapter extends CementAdapter {
}
