/*
 * Wraps an array of single-face quality results.
 */
package com.seldevia.facequality;

public class SeldeViaQualityInfo {
    public SeldeViaSingleFaceQualityInfo[] facesqualityinfo_;
}
