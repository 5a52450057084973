/*
 * Replaces its incoming frame with a texture made from a Bitmap. Once a bitmap is set, each
 * incoming frame triggers a fresh upload and the new texture is passed on in place of the input;
 * without a bitmap, the input texture passes through unchanged. The texture id is owned here and
 * is deleted on re-upload, destroy and frame buffer release.
 */
package com.mm.mediasdk.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.core.glcore.util.TextureHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import project.android.imageprocessing.b.b_2;
import project.android.imageprocessing.d.a_2;

/**
 * 生成一个纹理的filter
 */
public class BitmapTextureFilter extends b_2 {
	Bitmap bitmap = null;
	int textureId = -1;
	public BitmapTextureFilter() {
		super();
		// Each of the four coordinate sets holds 8 floats (four u,v pairs), hence 32 bytes, and
		// lists the unit square's corners in a different order.
		textureVertices[0] = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
		textureVertices[0].put(new float[] { 0.f, 1.f, 1.f, 1.f, 0.f, 0.f, 1.f, 0.f })
				.position(0);
		textureVertices[1] = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
		textureVertices[1].put(new float[] { 1.f, 1.f, 1.f, 0.f, 0.f, 1.f, 0.f, 0.f })
				.position(0);
		textureVertices[2] = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
		textureVertices[2].put(new float[] { 1.f, 0.f, 0.f, 0.f, 1.f, 1.f, 0.f, 1.f })
				.position(0);
		textureVertices[3] = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
		textureVertices[3].put(new float[] { 0.f, 0.f, 0.f, 1.f, 1.f, 0.f, 1.f, 1.f })
				.position(0);
	}

	@Override
	public void newTextureReady(int texture, a_2 source, boolean newData) {
		if(bitmap != null) {
		// The previous upload is deleted before uploading again, so only one texture from this
		// filter is alive at a time.
		if (textureId > 0) {
			GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
		}
		textureId = TextureHelper.bitmapToTexture(bitmap);
			super.newTextureReady(textureId, source, newData);
		}else {
			super.newTextureReady(texture, source, newData);
		}
	}

	@Override
	public void onDrawFrame() {
        super.onDrawFrame();
	}

	@Override
	public void destroy() {
		if (bitmap != null) {
			bitmap = null;
		}
        if (textureId > 0) {
            int[] handles = new int[]{textureId};
            GLES20.glDeleteTextures(1, handles, 0);
            // Resetting to -1 keeps a later destroy or release from deleting the same id twice.
            textureId = -1;
        }
		super.destroy();
	}

    @Override
    public void releaseFrameBuffer() {
        super.releaseFrameBuffer();
        if (textureId > 0) {
            int[] handles = new int[]{textureId};
            GLES20.glDeleteTextures(1, handles, 0);
            textureId = -1;
        }
    }

    /**
     * Takes effect at the next newTextureReady, and passing null returns the filter to
     * pass-through.
     */
    public void setBitmap(Bitmap param){
		this.bitmap = param;
	}
}
