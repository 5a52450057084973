/*
 * Runnable that calls triggerSubmitMakeRequest on the fragment when it runs.
 */
package com.tellavo.zao.video.view

import com.tellavo.zao.models.db.FeatureMedia
import kotlin.jvm.internal.Ref

internal class FragmentRefresher(
        private val ref: Ref.ObjectRef<*>,
        private val fragment: MakeVideoFragmentV2,
        private val media: FeatureMedia
) : Runnable {

    override fun run() {
        fragment.triggerSubmitMakeRequest()
    }

}
