/*
 * Builds the exception description for Google Analytics: the thread name followed by each stack
 * frame of the throwable, one per line.
 */
package com.ralroren.iradar.utils;

import com.google.analytics.tracking.android.ExceptionParser;

public class AnalyticsExceptionParser implements ExceptionParser{
	@Override
	public String getDescription(String threadname, Throwable stack) {
		String stackinfo = "";
		for(StackTraceElement line: stack.getStackTrace()){
			stackinfo += line.toString() + "\n";
		}
		return "Thread: " + threadname + ", Exception: " + stackinfo;
	}

}
