/*
 * Routes the addon's logging through TraceLog under the fixed tag "addon", so every message and
 * the clear and extract operations act on that one log set. initLogging must run first to set the
 * shared enable flag and the log directory taken from getTempDir.
 */
package com.almevel.addon;

import android.content.Context;

import com.almevel.util.TraceLog;

public final class AddonLog extends TraceLog {

	// ------------------------------------------------------------------------
	// ------------------------------------------------------------------------
	// -----------------------  M E T H O D S  --------------------------------
	// ------------------------------------------------------------------------
	// ------------------------------------------------------------------------

	public static void initLogging(Context context, Boolean isActive) {
		fileLogEnabled = isActive;
		logDirectory = getTempDir(context);
	}

	public static boolean isLogEnabled() {
		return fileLogEnabled;
	}

	public static void logStart(){
		clearLogs("addon");
	}

	public static void extractLogs(String tempDir){
		extractLogs("addon", tempDir);
	}

	public static void logVerbose(String file, String function, String msg) {
		TraceLog.logVerbose("addon", file, function, msg);
	}

	public static void logError(String file, String function, String msg) {
		// Although unqualified, this call reaches the four-argument TraceLog.logError, not this
		// method, because the argument count differs.
		logError("addon", file, function, msg);
	}

	public static void logInfo(String file, String function, String msg) {
		TraceLog.logInfo("addon", file, function, msg);
	}

	public static void logDebug(String file, String function,String msg) {
		TraceLog.logDebug("addon", file, function, msg);
	}
}
