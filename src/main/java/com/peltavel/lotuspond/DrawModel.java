package com.peltavel.lotuspond;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured quad: vertices, texture coordinates and indices in native-order direct buffers, and
 * the GL texture of one drawable.
 */
public class DrawModel {
	private final FloatBuffer vertexBuffer;
	private final FloatBuffer uvBuffer;
	private final ShortBuffer indexBuffer;
	private final int count;
	private int textureId;
	/** The drawable that loadTexture last loaded, to load again into a new GL context. */
	int resId;

	public DrawModel(float[] verts, float[] uvs, short[] idxs, int count) {
		vertexBuffer = floatBuffer(verts);
		uvBuffer = floatBuffer(uvs);
		// A short is two bytes. The buffers are direct and in native order, as GL requires for
		// client arrays.
		indexBuffer = ByteBuffer.allocateDirect(idxs.length * 2).order(ByteOrder.nativeOrder())
				.asShortBuffer();
		// put leaves the position after the last index, and GL would read from there. Resetting it
		// to 0 makes GL read from the first index.
		indexBuffer.put(idxs).position(0);
		this.count = count;
	}

	private static FloatBuffer floatBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	public void loadTexture(GL10 gl, Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Without this, decodeResource scales the image to the screen density, and the texture
		// would not have the drawable's own pixel size.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		textureId = textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		// texImage2D has already copied the pixels into the texture, so the bitmap can be freed
		// here.
		bitmap.recycle();
		this.resId = resId;
	}

	/**
	 * Draws the quad at (x, y, z), turned by angle degrees about z and scaled by the half-extents,
	 * alpha blended. The current matrix is pushed and popped, so it is left as it was.
	 */
	public void draw(GL10 gl, float x, float y, float z, float angle, float scaleX, float scaleY) {
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		gl.glRotatef(angle, 0, 0, 1);
		gl.glScalef(scaleX, scaleY, 1);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer);
		// count indices are read as one fan, so count must not exceed idxs.length. For example, 4
		// indices make a quad as two triangles.
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, count, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		gl.glPopMatrix();
	}
}
