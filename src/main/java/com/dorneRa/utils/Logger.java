/*
 * Wraps android.util.Log with level methods (i, d, e, v, w), each optionally taking a Throwable,
 * that forward to Log only when isLoggingOn returns LOG_DEBUG as true. The boolean-print overload
 * of e is the one path gated by its caller's argument instead, and it also hands the message to
 * Utility.generateNoteOnSD under the name PACKET_LOG.
 */
package com.dorneRa.utils;

import android.util.Log;

/**
 * Both flags are compile-time false, so every method except e(TAG, msg, print) does nothing.
 */
public class Logger {
	private static final boolean LOG_DEBUG = false;
	private static final boolean DEBUGGING = false;
	public static boolean flag_write = false;
	
	public static final boolean isLoggingOn() {
		return LOG_DEBUG;
	}

	/**
	 * No method in this class consults isDebug; it only exposes DEBUGGING to callers.
	 */
	public static final boolean isDebug() {
		return DEBUGGING;
	}

	public static void i(String TAG, String msg) {
		if (isLoggingOn()) {
			Log.i(TAG, msg);
		}
	}

	public static void i(String TAG, String msg, Throwable thr) {
		if (isLoggingOn()) {
			Log.i(TAG, msg, thr);
		}
	}

	public static void d(String TAG, String msg) {
		if (isLoggingOn()) {
			Log.d(TAG, msg);
		}
	}

	public static void d(String TAG, String msg, Throwable thr) {
		if (isLoggingOn()) {
			Log.d(TAG, msg, thr);
		}
	}

	public static void e(String TAG, String msg) {
		if (isLoggingOn()) {
			Log.e(TAG, msg);
		}
	}

	/**
	 * This overload ignores isLoggingOn. When print is true it always writes the note and the log
	 * line.
	 */
	public static void e(String TAG, String msg, boolean print) {
		// When print is false nothing is written at all, whatever LOG_DEBUG holds.
		if (print) {
			Utility.generateNoteOnSD("PACKET_LOG", msg);
			Log.e(TAG, msg);
		}
	}

	/**
	 * eS just forwards to the two-argument e, so the same LOG_DEBUG flag silences it.
	 */
	public static void eS(String TAG, String msg) {
		e(TAG, msg);
	}

	public static void e(String TAG, String msg, Throwable thr) {
		if (isLoggingOn()) {
			Log.e(TAG, msg, thr);
		}
	}

	public static void v(String TAG, String msg) {
		if (isLoggingOn()) {
			Log.v(TAG, msg);
		}
	}

	public static void v(String TAG, String msg, Throwable thr) {
		if (isLoggingOn()) {
			Log.v(TAG, msg, thr);
		}
	}

	public static void w(String TAG, String msg) {
		if (isLoggingOn()) {
			Log.w(TAG, msg);
		}
	}

	public static void w(String TAG, String msg, Throwable thr) {
		if (isLoggingOn()) {
			Log.w(TAG, msg, thr);
		}
	}
}
