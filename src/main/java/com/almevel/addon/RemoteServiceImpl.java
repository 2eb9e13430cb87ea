/*
 * Serves the addon's binder calls by forwarding each one to DeviceUtils, AddonLog or the
 * DevicePolicyManager, always with the owning service's application context. Every transaction
 * first passes through onTransact, which checks ApkUtils.isAuthorized and only then lets
 * RemoteServiceStub decode and dispatch it. isKioskMode is the one call that does more than
 * delegate: it checks device admin status, and it may start AddonDeviceAdminActivity and block
 * until that activity publishes its answer.
 */
package com.almevel.addon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import com.almevel.util.ApkUtils;

final class RemoteServiceImpl extends RemoteServiceStub {

	/**
	 * Owning service; it supplies the application context for every delegated call and is used to
	 * start activities.
	 */
	final RemoteService service;

	RemoteServiceImpl(final RemoteService addonService) {
		
		service = addonService;
	
	}

	@Override
	public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		
		// Check that the AIDL call is authorized
		if(!ApkUtils.isAuthorized(service.getApplicationContext())){
			// Returning false without calling the stub leaves the reply empty, and the caller's
			// transact reports the call as unhandled.
			return false;
		} else {
			return super.onTransact(code, data, reply, flags);
		}
		
			
	}
	
	@Override
	public final boolean isSystemSigned() {
	
		return DeviceUtils.isSystemSigned(service.getApplicationContext());
	
	}
	
	@Override
	public final boolean reboot() {	
		
		return DeviceUtils.reboot(service.getApplicationContext());
		
	}

	@Override
	public final String getManufacturer(){

		// Stays empty unless the package is system signed, so callers receive an empty string
		// rather than null on unsigned builds.
		String result =  "";
		
		if(this.isSystemSigned()){
			result = DeviceUtils.getSignedManufacturer(service.getApplicationContext());
		}
		
		return result;
	}
	
	@Override
    public final void logStart() {

        AddonLog.logStart();
        
    }
	
	@Override
	public final boolean setMobileDataEnabled(boolean enabled){
		
		return DeviceUtils.setMobileDataEnabled(service.getApplicationContext(), enabled);
	}

    @Override
    public final void logMessage(String message) {

        // Every remote message is logged at info level under the same fixed class and function
        // labels, whoever the caller is.
        AddonLog.logInfo("Remoteservice.java", "logMessage()", message);
 
    }

    @Override
	public final String getStatus() {

		return DeviceUtils.getAppString(service.getApplicationContext(), "app_name");
	}
	
	@Override
	public final boolean uninstallApplication(String packageName){
		
		return DeviceUtils.uninstallApplication(packageName);
	}
	
	
	


	@Override
	public final boolean isAdminActive() {

        // Only AddonDeviceAdminReceiver is checked, so another admin component being active on the
        // device still yields false.
        android.app.admin.DevicePolicyManager mDPM = (android.app.admin.DevicePolicyManager) service.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);   				
		Boolean result = mDPM.isAdminActive(new ComponentName(service.getApplicationContext(), AddonDeviceAdminReceiver.class));
		AddonLog.logDebug( "Remoteservice.java", "isAdministrator()", " AIDL result=" + result);
					
		
		return result;
	}
	
	@Override
	public final boolean disableKioskMode(){
		
		return DeviceUtils.disableKioskMode(service.getApplicationContext());
	}
	
	@Override
	public final boolean isKioskMode(){
		
		// Checks device admin status rather than any kiosk setting, and waits for the user's
		// answer if the admin prompt has to be shown.
		return ensureAdministrator(true);
	}
	
	
	/**
	 * Returns true at once when the receiver is already an active admin. Otherwise it starts the
	 * admin activity and, when waitForAnswer is set, blocks the calling binder thread until that
	 * activity stores its outcome in the static adminResult.
	 */
	private boolean ensureAdministrator(boolean waitForAnswer){
		
		Boolean result = false;
		
		 	android.app.admin.DevicePolicyManager mDPM = (android.app.admin.DevicePolicyManager) service.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);   				
			result = mDPM.isAdminActive(new ComponentName(service.getApplicationContext(), AddonDeviceAdminReceiver.class));
			// Check if already admin
			
		
			
			if(!result) {
				
				AddonLog.logDebug("Remoteservice.java", "setAdministrator()", "enableDevicePolicyManager() AIDL");
				Intent addonDeviceAdminActivityIntent = new Intent(service.getApplicationContext(), AddonDeviceAdminActivity.class);
				// The application context is not an activity, so the new-task flag is required for
				// startActivity to succeed from here.
				addonDeviceAdminActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				service.startActivity(addonDeviceAdminActivityIntent);
				if(waitForAnswer == true){
					
					// Wait until the admin activity reports its result
					AddonDeviceAdminActivity.adminResult = 0;
					while(AddonDeviceAdminActivity.adminResult == 0) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							// An interrupt leaves adminResult at 0, which the check below turns
							// into false.
							break;
						}
					}			
					// Only the value 1 counts as granted; any other non-zero value is treated as
					// refused.
					if(AddonDeviceAdminActivity.adminResult == 1) {
						result = true;
					} else {
						result = false;
					}
				}				
				
			}		
		
		return result;
		
	}
	
	@Override
	public final void setDebugMode(boolean debugMode){
		
		AddonLog.initLogging(service.getApplicationContext(), debugMode);
		
	}
	
	@Override
	public final boolean setUnknownSources(boolean allowUnknownSources){
		
		return DeviceUtils.setUnknownSources(service.getApplicationContext(), allowUnknownSources);	
		
	}
	
	
	@Override
	public final boolean setTimeZone(String timeZoneId){
		
			return DeviceUtils.setTimeZone(timeZoneId, service.getApplicationContext());
				
	}	
	
	@Override
	public final boolean synchroDate(int forceHeureLocale, String strDate){
		
		return DeviceUtils.synchroDate(service.getApplicationContext(), forceHeureLocale, strDate);
	}
	
	@Override
	public final boolean installApplication(String packageFullPath){
		
		return DeviceUtils.installApplication(service.getApplicationContext(), packageFullPath);
	}
	
	@Override
	public final List launchCommand(String strCommand, String startFolder, long delay){
		
		return DeviceUtils.launchCommand(strCommand, startFolder, delay);
	}
	
	@Override
	public final String getAppString(String key){
		
		return DeviceUtils.getAppString(service.getApplicationContext(), key);
	}
	
	@Override
	public final boolean setKioskPackage(String packageName){
		
		return DeviceUtils.enableKioskMode(service.getApplicationContext(), packageName);
	}

	@Override
	public final boolean isLogEnabled(){

		return AddonLog.isLogEnabled();
	}
}
