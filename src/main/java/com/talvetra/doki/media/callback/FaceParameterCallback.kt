/*
 * A listener that receives a whole batch of FaceParameter values in one call.
 */
package com.talvetra.doki.media.callback

import com.talvetra.doki.media.entity.FaceParameter

interface FaceParameterCallback {

    fun onFaceParameters(data: Collection<FaceParameter>)
}
