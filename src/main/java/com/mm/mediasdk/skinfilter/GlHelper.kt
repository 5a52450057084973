/*
 * Wraps OpenGL ES 2.0 setup: it compiles and links shader programs, fills native-order direct
 * buffers for vertex data, and binds textures to sampler units. createProgram runs the private
 * compile step for each stage and deletes both shader objects whatever the link outcome, so no
 * shader handle outlives the call. The two update functions reuse the caller's buffer only when
 * its capacity equals the new array length and otherwise allocate a new one, so callers must keep
 * the returned buffer rather than the one they passed in.
 */
package com.mm.mediasdk.skinfilter

import android.opengl.GLES20
import android.util.Log

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer

object GlHelper {
    private val tag = GlHelper.javaClass.simpleName
    /**
     * Byte widths used to size direct buffers: 32 / 8 gives 4 bytes per float and 16 / 8 gives 2
     * bytes per short, so a 10-element float array needs 40 bytes.
     */
    private val floatBytes = java.lang.Float.SIZE / java.lang.Byte.SIZE
    private val shortBytes = java.lang.Short.SIZE / java.lang.Byte.SIZE

    /**
     * Returns the new shader handle, or 0 when compilation fails; on failure the info log is
     * written to Logcat and the shader object is deleted first, and createProgram reads that 0 as
     * failure.
     */
    private fun compileShader(type: Int, source: String): Int {
        var shader: Int = GLES20.glCreateShader(type)
        if (shader == 0) {
            GLES20.glGetShaderInfoLog(shader).checkGlError()
        }
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)

        val compileStatus = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0)
        if (compileStatus[0] == 0) {
            Log.e(tag, "Could not compile shader $type:")
            Log.e(tag, " " + GLES20.glGetShaderInfoLog(shader))
            GLES20.glDeleteShader(shader)
            shader = 0
        }
        return shader
    }

    /**
     * A vertex or fragment compile failure returns 0 without throwing, and a fragment failure also
     * deletes the already compiled vertex shader. A failed glCreateProgram or a failed link ends
     * in a RuntimeException instead.
     */
    fun createProgram(vertexSource: String, fragmentSource: String): Int {
        val vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource)
        if (vertexShader == 0) {
            return 0
        }
        val fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource)
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader)
            return 0
        }

        var program = GLES20.glCreateProgram()
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader)
            GLES20.glAttachShader(program, fragmentShader)
            GLES20.glLinkProgram(program)
            val linkStatus = IntArray(1)
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0)
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e(tag, "Could not link program: ")
                Log.e(tag, GLES20.glGetProgramInfoLog(program))
                GLES20.glDeleteProgram(program)
                program = 0
            }
        }
        // Deleting shaders that are attached to a linked program only flags them in GL; they are
        // freed when the program itself is deleted, so this does not break the returned program.
        GLES20.glDeleteShader(vertexShader)
        GLES20.glDeleteShader(fragmentShader)
        if (program == 0) {
            throw RuntimeException("Could not create program.")
        }
        return program
    }

    /**
     * A direct buffer in native byte order can be handed to GL vertex calls; resetting the
     * position to 0 after put makes reads start at the first element.
     */
    private fun createFloatBuffer(src: FloatArray): FloatBuffer {
        return (ByteBuffer.allocateDirect(src.size * floatBytes).order(ByteOrder.nativeOrder()).asFloatBuffer() as FloatBuffer).apply {
            put(src)
            position(0)
        }
    }

    private fun createShortBuffer(src: ShortArray): ShortBuffer {
        return (ByteBuffer.allocateDirect(src.size * shortBytes).order(ByteOrder.nativeOrder()).asShortBuffer() as ShortBuffer).apply {
            put(src)
            position(0)
        }
    }

    fun updateFloatBuffer(buffer: FloatBuffer?, src: FloatArray): FloatBuffer {
        // Capacity must match exactly: a buffer of capacity 8 refilled with 8 floats is
        // overwritten in place, while 6 or 10 floats produce a new buffer. clear() restores the
        // limit to capacity before the put.
        return if (buffer != null && buffer.capacity() == src.size) {
            buffer.apply {
                clear()
                put(src)
                position(0)
            }
        } else {
            createFloatBuffer(src)
        }
    }

    fun updateShortBuffer(buffer: ShortBuffer?, src: ShortArray): ShortBuffer {
        return if (buffer != null && buffer.capacity() == src.size) {
            buffer.apply {
                clear()
                put(src)
                position(0)
            }
        } else {
            createShortBuffer(src)
        }
    }

    /**
     * @param index : nth texture
     * @param location: texture location
     */
    fun bindTexture(index: Int, location: Int, tex: Int) {
        // Selects unit GL_TEXTURE0 + index, binds tex as a 2D texture, and points the sampler
        // uniform at that unit; for example, index 2 uses GL_TEXTURE2 and sets the uniform to 2.
        // The program must already be in use for glUniform1i to apply.
        if (index > 31) throw IllegalArgumentException("index must be no more than 31!")
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex)
        GLES20.glUniform1i(location, index)
    }

    /**
     * Reads the pending GL error once and throws on the first non-zero code, putting the receiver
     * string before the hex code in the message.
     */
    private fun String.checkGlError() {
        var error = GLES20.glGetError()
        while (error != GLES20.GL_NO_ERROR) {
            throw RuntimeException("$this: glError 0x${Integer.toHexString(error)}")
        }
    }
}
