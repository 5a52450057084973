package com.galravan.radar.memory.leak.view;

import android.app.Activity;

/**
 * The leak kit's own page; lag on it is not counted (LagKit compares the class name).
 */
public class LeakPage extends Activity {
}
