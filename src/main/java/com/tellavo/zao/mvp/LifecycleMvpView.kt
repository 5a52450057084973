package com.tellavo.zao.mvp

import androidx.lifecycle.m
import d.a.e.a.a_2

/**
 * One view type that implements both supertypes and adds render.
 */
interface LifecycleMvpView: m, a_2 {
    fun render()
}
