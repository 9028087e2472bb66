package com.briroto.android.hal;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keychain kept in app-private files, one file per key under a folder per owner. Device-only
 * entries go to the no-backup folder, so they are never restored onto another device.
 */
class FileKeychain implements GKeychain {
	public FileKeychain(Context context, String owner) {
		// Owner and key both pass through Helpers.urlEncode to form file names. The same owner
		// with the same key always maps to the same file.
		String folder = "briroto_keychain/" + Helpers.urlEncode(Helpers.safeStr(owner));
		_shared = new File(context.getFilesDir(), folder);
		_device = new File(context.getNoBackupFilesDir(), folder);
	}

	@Override
	public synchronized String load(String key, boolean deviceOnly) {
		File file = fileFor(key, deviceOnly);
		if (!file.isFile()) {
			return null;
		}
		try (FileInputStream in = new FileInputStream(file)) {
			// The whole entry is read at once, sized from the file length.
			byte[] data = new byte[(int)file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				// If the file ends early, only the bytes actually read are decoded.
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new String(data, 0, read, StandardCharsets.UTF_8);
		} catch (IOException e) {
			Helpers.ex(e, false);
			return null;
		}
	}

	/**
	 * Writes through a temporary file, so a crash never leaves a half-written entry. A null value
	 * removes the entry.
	 */
	@Override
	public synchronized void save(String key, String value, boolean deviceOnly) {
		if (value == null) {
			remove(key, deviceOnly);
			return;
		}
		File file = fileFor(key, deviceOnly);
		File dir = file.getParentFile();
		// If the folder can't be made, the save is silently skipped.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return;
		}
		File tmp = new File(dir, file.getName() + ".tmp");
		try (FileOutputStream out = new FileOutputStream(tmp)) {
			out.write(value.getBytes(StandardCharsets.UTF_8));
			// Synced before the rename, so the data is on disk before the name points at it.
			out.getFD().sync();
		} catch (IOException e) {
			Helpers.ex(e, false);
			tmp.delete();
			return;
		}
		// If the rename fails, the old entry stays and the temporary file is removed.
		if (!tmp.renameTo(file)) {
			tmp.delete();
		}
	}

	@Override
	public synchronized void remove(String key, boolean deviceOnly) {
		// Removing a missing entry does nothing.
		fileFor(key, deviceOnly).delete();
	}

	private File fileFor(String key, boolean deviceOnly) {
		return new File(deviceOnly ? _device : _shared, Helpers.urlEncode(Helpers.safeStr(key)));
	}

	private final File _shared;
	private final File _device;
}
