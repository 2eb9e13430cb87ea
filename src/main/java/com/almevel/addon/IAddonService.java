package com.almevel.addon;

import android.os.IInterface;

import java.util.List;

/**
 * 
 * AIDL interface of the addon service
 * 
 * 	List of functions available for applications
 * 
 */
public interface IAddonService extends IInterface
{
	/**
	 * Return Addon SERVICE Status
	 */
	public String getStatus();
	
	/**
	 * 
	 * Parameters: 	<p> debug: flag debug activation </p>
	 */
	public void setDebugMode(boolean debug);

    /**
     * Set the desired package to be trusted as a kiosk.
     */
    public boolean setKioskPackage(String packageName);

    /**
     * Know if device is into Kiosk mode or not.
     * returns
     * 		true is device in Kiosk Mode
     */
    public boolean isKioskMode();

    /**
     * Leave the kiosk mode.
     */
    public boolean disableKioskMode();
	/**
	 * 
	 * return 		<p> Name of the device manufacturer, if signed  </p>
	 * 
	 */
	public String getManufacturer();
	
	/**
	 * 
	 * return 		<p> true if the Addon  is system signed</p>
	 * 				<p> false otherwise</p>
	 * 
	 */
	public boolean isSystemSigned();
	 
	/**
	 * 
	 * return 		<p> true if the device is rebooting </p>
	 * 				<p> false otherwise</p>
	 * 
	 */
	public boolean reboot();
	
	/**
	 * 
	 * Parameters: 	<p> timezoneID: TimeZone id  or full name (Ex: PST, MIT, HST, AST, Europe/Amsterdam, Asia / Tokyo, etc.</p>
	 * 
	 */
	public boolean setTimeZone(String timezoneID);
	
	/**
	 * 
	 * Parameters: 	<p> forceHeureLocale: 1 if the date is already in local time </p>
	 * 				<p> strDate: date au format dd/MM/yyyy HH:mm:ss </p>
	 * 
	 */
	public boolean synchroDate(int forceHeureLocale, String strDate);
	
	/**
	 * 
	 * Parameters: 	<p> mobileDataEnabled (activated or not) </p>
	 * 
	 */
	public boolean setMobileDataEnabled(boolean mobileDataEnabled);
	
	/**
	 * Activate/deactivate the installation from unknown sources
	 * 
	 */
	public boolean setUnknownSources(boolean allowUnknownSources);
	
	/**
	 * 
	 * Parameters: 	<p> apkPath: apk application path </p>
	 * 
	 * return		<p> true if the application is installed </p>
	 * 
	 */
	public boolean installApplication(String apkPath);
	
	/**
     * 
     * Parameters: 	<p> packageName: application package name</p>
     * 
     * return		<p> true if the application is uninstalled</p>
     * 
     */
	 public boolean uninstallApplication(String packageName);
	 
	/**
	 * 
	 * @param strCommand
	 * @param startFolder
	 * @return resultList with 2 items [success, exitStatus]
	 */
	public List launchCommand(String strCommand,String startFolder, long delay);
	/**
	 * 
	 * Parameters: 	<p> resourceName name of the string ressource</p>
	 * return		<p> String String ressource</p>
	 * 
	 */
	public String getAppString(String resourceName);
	/**
	 * 				<p>Appel pour être certain que l'administration est activée </p>
	 * 	
     * 
     * return		<p> true if the application is already  Device Admin</p>
     * 
     */
	 public boolean isAdminActive();
	
	 /** 
	  * start the log 
	  */
	public void logStart();

	 /** 
	  * return true if logging is enabled 
	  */
	public boolean isLogEnabled();
	
	/**
	 *	log the text message
	 */
	public void logMessage(String textMsg);

}
