/*
 * Static helpers that pass each message straight to Android's log at debug level, optionally with
 * a throwable, plus a dump of the current thread's stack.
 */
package com.zendatix.baic.utilities;

import android.util.Log;

import java.text.SimpleDateFormat;

public class DebugLog {

	public static String logFileName = "LogFile.txt";
	private static Boolean enabled = true;
	private static Boolean verbose = true;
	private static char level = 'v';

	private static String logDir = "/sdcard/";

	private static  int counter = 0;
	private static String logFileNameOld = "Log.txt";

	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
	private static SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );

	// ========= Debug/Log level related messages
	public static void debug( String tag, String text ) {
		Log.d( tag, text );
	}

	public static void logMessage( String tag, String text ) {
		Log.d( tag, text );
	}
	
	public static void debugWithThrowable( String tag, String text, Throwable t ) {
		Log.d( tag, text, t );
	}

	// ======= Stack trace prints
	public static void logStackTrace( String tag ) {

		// The array begins with the innermost frame, including this method's own, and runs
		// outward. Each frame is written as file - line: class::method between start and end
		// markers.
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		logMessage( tag,  " ========= START TRACE ======== " );
		for( StackTraceElement ele : elements ) {
			logMessage( tag, ele.getFileName() + " - " + ele.getLineNumber() + ": " + ele.getClassName() + "::" + ele.getMethodName() );
		}
		logMessage( tag, " ========= END TRACE ======== " );
	}
}
