/*
 * Stores bytes in an array that grows on demand and decodes them to text, with _size counting how
 * many leading bytes are valid. append and appendRange both call ensureCapacity before writing at
 * _size, so writes stay inside the array.
 */
package com.briroto.android.hal;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Byte array that doubles its capacity as it grows.
 */
public class ByteVector implements GByteVector {
	public ByteVector(int capacity) {
		// A negative capacity becomes an empty array. ensureCapacity can still grow it from zero
		// because it takes the larger of the need and double the length.
		_data = new byte[Math.max(capacity, 0)];
		_size = 0;
	}

	@Override
	public int size() {
		return _size;
	}

	@Override
	public byte get(int index) {
		if (index < 0 || index >= _size) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return _data[index];
	}

	@Override
	public byte[] getBytes() {
		return _data;
	}

	@Override
	public void append(byte value) {
		ensureCapacity(_size + 1);
		_data[_size++] = value;
	}

	@Override
	public void appendRange(byte[] data, int offset, int length) {
		ensureCapacity(_size + length);
		System.arraycopy(data, offset, _data, _size, length);
		_size += length;
	}

	/**
	 * Strict decoding: null for malformed input.
	 */
	public String stringEncode(String charset) {
		return stringEncode(charset, false);
	}

	@Override
	public String stringEncode(String charset, boolean safe) {
		try {
			CharsetDecoder decoder = Charset.forName(charset).newDecoder();
			CodingErrorAction action = safe ? CodingErrorAction.REPLACE : CodingErrorAction.REPORT;
			decoder.onMalformedInput(action).onUnmappableCharacter(action);
			// Only the first _size bytes are decoded; the rest of the array is spare capacity.
			return decoder.decode(ByteBuffer.wrap(_data, 0, _size)).toString();
		} catch (CharacterCodingException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private void ensureCapacity(int needed) {
		if (needed > _data.length) {
			// Example: at length 4 and size 4, appending 10 bytes needs 14, so the new array is
			// max(14, 8) = 14. A single append at full length 4 gives max(5, 8) = 8.
			byte[] grown = new byte[Math.max(needed, _data.length * 2)];
			System.arraycopy(_data, 0, grown, 0, _size);
			_data = grown;
		}
	}

	private byte[] _data;
	private int _size;
}
