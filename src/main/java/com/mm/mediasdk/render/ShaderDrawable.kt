/*
 * Builds and runs a GLES 2 program whose vertex shader is generated from the texture-coordinate
 * count, while a subclass supplies the fragment shader. Callers fill coords and texture ids, then
 * call render, which links the program on first use and then draws. Each draw binds the program,
 * runs the onProgramBound hook, uploads vertices and binds textures in prepareDraw, draws, and
 * disables the attributes. release deletes the program, so the next render builds it again.
 */
package com.mm.mediasdk.render

import android.opengl.GLES20

import com.mm.mediasdk.skinfilter.GlHelper
import com.mm.mediasdk.skinfilter.ShaderAttributeNames

import java.nio.FloatBuffer

/**
 * Simple shader drawable with one vector attribute and numerous uvs
 * Implement buildFragmentShader method
 */

abstract class ShaderDrawable(
    private var textureCount: Int,
    private var coordCount: Int
) {
    private var initialized = false

    private var programId = 0
    private var positionLocation = 0
    /**
     * One handle per texture-coordinate attribute; after linking, -1 means the program has no such
     * active attribute.
     */
    private var attribHandles = IntArray(coordCount)
    /**
     * Index 0 holds positions and index i+1 the texture coordinates for attribute i, as x,y pairs,
     * so prepareDraw needs coordCount+1 entries.
     */
    private var coords = ArrayList<FloatArray>(coordCount)
    private var uniformLocations = IntArray(textureCount)
    private var textures = ArrayList<Int>(textureCount)

    open var width: Int = 0
        set(width) {
            // While locked, size changes are ignored; only a real change marks the drawable dirty.
            if (locked) return
            if (this.width != width) {
                dirty = true
                field = width
            }
        }
    open var height: Int = 0
        set(height) {
            if (locked) return
            if (this.height != height) {
                dirty = true
                field = height
            }
        }
    // Forces width/height to be immutable
    private var locked = false
    private var dirty = false

    private var drawMode = GLES20.GL_TRIANGLES

    /*
     * Input buffer for vertices in the source material
     */
    private var vertexBuffer: FloatBuffer? = null

    /*
     * Input buffers for texture vertices
     */
    private var coordBuffers: Array<FloatBuffer?> = arrayOfNulls(coordCount)

    private var vertexCount = 0

    protected fun getProgramId(): Int {
        return this.programId
    }

    protected abstract fun buildFragmentShader(): String

    protected open fun buildVertexShader(): String {
        return "attribute vec4 ${ShaderAttributeNames.positionAttr};\n" +
                buildAttributeDeclarations() +
                "void main() {\n" +
                buildVaryingAssignments() +
                "   gl_Position = ${ShaderAttributeNames.positionAttr};\n" +
                "}\n"
    }

    protected open fun bindAttribLocations() {
        // Positions are pinned to location 0 and attribute i to i+1; bindings only take effect at
        // the next link, which is why createProgram calls this before glLinkProgram.
        GLES20.glBindAttribLocation(programId, 0, ShaderAttributeNames.positionAttr)
        for (i in attribHandles.indices) {
            GLES20.glBindAttribLocation(
                programId, i + 1,
                ShaderAttributeNames.inputTexCoordAttr + i
            )
        }
    }

    protected open fun fetchLocations() {
        positionLocation = GLES20.glGetAttribLocation(programId, ShaderAttributeNames.positionAttr)
        for (i in uniformLocations.indices) {
            uniformLocations[i] = GLES20.glGetUniformLocation(
                programId, ShaderAttributeNames.imageTextureAttr + i
            )
        }
        for (i in attribHandles.indices) {
            attribHandles[i] = GLES20.glGetAttribLocation(
                programId,
                ShaderAttributeNames.inputTexCoordAttr + i
            )
        }
    }

    protected fun createProgram() {
        programId = GlHelper.createProgram(buildVertexShader(), buildFragmentShader())
        bindAttribLocations()
        GLES20.glLinkProgram(programId)
        fetchLocations()
    }

    fun clearCoords() {
        coords.clear()
    }

    fun addCoords(array: FloatArray) {
        // FloatArray equality is by identity, so only the same array instance is skipped; a
        // separate array with equal values is added again.
        if (!coords.contains(array)) {
            coords.add(array)
        }
    }

    fun clearTextures() {
        textures.clear()
    }

    fun addTexture(texture: Int) {
        if (!textures.contains(texture)) {
            textures.add(texture)
        }
    }

    open fun render() {
        // Program creation is deferred to the first render, which must run on a thread where the
        // GL context is current.
        if (!initialized) {
            createProgram()
            initialized = true
        }
        draw()
    }

    protected open fun draw() {
        if (!isReady()) {
            return
        }
        GLES20.glUseProgram(programId)
        onProgramBound()
        prepareDraw()
        GLES20.glDrawArrays(drawMode, 0, vertexCount)
        unbindAttributes()
    }

    protected open fun uploadVertexData() {
        vertexBuffer = GlHelper.updateFloatBuffer(
            vertexBuffer,
            coords[0]
        )
        // Positions are read as two floats per vertex; the shader declares vec4, so GL fills z
        // with 0 and w with 1.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer)
        GLES20.glEnableVertexAttribArray(positionLocation)
        for (i in coordBuffers.indices) {
            coordBuffers[i] = GlHelper.updateFloatBuffer(coordBuffers[i], coords[i + 1])
            GLES20.glVertexAttribPointer(
                attribHandles[i], 2, GLES20.GL_FLOAT, false, 0,
                coordBuffers[i]
            )
            GLES20.glEnableVertexAttribArray(attribHandles[i])
        }
    }

    private fun buildAttributeDeclarations(): String {
        var vars = ""
        for (i in attribHandles.indices) {
            // For coordCount 2 this emits attribute and varying pairs suffixed 0 and 1; a subclass
            // fragment shader must declare matching varyings.
            vars += ("attribute vec2 ${ShaderAttributeNames.inputTexCoordAttr}$i;\n" +
                    "varying vec2 ${ShaderAttributeNames.texCoordAttr}$i;\n")
        }
        return vars
    }

    private fun buildVaryingAssignments(): String {
        var vars = ""
        for (i in attribHandles.indices) {
            vars += ("  ${ShaderAttributeNames.texCoordAttr}$i = ${ShaderAttributeNames.inputTexCoordAttr}$i;\n")
        }
        return vars
    }

    open fun onProgramBound() = Unit

    /**
     * Check if this drawable contains everything needed to draw
     */
    open fun isReady(): Boolean {
        return true
    }

    /**
     * Uploads the vertex data and binds the textures
     */
    protected open fun prepareDraw() {
        // Two floats per vertex: an 8-float position array gives 4 vertices.
        vertexCount = coords[0].size / 2
        if (coords.isNotEmpty()) {
            uploadVertexData()
        }
        if (textures.isNotEmpty()) {
            for (i in textures.indices) {
                // Texture i goes to unit i and sampler uniform i, so at most textureCount textures
                // may be added, and the order of addTexture calls decides which sampler sees which
                // texture.
                GlHelper.bindTexture(i, uniformLocations[i], textures[i])
            }
        }
    }


    protected open fun unbindAttributes() {
        GLES20.glDisableVertexAttribArray(positionLocation)
        for (i in attribHandles.indices) {
            // Skips -1 handles for attributes the linker did not keep.
            if (attribHandles[i] > 0) {
                GLES20.glDisableVertexAttribArray(attribHandles[i])
            }
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    }

    /**
     * It should be called when current Drawable isn't relevant.
     */
    open fun release() {
        // Zero means no program exists. Clearing initialized makes the next render rebuild and
        // relink, and coords and textures must be supplied again.
        if (programId != 0) {
            GLES20.glDeleteProgram(programId)
            programId = 0
        }
        positionLocation = 0
        coords.clear()
        textures.clear()
        initialized = false
    }

}
