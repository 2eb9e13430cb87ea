/*
 * Writes tagged log lines into a pair of rotating text files under a shared log directory, and can
 * clear those files or copy them elsewhere. The level helpers all funnel into writeLog, which
 * appends only when fileLogEnabled is true and logDirectory is non-empty, so subclasses must set
 * both static fields before anything reaches disk. Each tag owns two files, java_<tag>_1.txt and
 * java_<tag>_2.txt, and line counts from countLines decide which one receives the next line.
 */
package com.almevel.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class TraceLog {

	/**
	 * Shared by every subclass and tag; it is false by default, so nothing is written to file
	 * until a subclass enables it.
	 */
	protected static Boolean fileLogEnabled = false;
	protected static String  logDirectory  = null;

	/**
	 * Returns the app data directory plus /tmp, creating that folder if it does not exist yet.
	 */
	protected static String getTempDir(Context context) {
		String tempDir = getDataDir(context);
		if(tempDir !=null ) tempDir += "/tmp";
		File dir = new File(tempDir);		
		if(!dir.exists()) dir.mkdirs();
		return tempDir;
	}
	
	private static String getDataDir(Context context) {
		String dirPath = null;
		// Without a context, or if the package lookup fails, the result stays null.
		if(context!=null){
			PackageManager pacMgr = context.getPackageManager();
			String pkgName = context.getPackageName();
			try {
				PackageInfo pkgInfo = pacMgr.getPackageInfo(pkgName, 0);
				ApplicationInfo appInfo = pkgInfo.applicationInfo;
				dirPath = appInfo.dataDir;
			} catch (NameNotFoundException e) { e.printStackTrace(); }
		}
		return dirPath;
	}

	/**
	 * The level helpers differ only in the label passed to writeLog, which appears in each file
	 * line.
	 */
	protected static void logError(String tag, String class_Name, String function_Name, String message) {

		writeLog(tag, class_Name, function_Name, "ERROR", message);
	}

	protected static void logWarning(String tag, String class_Name, String function_Name, String message) {

		writeLog(tag, class_Name, function_Name, "WARNING", message);
	}

	protected static void logInfo(String tag, String class_Name, String function_Name, String message) {

		writeLog(tag, class_Name, function_Name, "INFO", message);
	}

	protected static void logDebug(String tag, String class_Name, String function_Name, String message) {

		writeLog(tag, class_Name, function_Name, "DEBUG", message);
	}

	protected static void logVerbose(String tag, String class_Name, String function_Name, String message) {

		writeLog(tag, class_Name, function_Name, "VERBOSE", message);
	}

	private static void writeLog(String tag, String class_Name, String function_Name, String level, String message) {
		
		// Threshold for switching files: file 1 fills to this many lines, then writes go to file
		// 2.
		final int NEW_LOG_FILE_AT_LINES = 10000;
		
		if(level.equalsIgnoreCase("ERROR")){
			new StringBuilder("Util::trace ").append(level).append(" from[").append(class_Name).append("] fct[").append(function_Name).append("] msg=").append(message);
		} else if(level.equalsIgnoreCase("WARNING")){
			new StringBuilder("Util::trace ").append(level).append(" from[").append(class_Name).append("] fct[").append(function_Name).append("] msg=").append(message);
		}else if(level.equalsIgnoreCase("INFO")){
			new StringBuilder("Util::trace ").append(level).append(" from[").append(class_Name).append("] fct[").append(function_Name).append("] msg=").append(message);
		}else if(level.equalsIgnoreCase("DEBUG")){
			new StringBuilder("Util::trace ").append(level).append(" from[").append(class_Name).append("] fct[").append(function_Name).append("] msg=").append(message);
		}else if(level.equalsIgnoreCase("VERBOSE")){
			new StringBuilder("Util::trace ").append(level).append(" from[").append(class_Name).append("] fct[").append(function_Name).append("] msg=").append(message);
		}else{
			new StringBuilder("Util::trace ").append(level).append(" from[").append(class_Name).append("] fct[").append(function_Name).append("] msg=").append(message);
		}
		
		// Both paths are derived from the tag, so each tag rotates independently.
		if(fileLogEnabled && logDirectory != null && !logDirectory.isEmpty()) {
			
			String filePath1 = new StringBuilder(logDirectory).append("/java_").append(tag).append("_1.txt").toString();
			String filePath2 = new StringBuilder(logDirectory).append("/java_").append(tag).append("_2.txt").toString();
			
			// Check number of lines
			String filePath = countLines(filePath1) < NEW_LOG_FILE_AT_LINES ? filePath1 : filePath2;
			
				File logFile = new File(filePath);			
				try {
					FileOutputStream fout = new FileOutputStream(logFile, true);
					// kk gives hours 1 to 24, so midnight prints as 24 rather than 00.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS",Locale.ENGLISH);
					String strDate = sdf.format(new Date()); 
					String logLine = new StringBuilder(strDate).append(" ").append(level).append(" ").append(class_Name).append("::").append(function_Name).append(" ").append(message).append("\n").toString();
					fout.write(logLine.getBytes());
					fout.flush();
					fout.close();				
				} catch (FileNotFoundException e) {} catch (IOException e) {}
			
				// Once file 2 also reaches 10000 lines it replaces file 1, and it is deleted only
				// after the copy succeeds. The logs therefore keep at most about 20000 lines: the
				// newest full block in file 1 and the current one in file 2.
				if(countLines(filePath2) >= NEW_LOG_FILE_AT_LINES){
						new File(filePath1).delete();
						if(FileUtil.copyFile(new File(filePath2), new File(filePath1)))
							new File(filePath2).delete();
				}
			
		}
		
	}

	/**
	 * Deletes both rotation files for the tag; files that do not exist are skipped.
	 */
	protected static void clearLogs(String tag) {
		
		File logFile = new File(new StringBuilder(String.valueOf(logDirectory)).append("/java_").append(tag).append("_1.txt").toString());
		if(logFile.exists()) logFile.delete(); 
		logFile = new File(new StringBuilder(String.valueOf(logDirectory)).append("/java_").append(tag).append("_2.txt").toString());
		if(logFile.exists()) logFile.delete(); 

	}

	/**
	 * Copies each existing rotation file into tempDir under the same name, replacing any copy
	 * already there.
	 */
	protected static void extractLogs(String tag, String tempDir) {
		
			File logFileSrc = new File(new StringBuilder(String.valueOf(logDirectory)).append("/java_").append(tag).append("_1.txt").toString());
			File logFileDst = new File(new StringBuilder(String.valueOf(tempDir)).append("/java_").append(tag).append("_1.txt").toString());
			if(logFileSrc.exists()){
				FileUtil.copyFile(logFileSrc, logFileDst);
				new StringBuilder("extract JavaLog ").append(logFileSrc.getAbsolutePath()).append(" ").append(logFileDst.getAbsolutePath());
			}
			logFileSrc = new File(new StringBuilder(String.valueOf(logDirectory)).append("/java_").append(tag).append("_2.txt").toString());
			logFileDst = new File(new StringBuilder(String.valueOf(tempDir)).append("/java_").append(tag).append("_2.txt").toString());
			if(logFileSrc.exists()){
				FileUtil.copyFile(logFileSrc, logFileDst);
				new StringBuilder("extract JavaLog ").append(logFileSrc.getAbsolutePath()).append(" ").append(logFileDst.getAbsolutePath());
			}	
	}	
	
	/**
	 * Counts newline bytes in 1 KB chunks; a missing or unreadable file counts as 0 lines, and a
	 * final line without a newline is not counted.
	 */
	private static int countLines(String filename) {
	    int count = 0;
	    try {
			InputStream is = new BufferedInputStream(new FileInputStream(filename));
		    byte[] c = new byte[1024];
		    int readChars = 0;
		    while ((readChars = is.read(c)) != -1) {
		        for (int i = 0; i < readChars; ++i) {
		            if (c[i] == '\n')
		                ++count;
		        }
		    }
		    is.close();
		} catch (FileNotFoundException e) {
		} catch (IOException     e) { }
	    return count;
	}
	
}
