package com.tellavo.zao.mvp;

import e.j_2;

/**
 * Base view contract shared by MVP views.
 */
@j_2
public interface BaseView extends MvpCallback {
}
