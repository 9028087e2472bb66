/*
 * Holds a Bitmap decoded from a file path or URI with downsampling, and can turn it into JPEG or
 * PNG bytes with optional scaling and rotation, or decode such bytes back. The rotation, scale and
 * compression setters only store values that compress reads later, so they must be called before
 * it. compress fills the buffer that getBuffer and getLength expose, and decompress rebuilds the
 * bitmap from that buffer or from one given to setBuffer. Failures are logged and come back as
 * null or false, not as exceptions.
 */
package com.briroto.android.hal;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.briroto.android.core.GDrawable;
import com.briroto.android.lib.Debug;
import com.briroto.android.ui.GDrawableExt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;

class BitmapDrawableImpl implements GDrawableExt, GDrawablePrivate {

	public BitmapDrawableImpl(BitmapDrawable bit) {
		_bitmap = bit.getBitmap();
	}

	public BitmapDrawableImpl(Bitmap bit) {
		_bitmap = bit;
	}

	/**
	 * Rotation is stored before decoding because decodeUri may replace it with the orientation
	 * read from the media store.
	 */
	public BitmapDrawableImpl(String src, int rotation) {
		_rotation = rotation;
		_bitmap = decodeSource(src, true);
	}

	/**
	 * Returns null instead of a drawable whose decode failed, so callers get either a usable
	 * bitmap or nothing.
	 */
	public static GDrawable createFromSource(String src, int rotation) {
		BitmapDrawableImpl drawable = new BitmapDrawableImpl(src, rotation);
		return drawable._bitmap == null ? null : drawable;
	}

	@Override
	public void clearBuffer() {
		_compressedData = null;
	}

	@Override
	public boolean compress() {
		if (_bitmap == null) {
			return false;
		}

		// Dropping the old buffer first means an exception below leaves no stale bytes behind.
		clearBuffer();

		try {
			// Scaling runs before rotation, so the resize width and height apply to the unrotated
			// bitmap, and a 90 degree rotation swaps the final dimensions.
			byte[] data = _resize
				? transformBitmap(_bitmap, _resizeWidth, _resizeHeight, _resizeMode, _rotation, _compressionType, _compressionQuality)
				: compressBitmap(_bitmap, _compressionType, _rotation, _compressionQuality);

			_compressedData = data;
			return true;
		} catch (Throwable ex) {
			Debug.ex(ex, false);
		}

		return false;
	}

	@Override
	public boolean decompress(boolean clear) {
		if (_compressedData == null) {
			return false;
		}

		// Replaces the current bitmap even when decoding fails, which leaves it null; downsampling
		// applies only when resizing is enabled.
		_bitmap = decodeBytes(_compressedData, _resize);

		if (clear) {
			clearBuffer();
		}

		return _bitmap != null;
	}

	@Override
	public byte[] getBuffer() {
		return _compressedData;
	}

	@Override
	public BitmapDrawable getImage() {
		return new BitmapDrawable(HalContext.getAppContext().getResources(), _bitmap);
	}

	@Override
	public int getLength() {
		return _compressedData == null ? 0 : _compressedData.length;
	}

	/**
	 * The compress flag is ignored too, and getLength reports the whole array's length.
	 */
	@Override
	public void setBuffer(byte[] data, int length, boolean compress) {
		// The length is ignored.
		_compressedData = data;
	}

	@Override
	public void setCompression(int type, int quality) {
		_compressionType    = type;
		_compressionQuality = quality;
	}

	@Override
	public void setRotation(int degrees) {
		_rotation = degrees;
	}

	@Override
	public void setScale(boolean enabled, int mode, int width, int height) {
		_resize       = enabled;
		_resizeMode   = mode;
		_resizeWidth  = width;
		_resizeHeight = height;
	}

	/**
	 * With scaling, a first pass reads only the bounds and passes them to setSampleSize, which
	 * also turns pixel decoding back on for the second pass.
	 */
	private static Bitmap decodeBytes(byte[] buf, boolean scale) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (scale) {
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(buf, 0, buf.length, opts);
				setSampleSize(opts);
			}
			return BitmapFactory.decodeByteArray(buf, 0, buf.length, opts);
		} catch (Throwable ex) {
			Debug.ex(ex, false);
		}

		return null;
	}

	private static Bitmap decodeFile(String filename, boolean scale) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (scale) {
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filename, opts);
				setSampleSize(opts);
			}
			return BitmapFactory.decodeFile(filename, opts);
		} catch (Throwable ex) {
			Debug.ex(ex, false);
		}

		return null;
	}

	private Bitmap decodeSource(String src, boolean scale) {
		if (Helpers.isEmpty(src)) {
			return null;
		}

		// A string containing a scheme separator, such as a content URI, is read through the
		// content resolver; anything else is treated as a file path.
		return src.contains("://")
			? decodeUri(src, scale)
			: decodeFile(src, scale);
	}

	private Bitmap decodeUri(String src, boolean scale) {
		String path = null;

		try {
			Uri uri = Uri.parse(src);
			if (uri == null) {
				return null;
			}

			Context context = HalContext.rememberContext(null);
			if (context == null) {
				return null;
			}

			int     rotation = 0;
			Cursor  cursor   = null;
			try {
				// Looks up the backing file path and the orientation, and keeps the path only if
				// that file is readable.
				cursor = MediaStore.Images.Media.query(context.getContentResolver(), uri, null);
				if (cursor != null && cursor.moveToFirst()) {
					int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (idx >= 0) {
						path = cursor.getString(idx);
						if (!Helpers.isEmpty(path)) {
							File f = new File(path);
							if (!f.canRead()) {
								path = null;
							}
						}
					}

					idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
					if (idx >= 0) {
						rotation = cursor.getInt(idx);
					}
				}
			} catch (Throwable ex) {
				Debug.ex(ex, false);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			// A readable file path is decoded directly with downsampling forced on, and its stored
			// orientation becomes the rotation applied at compress time.
			if (!Helpers.isEmpty(path)) {
				_rotation = rotation;
				return decodeFile(path, true);
			}

			// First pass reads only the bounds to pick a sample size.
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;

			// The stream is opened twice because the bounds pass consumes it.
			InputStream iss = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(iss, null, opt);
			iss.close();
			setSampleSize(opt);

			iss = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(iss, null, opt);
			iss.close();

			return bitmap;
		} catch (Throwable ex) {
			Debug.ex(ex, false);
		}

		return null;
	}

	private static byte[] compressBitmap(Bitmap bitmap, int compression, int rotation, int quality) {
		if (bitmap == null) {
			return null;
		}

		byte[] data = null;

		// Returns a new bitmap when rotation is nonzero and the same instance when it is zero.
		Bitmap actual = rotateBitmap(bitmap, rotation);

		Bitmap.CompressFormat format;
		// Type 0 selects JPEG and 1 selects PNG; any other type returns null without compressing.
		if (0 == compression) {
			format = Bitmap.CompressFormat.JPEG;
		} else if (1 == compression) {
			format = Bitmap.CompressFormat.PNG;
		} else {
			return data;
		}

		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			actual.compress(format, quality, stream);
			data = stream.toByteArray();
			stream.close();
		} catch (Throwable ex) {
			Debug.ex(ex, false);
		}

		return data;
	}

	private static byte[] transformBitmap(Bitmap bitmap, int width, int height, int fit, int rotation, int compression, int quality) {
		Bitmap scaled = scaleBitmap(bitmap, width, height, fit);
		return compressBitmap(scaled, compression, rotation, quality);
	}

	/**
	 * Mode 0 forces the exact size, 1 and 2 fit inside the target, and 3 and 4 cover it. Mode 1
	 * keeps the source size when both sides are within the target, and mode 3 when either side is.
	 * For 1000x500 into 400x400, mode 2 gives wScale 0.4 and hScale 0.8, so the height becomes 200
	 * and the result is 400x200; mode 4 takes the larger scale, giving 800x400. Non-positive
	 * targets and unknown modes return null.
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, int fit) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return null;
		}

		int scaledHeight = height;
		int scaledWidth  = width;

		int srcHeight = bitmap.getHeight();
		int srcWidth  = bitmap.getWidth();

		// Mode 0 scales to the exact target size.
		if (0 != fit && (srcWidth != scaledWidth || srcHeight != scaledHeight)) {
			if ((1 == fit && (srcWidth <= scaledWidth && srcHeight <= scaledHeight)) ||
				(3 == fit && (srcWidth <= scaledWidth || srcHeight <= scaledHeight))) {
				scaledHeight = srcHeight;
				scaledWidth  = srcWidth;
			} else if (2 == fit || 1 == fit) {
				double wScale = ((double) scaledWidth) / ((double) srcWidth);
				double hScale = ((double) scaledHeight) / ((double) srcHeight);

				if (wScale <= hScale) {
					scaledHeight = (int) (srcHeight * wScale);
				} else {
					scaledWidth = (int) (srcWidth * hScale);
				}
			} else if (4 == fit || 3 == fit) {
				double wScale = ((double) scaledWidth) / ((double) srcWidth);
				double hScale = ((double) scaledHeight) / ((double) srcHeight);

				if (wScale >= hScale) {
					scaledHeight = (int) (srcHeight * wScale);
				} else {
					scaledWidth = (int) (srcWidth * hScale);
				}
			} else {
				return null;
			}
		}

		// When the computed size equals the source, the original bitmap comes back rather than a
		// copy; this covers any mode when the source already matches the target.
		Bitmap scaled = (srcWidth != scaledWidth || srcHeight != scaledHeight)
			? Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true)
			: bitmap;
		return scaled;
	}

	private static void setSampleSize(BitmapFactory.Options opts) {
		// The sample size is the highest power of two not above the shorter side divided by 320,
		// rounded down. For 1000x2000 that gives 3, whose top bit is 2, so decoding runs at
		// 500x1000; a result of 0 or 1 leaves the mask at 1, which means full size.
		int scale     = (int) Math.floor(((double) Math.min(opts.outWidth, opts.outHeight)) / 320.0d);
		int mask      = 0x40000000;

		// Use the highest set bit of the scale as the sample size.
		while (mask > 1) {
			if ((scale & mask) != 0x0) {
				break;
			}
			mask >>>= 1;
		}

		// Switches the options from a bounds pass to a real decode and clears the measured size.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize       = mask;
		opts.outWidth           = 0;
		opts.outHeight          = 0;

		try {
			// Reflection lets this step be skipped silently where the field does not exist.
			Field f = BitmapFactory.Options.class.getField("inPurgeable");
			f.set(opts, Boolean.valueOf(true));
		} catch (Throwable ex) {
		}
	}

	private static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
		if (rotation == 0) {
			return bitmap;
		}

		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);

		int height = bitmap.getHeight();
		int width  = bitmap.getWidth();

		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return rotated;
	}

	private Bitmap _bitmap;
	private byte[] _compressedData = null;
	/**
	 * Defaults are no resizing, PNG at quality 100 and no rotation.
	 */
	private boolean _resize = false;
	private int _resizeWidth = 0;
	private int _resizeHeight = 0;
	private int _resizeMode = 0;
	private int _compressionType = 1;
	private int _compressionQuality = 100;
	private int _rotation = 0;
}
