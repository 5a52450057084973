/*
 * Passes both model sources to the listener together, first source at index 0 and second at index
 * 1; if either source is null, it falls back to the parent loader's single-model prepare.
 */
package com.mm.mediasdk.pipeline

import java.util.ArrayList

/**
 * 可以同时传入双模型
 */
class DualSourceProgram(
    callback: ModelCallback,
    private var secondSource: String?,
    private var firstSource: String?
) : FaceRigModelLoader(callback) {

    override fun prepare() {
        if (secondSource == null) {
            super.prepare()
            return
        }
        if (firstSource == null) {
            super.prepare()
            return
        }
        val arrayList = ArrayList<String?>()
        arrayList.add(0, firstSource)
        arrayList.add(1, secondSource)
        listener.onModelsReady(arrayList)
    }
}
