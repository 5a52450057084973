package com.tellavo.zao.mvp;

/**
 * Base view contract shared by MVP views.
 */
public interface BaseView extends MvpCallback {
}
