/*
 * Returns a fresh binder implementation for each bind; client calls arrive through that binder.
 */
package com.almevel.addon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service bound by the client applications: hands out the AIDL implementation.
 */
public class RemoteService extends Service {

	@Override
	public IBinder onBind(Intent intent) {

		return new RemoteServiceImpl(this);
	}
}
