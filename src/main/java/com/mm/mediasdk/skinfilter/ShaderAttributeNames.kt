/*
 * Holds the shader attribute, varying and sampler names that GLSL sources must declare under
 * exactly these spellings.
 */
package com.mm.mediasdk.skinfilter

object ShaderAttributeNames {

    /**
     * 顶点点位坐标
     */
    val positionAttr = "position"

    /**
     * 传给纹理的坐标
     */
    val inputTexCoordAttr = "inputTextureCoordinate"

    /**
     * 传给纹理的坐标
     */
    val texCoordAttr = "textureCoordinate"

    /**
     * 传给着色器的纹理
     */
    val imageTextureAttr = "inputImageTexture"

}
