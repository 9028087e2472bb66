package com.briroto.android.hal;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.briroto.android.api.GBriroto;
import com.briroto.android.lib.Debug;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashSet;

/**
 * Platform side of Debug: console output, stack and exception text, and small dumps.
 */
public class DebugBase {
	private static final String TAG = "Briroto";
	private static final String CODE_PREFIX = "com.briroto.android.";

	/**
	 * Writes one line to logcat; banner lines go out at the warning level.
	 */
	public static void writeConsole(boolean banner, String line) {
		Log.println(banner ? Log.WARN : Log.INFO, TAG, line);
	}

	/**
	 * Appends the exception's stack trace (causes included), or the current stack when it is
	 * null.
	 */
	public static void extractExceptionString(Throwable throwable, StringBuilder sb) {
		if (throwable == null) {
			appendCurrentStack(sb);
			return;
		}
		StringWriter writer = new StringWriter();
		PrintWriter printer = new PrintWriter(writer);
		// The trace includes each "Caused by" section.
		throwable.printStackTrace(printer);
		printer.flush();
		sb.append(writer.toString());
	}

	/**
	 * Appends the calling thread's stack, without the frames of this class and of the Thread
	 * call that reads it.
	 */
	public static void appendCurrentStack(StringBuilder sb) {
		sb.append("\nThread: ").append(Thread.currentThread().getName());
		for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
			String cls = frame.getClassName();
			// Every frame of this class is skipped, including extractExceptionString when it calls
			// here. Frames of Debug remain.
			if (cls.equals(Thread.class.getName()) || cls.equals(DebugBase.class.getName())) {
				continue;
			}
			sb.append("\n\tat ").append(frame.toString());
		}
	}

	/**
	 * Appends the code files (apk, dex, native libraries) mapped into this process.
	 */
	public static void appendBinaryImages(StringBuilder sb) {
		// A library is mapped in several segments; the set keeps each path once, in first-seen
		// order.
		LinkedHashSet<String> images = new LinkedHashSet<String>();
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// The path starts at the first '/'. Anonymous mappings have none and are skipped.
				int slash = line.indexOf('/');
				if (slash < 0) {
					continue;
				}
				String path = line.substring(slash).trim();
				if (path.endsWith(".so") || path.endsWith(".apk") || path.endsWith(".dex")
						|| path.endsWith(".odex") || path.endsWith(".oat") || path.endsWith(".vdex")) {
					images.add(path);
				}
			}
		} catch (Exception e) {
			// If the maps file can't be read, nothing is appended, not even the heading.
			return;
		}
		sb.append("\nBinary images:");
		for (String path : images) {
			sb.append("\n\t").append(path);
		}
	}

	/**
	 * True when a frame of the report lies in SDK code.
	 */
	public static boolean originInBrirotoCode(String report) {
		// A plain text search for a stack-frame prefix: "at com.briroto.android.x.Y.z(...)"
		// matches.
		return (report != null) && report.contains("at " + CODE_PREFIX);
	}

	/**
	 * Logs the Java heap use, with an optional label.
	 */
	public static void logMemory(String label) {
		Runtime runtime = Runtime.getRuntime();
		// This is heap in use now: total 64 MB with 24 MB free logs 40960 KB.
		long used = runtime.totalMemory() - runtime.freeMemory();
		Debug.log(Debug.DUMP, "[Memory]" + ((label != null) ? (" " + label) : "") + " used: " + (used / 1024)
				+ " KB, max: " + (runtime.maxMemory() / 1024) + " KB");
	}

	/**
	 * Logs an intent's action, data and extras.
	 */
	public static void dumpIntent(Intent intent) {
		// A null intent logs nothing.
		if (intent == null) {
			return;
		}
		StringBuilder sb = new StringBuilder(256);
		sb.append("[Intent] action: ").append(intent.getAction());
		sb.append(", data: ").append(intent.getDataString());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				// String.valueOf prints a null extra as "null".
				sb.append("\n\t").append(key).append(" = ").append(String.valueOf(extras.get(key)));
			}
		}
		Debug.log(Debug.DUMP, sb.toString());
	}

	/**
	 * There is no on-screen debug view on this platform; the SDK state is written to the log.
	 */
	public static void showDebugView(GBriroto briroto) {
		if (briroto == null) {
			return;
		}
		StringBuilder sb = new StringBuilder(256);
		sb.append("[Debug view] started: ").append(briroto.isStarted());
		sb.append(", base url: ").append(briroto.getBaseUrl());
		sb.append(", api: ").append(briroto.getApiVersionFull());
		sb.append(", os: ").append(Platform.getOsName()).append(' ').append(Platform.getOsVersion());
		sb.append(", device: ").append(Platform.getDeviceName());
		Debug.log(Debug.NOTICE, sb.toString());
	}
}
