/*
 * Draws triangles through a fixed index list instead of sequential vertices. Vertex upload also
 * refreshes a short buffer from the indices, and draw issues an indexed call in place of the
 * parent's array draw.
 */
package com.mm.mediasdk.render

import android.opengl.GLES20

import com.mm.mediasdk.skinfilter.GlHelper

import java.nio.ShortBuffer

abstract class IndexedDrawable(
    shortArray: ShortArray,
    textureCount: Int,
    coordCount: Int
) : ShaderDrawable(textureCount, coordCount) {
    private var indexBuffer: ShortBuffer? = null
    private var indices: ShortArray = shortArray

    override fun uploadVertexData() {
        super.uploadVertexData()
        indexBuffer = GlHelper.updateShortBuffer(indexBuffer, indices)
    }

    override fun draw() {
        if (!isReady()) {
            return
        }
        GLES20.glUseProgram(getProgramId())
        onProgramBound()
        prepareDraw()
        // Indices are unsigned shorts, so they can address vertices 0 to 65535.
        GLES20.glDrawElements(
            GLES20.GL_TRIANGLES, indices.size,
            GLES20.GL_UNSIGNED_SHORT, indexBuffer
        )
        unbindAttributes()
    }
}
