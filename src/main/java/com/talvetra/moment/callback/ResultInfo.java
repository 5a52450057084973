/*
 * Plain holder for an index, label and score, delivered through StateCallback.onResult.
 */
package com.talvetra.moment.callback;

public class ResultInfo {
    public int index;
    public String label;
    public float score;
}
