/*
 * Reads, writes, lists and deletes named files in one folder; the write and delete methods report
 * success as a boolean.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * One folder of files.
 */
public interface GDirectory extends GCommon {
	public boolean deleteFile(String name);

	public GVector<String> getContents();

	public boolean hasFile(String name);

	public byte[] readBinary(String filename);

	public String readText(String filename);

	public boolean writeBinary(String filename, byte[] buf, int length);

	public boolean writeText(String filename, String text);
}
