package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * Growable byte buffer.
 */
public interface GByteVector extends GCommon {
	/**
	 * The count of appended bytes, not the backing array's length.
	 */
	public int size();

	/**
	 * Only indexes 0 to size() - 1 are valid.
	 */
	public byte get(int index);

	/**
	 * The backing array; only the first size() bytes are valid.
	 */
	public byte[] getBytes();

	public void append(byte value);

	public void appendRange(byte[] data, int offset, int length);

	/**
	 * Decodes the bytes with the named charset. When safe is set, malformed input is replaced;
	 * otherwise it gives null, as does an unknown charset.
	 */
	public String stringEncode(String charset, boolean safe);
}
