/*
 * Adds face-region skin smoothing after the superclass draw, using per-frame face landmarks
 * supplied through setMMCVInfo. In extend mode it swaps in a fragment shader that blends each
 * pixel toward a mean texture by a variance-weighted factor and then sharpens lightly; it also
 * redraws every detected face through a triangulated SkinExtendProgram mesh. Mask mode keeps the
 * superclass shader and draws each face with a second program that also takes reference 137-point
 * landmarks and a mask bitmap texture. newTextureReady passes the frame size to the active program
 * and loads the mask once, and destroy releases both.
 */
package com.mm.mediasdk.skinfilter

import android.graphics.BitmapFactory
import android.opengl.GLES20

import com.core.glcore.util.TextureHelper
import com.core.glcore.vision.FrameResult
import com.core.glcore.vision.MmcvInfoReceiver
import com.galravan.mdlog.MDLog
import com.talvetra.doki.media.FaceLandmarks

import project.android.imageprocessing.b.h
import project.android.imageprocessing.d.a_2

class SkinExtendFilter(private var filterMode: Int): h(3), MmcvInfoReceiver {
    /**
     * In extend mode this value is capped at 0.3 before becoming the shader's blurAlpha, but it
     * goes uncapped into the first parameter slot of skinExtendProgram.
     */
    var skinStrength: Float = 0f
    /**
     * Used only in mask mode, where it is scaled by faceScale before going to the program; for
     * example, 0.1 becomes 0.09.
     */
    var offsetY: Float = 0f
    private val faceScale = .9f

    /**
     * Replaced on every setMMCVInfo call and read in drawSub; while it is null, or while it
     * reports no faces, only the superclass draw runs.
     */
    var cvInfo: FrameResult? = null

    private var blurAlphaLocation = 0
    private var widthOffsetLocation = 0
    private var heightOffsetLocation = 0
    private var sharpenLocation = 0
    private var firstLocation = 0
    private var frequencyRangeValueLocation = 0
    private var frequencyRangeBlurLocation = 0

    private var blurAlpha = 1f
    protected var widthOffset = 0f
    protected var heightOffset = 0f
    private var sharpen = 0.05f
    /**
     * Zero means the mask texture has not been loaded yet; newTextureReady loads it, and destroy
     * resets the value to zero.
     */
    private var maskTexture = 0

    private var offsetX: Float = 0f

    override fun initShaderHandles() {
        super.initShaderHandles()
        // Uniform locations are looked up only in extend mode, matching the custom shader that
        // getFragmentShader returns for this mode; in mask mode these fields stay 0 and are never
        // uploaded.
        if (filterMode == MODE_EXTEND) {
            blurAlphaLocation = GLES20.glGetUniformLocation(programHandle, blurAlphaUniform)
            widthOffsetLocation = GLES20.glGetUniformLocation(programHandle, widthOffsetUniform)
            heightOffsetLocation = GLES20.glGetUniformLocation(programHandle, heightOffsetUniform)
            sharpenLocation = GLES20.glGetUniformLocation(programHandle, sharpenUniform)
            firstLocation = GLES20.glGetUniformLocation(programHandle, firstUniform)
            frequencyRangeValueLocation = GLES20.glGetUniformLocation(programHandle, frequencyRangeValueUniform)
            frequencyRangeBlurLocation = GLES20.glGetUniformLocation(programHandle, frequencyRangeBlurUniform)
        }
    }

    override fun passShaderValues() {
        super.passShaderValues()
        // Example: skinStrength 0.5 gives blurAlpha 0.3, and 0.2 stays 0.2. For a 720×1280 frame,
        // widthOffset is about 0.001389 and heightOffset about 0.000781, so each sample step moves
        // one texel.
        blurAlpha = if (filterMode == MODE_EXTEND) skinStrength.coerceAtMost(0.3F) else 0f
        widthOffset = 1f / width
        heightOffset = 1f / height
        if (filterMode == MODE_EXTEND) {
            GLES20.glUniform1i(firstLocation, if (filterMode == MODE_EXTEND) 1 else 0)
            GLES20.glUniform1f(sharpenLocation, sharpen)
            GLES20.glUniform1f(blurAlphaLocation, blurAlpha)
            GLES20.glUniform1f(widthOffsetLocation, widthOffset)
            GLES20.glUniform1f(heightOffsetLocation, heightOffset)
            // In the shader a kMin above 0.8 keeps factor 1.0, above 0.5 uses 0.9, above 0.1 uses
            // 0.5, and anything lower uses 0.08.
            GLES20.glUniform4f(frequencyRangeValueLocation, 0.2f, 0.5f, 0.9f, 0.9f)
            GLES20.glUniform4f(frequencyRangeBlurLocation, 1.0f, 0.9f, 0.5f, 0.08f)
        }
    }

    override fun drawSub() {
        super.drawSub()
        // Early returns skip only the per-face passes; the superclass draw above has already run.
        val cv = cvInfo ?: run {
            MDLog.i("SkinExtendFilter", "cv is null")
            return
        }
        if (cv.faceCount <= 0) return
        if (filterMode == MODE_EXTEND) {
            // The same program object is set up again for every face: offsets and params come
            // first, then useProgram, then this face's landmarks converted to NDC positions and
            // texture coordinates, then the three textures in order (input, texture[0],
            // texture[1]), and finally the draw.
            for (i in 0 until cv.faceCount) {
                skinExtendProgram.setWidthOffset(widthOffset)
                skinExtendProgram.setHeightOffset(heightOffset)
                // Only slot 0 carries a value here; in extend mode params are [skinStrength, 0,
                // 0].
                skinExtendProgram.setParams(FloatArray(3) {
                    when (it) {
                        0 -> skinStrength
                        else -> 0.0f
                    }
                })
                skinExtendProgram.useProgram()
                val ndc = mapLandmarksToNdc(cv.getFaceAttributeInfo(i).landmarks137, this.getWidth(), this.getHeight(), null)
                val texCoord = mapLandmarksToTexCoords(cv.getFaceAttributeInfo(i).landmarks137, this.getWidth(), this.getHeight(), null)

                skinExtendProgram.addVertexAttribute(ndc)
                skinExtendProgram.addVertexAttribute(texCoord)

                skinExtendProgram.bindVertexAttributes()
                skinExtendProgram.addTexture(texture_in)
                skinExtendProgram.addTexture(texture[0])
                skinExtendProgram.addTexture(texture[1])
                skinExtendProgram.draw()
            }
        } else if (filterMode == MODE_MASK) {
            for (i in 0 until cv.faceCount) {
                skinExtendProgramMask.setWidthOffset(widthOffset)
                skinExtendProgramMask.setHeightOffset(heightOffset)
                // Mask mode sends the scaled offsets in slots 0 and 1 and leaves slot 2 at 0.
                skinExtendProgramMask.setParams(floatArrayOf(offsetX * faceScale, offsetY * faceScale, 0f))
                skinExtendProgramMask.useProgram()

                val ndc = mapLandmarksToNdc(cv.getFaceAttributeInfo(i).landmarks137, this.getWidth(), this.getHeight(), null)
                val texCoord = mapLandmarksToTexCoords(cv.getFaceAttributeInfo(i).landmarks137, this.getWidth(), this.getHeight(), null)
                skinExtendProgramMask.addVertexAttribute(ndc)
                skinExtendProgramMask.addVertexAttribute(texCoord)
                // The fixed reference 137-point landmark set goes in as a third vertex attribute
                // next to the face's own positions and texture coordinates; the !! operators throw
                // if FaceLandmarks has no such set.
                val lm = FaceLandmarks.getLandmarks(FaceLandmarks.TYPE_FACE_137)!!.landmarks!!
                skinExtendProgramMask.addVertexAttribute(lm)
                skinExtendProgramMask.bindVertexAttributes()

                skinExtendProgramMask.addTexture(texture_in)
                skinExtendProgramMask.addTexture(texture[0])
                skinExtendProgramMask.addTexture(texture[1])
                // The mask bitmap is the fourth texture, added after the same three that extend
                // mode uses.
                skinExtendProgramMask.addTexture(maskTexture)
                skinExtendProgramMask.draw()
            }
        }
    }

    override fun newTextureReady(textureIndex: Int, frame: a_2, flag: Boolean) {
        MDLog.i("SkinExtendFilter", "newTextureReady, width:${getWidth()}, height:${getHeight()}")
        if (filterMode == MODE_EXTEND) {
            // The program is given the frame size before the superclass handles the frame.
            skinExtendProgram.setWidth(getWidth())
            skinExtendProgram.setHeight(getHeight())
        } else if (filterMode == MODE_MASK) {
            skinExtendProgramMask.setWidth(getWidth())
            skinExtendProgramMask.setHeight(getHeight())
        }

        // The mask is decoded and uploaded only once, while maskTexture is still 0; the bitmap is
        // recycled after upload because the GL texture keeps the pixels.
        if (maskTexture == 0) {
            val mask = BitmapFactory.decodeFile(AssetFiles.skinSmoothingMaskPath)
            maskTexture = TextureHelper.bitmapToTexture(mask)
            mask.recycle()
        }
        super.newTextureReady(textureIndex, frame, flag)
    }

    override fun destroy() {
        super.destroy()
        if (filterMode == MODE_EXTEND) {
            skinExtendProgram.release()
        } else if (filterMode == MODE_MASK) {
            skinExtendProgramMask.release()
        }
        // Resetting to 0 lets a later newTextureReady load the mask again.
        if (maskTexture != 0) {
            GLES20.glDeleteTextures(1, intArrayOf(maskTexture), 0)
            maskTexture = 0
        }
    }

    /**
     * The extend shader mixes the original colour toward meanColor by kMin. For example, with r =
     * 0.6, mean r = 0.65, meanVar = 0.1 and blurAlpha = 0.3: p = clamp((0.55 - 0.2) × 4) = 1, kMin
     * = (1 - 0.1 / 0.2) × 1 × 0.3 = 0.15, which the band factor 0.5 cuts to 0.075. It then takes a
     * green high-pass against a 3×3 kernel whose weights sum to 1 (0.25 + 4 × 0.125 + 4 × 0.0625),
     * blends it into the result, and mixes that back in by sharpen.
     */
    override fun getFragmentShader(): String {
        if (filterMode == MODE_EXTEND) {
            return  """
                precision highp float;
                varying highp vec2 textureCoordinate; 
                uniform sampler2D inputImageTexture0; //原图
                uniform sampler2D inputImageTexture1;  
                uniform sampler2D inputImageTexture2;  
                uniform lowp float blurAlpha; //0.59   1.0
                uniform highp float widthOffset; //0.0018519 即 1/w
                uniform highp float heightOffset; //0.0010417 即1/h
                uniform highp float sharpen;//0.05
                
                uniform  vec4 frequencyRangeValue; 
                uniform  vec4 frequencyRangeBlur;
                
                void main() 
                { 
                    lowp vec4 iColor = texture2D(inputImageTexture0, textureCoordinate); 
                    lowp vec4 meanColor = texture2D(inputImageTexture1, textureCoordinate); 
                    lowp vec4 varColor = texture2D(inputImageTexture2, textureCoordinate); 
                    lowp float theta = 0.1; 
                    mediump float p = clamp((min(iColor.r, meanColor.r - 0.1) - 0.2) * 4.0, 0.0, 1.0); 
                    mediump float meanVar = (varColor.r + varColor.g + varColor.b) / 3.0; 
                    mediump float kMin; 
                    lowp vec3 resultColor; 
                    kMin = (1.0 - meanVar / (meanVar + theta)) * p * blurAlpha; 
                    
                    ////////////////////////////////////////////////////////
                    //分频
                	if(kMin > 1.0 - frequencyRangeValue.x)
                	{
                		kMin = kMin * frequencyRangeBlur.x ; //低频
                	}
                	else if(kMin > 1.0 - frequencyRangeValue.y)
                	{
                		kMin = kMin * frequencyRangeBlur.y; //低中频
                	}
                	else if(kMin > 1.0 - frequencyRangeValue.z)
                	{
                		kMin = kMin * frequencyRangeBlur.z; //中频
                	}
                	else
                	{
                		kMin = kMin * frequencyRangeBlur.w; //高频		
                	}	
                
                	////////////////////////////////////////////////////////
                
                    resultColor = mix(iColor.rgb, meanColor.rgb, kMin); 
                     
                    highp float sum = 0.25*iColor.g;
                	sum += 0.125*texture2D(inputImageTexture0,textureCoordinate+vec2(-widthOffset,0.0)).g;
                	sum += 0.125*texture2D(inputImageTexture0,textureCoordinate+vec2(widthOffset,0.0)).g;
                	sum += 0.125*texture2D(inputImageTexture0,textureCoordinate+vec2(0.0,-heightOffset)).g;
                	sum += 0.125*texture2D(inputImageTexture0,textureCoordinate+vec2(0.0,heightOffset)).g;
                	sum += 0.0625*texture2D(inputImageTexture0,textureCoordinate+vec2(widthOffset,heightOffset)).g;
                	sum += 0.0625*texture2D(inputImageTexture0,textureCoordinate+vec2(-widthOffset,-heightOffset)).g;
                	sum += 0.0625*texture2D(inputImageTexture0,textureCoordinate+vec2(-widthOffset,heightOffset)).g;
                	sum += 0.0625*texture2D(inputImageTexture0,textureCoordinate+vec2(widthOffset,-heightOffset)).g;
                	
                
                	float hPass = iColor.g-sum+0.5;
                	float flag = step(0.5, hPass);
                    highp vec3 color = mix(max(vec3(0.0), (2.0*hPass + resultColor - 1.0)), min(vec3(1.0), (resultColor + 2.0*hPass - 1.0)), flag);
                    color = mix(resultColor.rgb, color.rgb, sharpen);
                    
                    gl_FragColor = vec4(color, 1.0);
                }
            """.trimIndent()
        } else if (MODE_MASK == filterMode) {
            return super.getFragmentShader()
        } else {
            return super.getFragmentShader()
        }
    }

    override fun setMMCVInfo(cv: FrameResult?) {
        cvInfo = cv
    }

    val skinExtendProgram: SkinExtendProgram by lazy {
        // Built on first access from the 137-point triangulation indexes; the third argument
        // matches the three textures drawSub adds in extend mode.
        SkinExtendProgram(FaceLandmarks.getTriangulation(FaceLandmarks.TYPE_FACE_137)!!.indexes!!, false, 3, 1)
    }

    val skinExtendProgramMask: SkinExtendProgram by lazy {
        // Here the third argument matches the four textures added in mask mode, mask included.
        SkinExtendProgram(FaceLandmarks.getTriangulation(FaceLandmarks.TYPE_FACE_137)!!.indexes!!, true, 4, 2)
    }

    // landmarks holds all x values first, followed by all y values
    fun mapLandmarksToNdc(landmarks: FloatArray, width: Int, height: Int, ret: FloatArray?): FloatArray {
        // Output is interleaved x,y, so ret, if given, must hold at least landmarks.size values.
        // Example: width 720, x = 180 gives 180 / 720 × 2 - 1 = -0.5; height 1280, y = 320 gives
        // -(0.25 × 2 - 1) = 0.5, with y flipped so that up is positive.
        val coord = if (ret == null) FloatArray(landmarks.size) else ret
        val points = landmarks.size / 2
        var j = 0
        for (i in 0 until points) {
            coord[j] = landmarks[i] / width.toFloat() * 2f - 1f
            coord[j + 1] = -(landmarks[i + points] / height.toFloat() * 2f - 1f)
            j += 2
        }
        return coord
    }

    /**
     * Same layout as mapLandmarksToNdc but scaled to 0..1 with v flipped: x = 180 of 720 gives
     * 0.25, and y = 320 of 1280 gives 1 - 0.25 = 0.75.
     */
    fun mapLandmarksToTexCoords(landmarks: FloatArray, width: Int, height: Int, ret: FloatArray?): FloatArray {
        val coord = if (ret == null) FloatArray(landmarks.size) else ret
        val points = landmarks.size / 2
        var j = 0
        for (i in 0 until points) {
            coord[j] = landmarks[i] / width.toFloat()
            coord[j + 1] = 1 - landmarks[i + points].toFloat() / height
            j += 2
        }
        return coord
    }

    companion object {
        val MODE_EXTEND = 1
        val MODE_MASK = 2

        /**
         * These strings must match the uniform names in the extend-mode shader, or
         * glGetUniformLocation returns -1.
         */
        private val sharpenUniform = "sharpen"
        private val widthOffsetUniform = "widthOffset"
        private val heightOffsetUniform = "heightOffset"
        private val blurAlphaUniform = "blurAlpha"

        private const val frequencyRangeValueUniform = "frequencyRangeValue"
        private const val frequencyRangeBlurUniform = "frequencyRangeBlur"

        private const val firstUniform = "first"
    }
}
