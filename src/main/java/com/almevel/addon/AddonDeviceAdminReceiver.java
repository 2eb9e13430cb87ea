package com.almevel.addon;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin receiver of the addon
 */
public class AddonDeviceAdminReceiver extends DeviceAdminReceiver {
}
