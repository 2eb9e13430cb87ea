/*
 * Shows a short toast with the not-authorised message when run; it must run on a thread with a
 * Looper, such as the main thread.
 */
package com.almevel.util;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable {
	
	private final Context context;

    ToastRunnable(Context ctxt) {
    	context = ctxt;
    }

    @Override
	public final void run() {
    	
    	Toast.makeText(context, context.getString(ResourceStrings.addon_connection_not_authorised), Toast.LENGTH_SHORT).show();
    	
    }
    
}
