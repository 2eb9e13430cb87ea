/*
 * Helpers for the binder side: checking that a calling app is signed with this app's key, and
 * reading the package name stored in an apk file.
 */
package com.almevel.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

public final class ApkUtils {

	/**
	 * return 		<p> true if a package of the calling uid is signed like this application</p>
	 * 				<p> false otherwise, after a toast</p>
	 */
	public static boolean isAuthorized(Context context) {
		PackageManager pm = context.getPackageManager();
		// getPackagesForUid can return null for a uid with no packages; several packages can share
		// one uid, and a single signature match among them is enough.
		String[] callerPackages = pm.getPackagesForUid(Binder.getCallingUid());
		if(callerPackages != null) {
			for (String callerPackage : callerPackages) {
				if(pm.checkSignatures(callerPackage, context.getPackageName()) == PackageManager.SIGNATURE_MATCH) return true;
			}
		}
		// The toast is posted to the main looper because this check runs on the caller's binder
		// thread, which has no looper of its own to show it.
		new Handler(Looper.getMainLooper()).post(new ToastRunnable(context));
		return false;
	}

	/**
	 * return 		<p> package name of the apk file, "" if it is no readable apk</p>
	 */
	public static String getApkPackageName(Context context, String apkPath) {
		// Double quotes are stripped first, so a path already quoted for the shell still names the
		// file on disk.
		PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(apkPath.replace("\"", ""), 0);
		return pi == null ? "" : pi.packageName;
	}
}
