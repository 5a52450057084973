/*
 * A one-directional nine-tap box blur shader pair for a filter base class: the vertex shader
 * precomputes eight sample coordinates, and the fragment shader averages them with the centre
 * texel.
 */
package com.talvetra.doki.media.filter

import project.android.imageprocessing.b.o

class BoxBlurFilter : o() {

    /**
     * The centre sample and the eight shifted samples are summed and scaled by 0.1111, close to
     * 1/9, so each tap weighs equally; only RGB is blurred, and alpha is set to 1.0.
     */
    override fun getFragmentShader(): String {
        return "precision mediump float;\nvarying vec2 textureCoordinate;\nuniform sampler2D inputImageTexture0;\nvarying vec4 textureShift_1;\nvarying vec4 textureShift_2;\nvarying vec4 textureShift_3;\nvarying vec4 textureShift_4;\nvoid main() {\nmediump vec3 sum = texture2D(inputImageTexture0, textureCoordinate).rgb;\n    sum += texture2D(inputImageTexture0, textureShift_1.xy).rgb;\n    sum += texture2D(inputImageTexture0, textureShift_1.zw).rgb;\n    sum += texture2D(inputImageTexture0, textureShift_2.xy).rgb;\n    sum += texture2D(inputImageTexture0, textureShift_2.zw).rgb;\n    sum += texture2D(inputImageTexture0, textureShift_3.xy).rgb;\n    sum += texture2D(inputImageTexture0, textureShift_3.zw).rgb;\n    sum += texture2D(inputImageTexture0, textureShift_4.xy).rgb;\n    sum += texture2D(inputImageTexture0, textureShift_4.zw).rgb;\n \n    gl_FragColor = vec4(sum * 0.1111, 1.0);\n}\n"
    }

    /**
     * The offsets are step multiples from 1 to 4 on both sides along vec2(texelWidthOffset,
     * texelHeightOffset), packed two per vec4, so the fragment shader samples without any
     * coordinate math. Setting the width offset to one texel and the height offset to 0 gives a
     * horizontal blur, and the reverse gives a vertical one.
     */
    override fun getVertexShader(): String {
        return "attribute vec4 position;\nattribute vec2 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvarying vec4 textureShift_1;\nvarying vec4 textureShift_2;\nvarying vec4 textureShift_3;\nvarying vec4 textureShift_4;\nuniform float texelWidthOffset;\nuniform float texelHeightOffset;\n\nvoid main() {\n    textureCoordinate = inputTextureCoordinate;\n    gl_Position = position;\n    vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n    textureShift_1 = vec4(inputTextureCoordinate.st - singleStepOffset, inputTextureCoordinate.st + singleStepOffset);\n    textureShift_2 = vec4(inputTextureCoordinate.st - 2.0 * singleStepOffset, inputTextureCoordinate.st + 2.0 * singleStepOffset);\n    textureShift_3 = vec4(inputTextureCoordinate.st - 3.0 * singleStepOffset, inputTextureCoordinate.st + 3.0 * singleStepOffset);\n    textureShift_4 = vec4(inputTextureCoordinate.st - 4.0 * singleStepOffset, inputTextureCoordinate.st + 4.0 * singleStepOffset);\n}\n"
    }

}
