/*
 * Extends a drawable with a byte buffer and its valid length, methods to compress and decompress
 * that buffer, and settings for compression, rotation and scaling.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GDrawable;

/**
 * Drawable with a compressed byte buffer alongside the image.
 */
public interface GDrawablePrivate extends GDrawable {
	public void setBuffer(byte[] data, int length, boolean compress);

	public byte[] getBuffer();

	public int getLength();

	public void clearBuffer();

	public boolean compress();

	public boolean decompress(boolean clear);

	public void setCompression(int type, int quality);

	public void setRotation(int degrees);

	public void setScale(boolean enabled, int mode, int width, int height);
}
