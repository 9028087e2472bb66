package com.briroto.android.hal;

import com.briroto.android.core.GArray;
import com.briroto.android.lib.Debug;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Static string, number and collection helpers used across the SDK.
 */
public class Helpers {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Marks a string literal as a constant; returns it unchanged.
	 */
	public static String staticString(String str) {
		return str;
	}

	public static String emptyString() {
		return "";
	}

	/**
	 * Hands out a reference to an object for use by others (listeners, tasks); returns it unchanged.
	 */
	public static <T> T wrapThis(T obj) {
		return obj;
	}

	//----------------------------------------
	// Null-safe collections for for-each
	//----------------------------------------
	public static <T> GVector<T> emptyIfNull(GVector<T> list) {
		return (list != null) ? list : new GVector<T>();
	}

	public static <T> GArray<T> emptyIfNull(GArray<T> array) {
		// Unlike the other overloads, a non-null GArray comes back as its clone() rather than
		// itself.
		return (array != null) ? array.clone() : new GVector<T>();
	}

	public static <T> List<T> emptyIfNull(List<T> list) {
		return (list != null) ? list : Collections.<T>emptyList();
	}

	public static <T> Collection<T> emptyIfNull(Collection<T> items) {
		return (items != null) ? items : Collections.<T>emptyList();
	}

	//----------------------------------------
	// Strings
	//----------------------------------------
	public static boolean isEmpty(String str) {
		// null and "" both count as empty; "  " does not.
		return (str == null) || (str.length() == 0);
	}

	/**
	 * Equality where two nulls are equal.
	 */
	public static boolean safeEquals(String a, String b) {
		return (a == null) ? (b == null) : a.equals(b);
	}

	/**
	 * The string, or "" for null.
	 */
	public static String safeStr(String str) {
		return (str == null) ? "" : str;
	}

	/**
	 * The trimmed string, or null for null.
	 */
	public static String safeTrim(String str) {
		return (str == null) ? null : str.trim();
	}

	/**
	 * Substring from start to the end; null when str is null or start is out of range.
	 */
	public static String substr(String str, int start) {
		// start equal to the length is allowed and gives "".
		if (str == null || start < 0 || start > str.length()) {
			return null;
		}
		return str.substring(start);
	}

	/**
	 * Substring [start, end); null when str is null or the range is invalid.
	 */
	public static String substrend(String str, int start, int end) {
		if (str == null || start < 0 || end < start || end > str.length()) {
			return null;
		}
		return str.substring(start, end);
	}

	/**
	 * Substring of length chars from start; null when str is null or the range is invalid.
	 */
	public static String substrlen(String str, int start, int length) {
		// A negative length makes end < start and gives null; substrlen("abc", 1, 5) is null
		// because 6 > 3.
		return substrend(str, start, start + length);
	}

	/**
	 * Splits at every occurrence of the separator (not a regular expression). Empty pieces are
	 * kept, so "a,,b" gives "a", "", "b". A null string gives an empty vector.
	 */
	public static GVector<String> split(String str, String separator) {
		GVector<String> parts = new GVector<String>();
		if (str == null) {
			return parts;
		}
		// An empty separator would match at every index and never advance, so the whole string
		// comes back as one piece.
		if (isEmpty(separator)) {
			parts.addElement(str);
			return parts;
		}
		int start = 0;
		int index;
		while ((index = str.indexOf(separator, start)) >= 0) {
			parts.addElement(str.substring(start, index));
			// Matches do not overlap: "aaa" split on "aa" gives "", "a".
			start = index + separator.length();
		}
		// The piece after the last separator is always added, so "a," gives "a", "" and "" gives
		// one empty piece.
		parts.addElement(str.substring(start));
		return parts;
	}

	public static GVector<String> strSplit(String str, char separator) {
		return split(str, String.valueOf(separator));
	}

	/**
	 * Keeps the digits of a phone number, and a leading '+'.
	 */
	public static String getDigitsString(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); ++i) {
			char c = str.charAt(i);
			// '+' is kept only before the first kept char: "(+44) 20-1" gives "+44201", "1+2"
			// gives "12".
			if ((c >= '0' && c <= '9') || (c == '+' && sb.length() == 0)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static byte[] toByteArray(String str) {
		return (str == null) ? null : str.getBytes(StandardCharsets.UTF_8);
	}

	public static void copyByteArray(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
		System.arraycopy(src, srcOffset, dst, dstOffset, length);
	}

	//----------------------------------------
	// Encoding
	//----------------------------------------
	/**
	 * Percent-encodes the UTF-8 bytes of every char outside A-Z a-z 0-9 - _ . ~.
	 */
	public static String urlEncode(String str) {
		if (str == null) {
			return null;
		}
		byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder(bytes.length * 3);
		for (byte b : bytes) {
			// Bytes are signed; masking to 0-255 keeps the HEX index in range. "é" becomes
			// "%C3%A9", a space "%20", never '+'.
			int c = b & 0xFF;
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '_' || c == '.' || c == '~') {
				sb.append((char)c);
			} else {
				sb.append('%').append(HEX[c >> 4]).append(HEX[c & 0xF]);
			}
		}
		return sb.toString();
	}

	/**
	 * Decodes %XX sequences (as UTF-8) and '+' as a space. A malformed sequence is kept as it is.
	 */
	public static String urlDecode(String str) {
		if (str == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(str.length());
		int i = 0;
		int length = str.length();
		while (i < length) {
			char c = str.charAt(i);
			// Both hex digits must be present and valid, so "%zz" or a trailing "%4" is copied
			// literally.
			if (c == '%' && i + 2 < length && hexValue(str.charAt(i + 1)) >= 0 && hexValue(str.charAt(i + 2)) >= 0) {
				// Bytes are collected first and decoded together, so "%C3%A9" becomes a single
				// "é".
				out.write((hexValue(str.charAt(i + 1)) << 4) | hexValue(str.charAt(i + 2)));
				i += 3;
			} else {
				String piece = (c == '+') ? " " : String.valueOf(c);
				// A surrogate pair is encoded as one code point; each half encoded alone would
				// turn into '?'.
				if (Character.isHighSurrogate(c) && i + 1 < length) {
					piece = str.substring(i, i + 2);
					++i;
				}
				byte[] bytes = piece.getBytes(StandardCharsets.UTF_8);
				out.write(bytes, 0, bytes.length);
				++i;
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Escapes a string for use between the quotes of a JSON string.
	 */
	public static String jsonEncode(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length() + 16);
		for (int i = 0; i < str.length(); ++i) {
			char c = str.charAt(i);
			switch (c) {
				case '"':  sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\b': sb.append("\\b"); break;
				case '\f': sb.append("\\f"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) {
						sb.append("\\u00").append(HEX[c >> 4]).append(HEX[c & 0xF]);
					} else {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces every char that is not a letter, digit, '.', '-' or '_' with '_'.
	 */
	public static String filenameEncode(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); ++i) {
			char c = str.charAt(i);
			boolean ok = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
					|| c == '.' || c == '-' || c == '_';
			sb.append(ok ? c : '_');
		}
		return sb.toString();
	}

	private static int hexValue(char c) {
		if (c >= '0' && c <= '9') return c - '0';
		if (c >= 'a' && c <= 'f') return c - 'a' + 10;
		if (c >= 'A' && c <= 'F') return c - 'A' + 10;
		return -1;
	}

	//----------------------------------------
	// Numbers
	//----------------------------------------
	public static String toString(int value) {
		return Integer.toString(value);
	}

	public static String toString(long value) {
		return Long.toString(value);
	}

	/**
	 * Fixed-point text with the given number of decimals, always with '.' as the separator.
	 */
	public static String toString(double value, int decimals) {
		// Negative decimals count as 0: (3.14159, 2) gives "3.14" and (2.5, -1) gives "3".
		return String.format(Locale.US, "%." + Math.max(decimals, 0) + "f", value);
	}

	/**
	 * Parses a decimal integer; a fractional number is truncated. 0 when the text is not a number.
	 */
	public static long toLong(String str) {
		if (str == null) {
			return 0;
		}
		String s = str.trim();
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			try {
				// "3.9" gives 3, "-3.9" gives -3; out-of-range values clamp, so "1e30" gives
				// Long.MAX_VALUE, and "NaN" gives 0.
				return (long)Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	public static int parseInt(String str) {
		// Only the low 32 bits survive the cast: "4294967297" gives 1.
		return (int)toLong(str);
	}

	/**
	 * Parses a number; 0 when the text is not a number.
	 */
	public static double toDouble(String str) {
		if (str == null) {
			return 0;
		}
		try {
			// "NaN" and "Infinity" parse as those values rather than 0.
			return Double.parseDouble(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	//----------------------------------------
	// Logging
	//----------------------------------------
	public static void log(int level, String message) {
		Debug.log(level, message);
	}

	public static void ex(Exception e, boolean report) {
		Debug.ex(e, report);
	}

	/**
	 * Logs that the calling method reached a part that is not done yet.
	 */
	public static void logTODO() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// Frame 3 is taken as the method that called logTODO; a shorter stack logs "?".
		String where = (stack.length > 3) ? (stack[3].getClassName() + "." + stack[3].getMethodName()) : "?";
		Debug.log(Debug.NOTICE, "TODO: " + where);
	}
}
