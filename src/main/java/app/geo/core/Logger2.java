/*
 * Static logger that sends messages by priority either to Android's Log or to a writer, depending
 * on the global mode. Each public level method funnels into log. log filters by mode and optional
 * tag, prefixes the caller's method name, formats the text and strips line breaks, then dispatches
 * it. Mode starts as NONE, so nothing is emitted until it changes.
 */
package app.geo.core;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;

public class Logger2 {

	/**
	 * When non-null, only messages whose tag equals this exactly are kept.
	 */
	private static String tagFilter;

	private static LogMode mode = LogMode.NONE;
	
	/**
	 * Destination for FILE mode; writeToFile does nothing while it is null.
	 */
	private static OutputStreamWriter writer;
	
	public static void debug(final String tag, final String format, final Object... args) {
		log(Log.DEBUG, tag, format, args);
	}
	
	public static void error(final String tag, final String format, final Object... args) {
		log(Log.ERROR, tag, format, args);
	}
	
	public static void info(final String tag, final String format, final Object... args) {
		log(Log.INFO, tag, format, args);
	}

	private static void log(final int priority, final String tag, final String format, final Object...args) {
		
		if (mode == LogMode.NONE) {
			return;
		}
		
		if (tagFilter != null && tagFilter.compareTo(tag) != 0) {
			return;
		}

		final boolean plain = args.length == 0;
		final StringBuilder builder = new StringBuilder();
		
		// Index 0 of this trace is log itself and index 1 is the level method such as debug. Index
		// 2 is therefore the code that called the level method.
		StackTraceElement[] stackElts = new Exception().getStackTrace();
		
		// prefix the message with the name of the calling method
		if (stackElts.length >= 2) {
			builder.append(stackElts[2].getMethodName()).append(": ");
		}
		
		// Arguments are formatted only when present, so a plain message containing % is logged
		// unchanged. CR and LF are removed so each entry stays on one line.
		final String message = builder.append(plain ? format : String.format(format, args)).toString().replaceAll("(\\r|\\n)", "");
		
		// ASSERT is written as WTF, and unknown priorities are treated as debug.
		switch (priority) {
		case Log.VERBOSE:
			if (mode == LogMode.FILE) {
				writeToFile("V", tag, message);
			} else {
				Log.v(tag, message);	
			}
			break;
		case Log.DEBUG:
			if (mode == LogMode.FILE) {
				writeToFile("D", tag, message);
			} else {
				Log.d(tag, message);	
			}
			break;
		case Log.INFO:
			if (mode == LogMode.FILE) {
				writeToFile("I", tag, message);
			} else {
				Log.i(tag, message);	
			}
			break;
		case Log.WARN:
			if (mode == LogMode.FILE) {
				writeToFile("W", tag, message);
			} else {
				Log.w(tag, message);	
			}
			break;
		case Log.ERROR:
			if (mode == LogMode.FILE) {
				writeToFile("E", tag, message);
			} else {
				Log.e(tag, message);	
			}
			break;
		case Log.ASSERT:
			if (mode == LogMode.FILE) {
				writeToFile("WTF", tag, message);
			} else {
				Log.wtf(tag, message);
			}
			break;
		default:
			if (mode == LogMode.FILE) {
				writeToFile("D", tag, message);
			} else {
				Log.d(tag, message);	
			}
		}
	
	}

	public static LogMode getMode() {
		return mode;
	}

	public static void verbose(final String tag, final String format, final Object... args) {
		log(Log.VERBOSE, tag, format, args);
	}
	
	public static void warning(final String tag, final String format, final Object... args) {
		log(Log.WARN, tag, format, args);
	}
	
	public static void wtf(final String tag, final String format, final Object... args) {
		log(Log.ASSERT, tag, format, args);
	}
	
	/**
	 * Writes one line such as "[date time] E/Net (1234):fetch: timeout" followed by the platform
	 * line separator, using the short date-time format of the default locale. Each line is flushed
	 * at once. Write errors are printed, not thrown.
	 */
	private static void writeToFile(final String type, final String tag, final String message) {
		if (writer == null || mode != LogMode.FILE) {
			return;
		}
		
		final int id = android.os.Process.myPid();
		final DateFormat fmt = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		final String dateTimeStr = fmt.format(new Date());
		
		try {
			writer.write(String.format("[%s] %s/%s (%d):%s%n", dateTimeStr, type.toUpperCase(), tag, id, message));
			writer.flush();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	enum LogMode {
		NONE, CONSOLE, FILE
	}

}
