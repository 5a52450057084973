// Stand-in for the native momocv SDK (com.momocv.MMBox): one detected box.
package com.momocv;

public class MMBox {
}
