/*
 * Declares an empty package-private interface that has no methods.
 */
package com.tellavo.zao.ui.choosemedia.verify;

interface EmptyCallback {
}
