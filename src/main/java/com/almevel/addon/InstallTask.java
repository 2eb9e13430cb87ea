/*
 * Runs the pm command that reinstalls an apk, replacing any installed copy, off the calling
 * thread; the result of the command is not kept.
 */
package com.almevel.addon;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Installs the addon's own apk in the background.
 */
final class InstallTask extends AsyncTask<Void, Void, Void> {

	private final String apkPath;

	InstallTask(String apkPath, Context context) {
		this.apkPath = apkPath;
	}

	@Override
	protected Void doInBackground(Void... params) {

		// apkPath is already quoted for the shell
		DeviceUtils.launchCommand("pm install -r " + apkPath, "", 0);
		return null;
	}
}
