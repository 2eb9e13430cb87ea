/*
 * Static helpers that carry out device-management actions for the addon: reboot, install and
 * uninstall packages, set the time, the time zone, mobile data and the unknown-sources setting,
 * read the preferred APN, and switch a kiosk home screen on or off. Most methods catch every
 * exception and turn failure into a false or empty result instead of throwing. Package actions run
 * pm in a separate process, and the kiosk methods do so through launchCommand. enableKioskMode
 * stores the displaced home packages in PrefsStore under "homePackageNames", and disableKioskMode
 * reads that list back.
 */
package com.almevel.addon;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.almevel.util.ApkUtils;
import com.almevel.util.PrefsStore;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 
 *
 * 	 
 * 		Utility class for devices API implementation 
 * 
 */
public final class DeviceUtils {

	
	/**
	 * Content provider row of the APN currently chosen as preferred; getDefaultApn queries it.
	 */
	final static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * 
     * return 		<p> true if the Addon  is system signed</p>
     * 				<p> false otherwise</p>
     * 
     */
    static public Boolean isSystemSigned(Context context) {
		Boolean result = false;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			if(pi!=null) {
				 AddonLog.logInfo("Addon.java","isSystemSigned"," isSystemSigned["+pi.sharedUserId+"]");
				 // Matches any shared user id containing "system", such as android.uid.system. A
				 // package with no shared user id makes this line throw, and the generic catch
				 // then leaves the result false.
				 if(pi.sharedUserId.contains("system")) result = true;
			}
		} 
		catch(PackageManager.NameNotFoundException e) {
			AddonLog.logVerbose("Addon.java","isSystemSigned"," NameNotFoundException");
		    e.printStackTrace();
		}
		catch(Exception e) {
		    	e.printStackTrace();
				AddonLog.logVerbose("Addon.java","isSystemSigned"," Exception");
		}
		return result;
	}
    
    /**
     *
     * return 		<p> true if the reboot was requested </p>
     * 				<p> false otherwise</p>
     *
     */
    static public Boolean reboot(Context context) {
		boolean result = false;
		
		try {
			 AddonLog.logInfo("Addon.java","reboot","reboot");
			 PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    	 	 // A null reason is passed. The result becomes true only if this call returns, so
    	 	 // false means the reboot request threw.
    	 	 pm.reboot(null);
        result = true;
		} catch(Exception e) {}
	       
		return result;
	}

    static public String getSignedManufacturer(Context context) {

		String result = ""; 

		PackageManager pm = context.getPackageManager();
		// A signature match with the "android" platform package means the addon is signed with the
		// platform key. Only then is the manufacturer appended, wrapped in parentheses with a
		// leading space so it can follow other text; otherwise the result stays empty.
		if (pm.checkSignatures("android", context.getPackageName()) == PackageManager.SIGNATURE_MATCH) {
			result = " ("+Build.MANUFACTURER+")"; 
		}
		 AddonLog.logInfo("Addon.java","getSignedManufacturer","result="+result);
		return result;
	}      
    
    public static String getAppString(Context context, String keyXml) {
		PackageManager pm = context.getPackageManager();
		Resources resources = null;
		String str = null;
		int identifier;
		try {
			resources = pm.getResourcesForApplication(context.getPackageName());
			identifier = resources.getIdentifier(keyXml, "string", context.getPackageName());
			// An unknown name gives identifier 0, for which getString throws
			// Resources.NotFoundException. The catch then leaves str null, so callers must handle
			// a null return.
			str = resources.getString(identifier);
		} catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return str;
	}
	
    /**
     * 
     * Parameters: 	<p> apkPath: apk application path </p>
     * 
     * return		<p> true if the application is installed </p>
     * 
     */
    static public Boolean installApplication(Context context, String apkPath) {

    	Boolean result = false;
    	AddonLog.logDebug("Addon.java","installApplication"," apkPath="+ApkUtils.getApkPackageName(context, apkPath)+" context.getPackageName()" + context.getPackageName());
    	String packageName = "";
    	
    	// fix path
    	if(!apkPath.startsWith("\"")) apkPath = "\""+apkPath+"\"";
    	
    	// check if self package
    	packageName = ApkUtils.getApkPackageName(context, apkPath);
    	// Installing the addon's own package is handed to InstallTask and reported as true at
    	// once, without waiting for the outcome.
    	if(packageName.equals(context.getPackageName())) {
    		new InstallTask(apkPath, context).execute();
    		result = true;
    	}
    	else {
	    	// only for an other application
    		String pmPath = apkPath;
    		// pm receives the path without the surrounding quotes, because the argument array goes
    		// to the process directly and no shell would strip them.
    		if(pmPath.length() >= 2 && pmPath.startsWith("\"") && pmPath.endsWith("\"")) {
    			pmPath = pmPath.substring(1, pmPath.length() - 1);
    		}
	    	String[] command = {"pm", "install", "-r", pmPath};
	    	int exitStatus = 0;
	    	try {
	    		Process process = Runtime.getRuntime().exec(command);
				exitStatus = process.waitFor();
				// Only a zero exit status from pm counts as installed; an IOException or an
				// interruption leaves the result false.
				result = exitStatus == 0;
			} catch(IOException e) {
				e.printStackTrace();
				AddonLog.logVerbose("Addon.java","installApplication"," apkPath="+apkPath+" IOException");
			} catch(InterruptedException e) {
				e.printStackTrace();
				AddonLog.logVerbose("Addon.java","installApplication"," apkPath="+apkPath+" InterruptedException");
			}
			AddonLog.logInfo("Addon.java","installApplication"," apkPath="+apkPath+" result="+result);
    	}
		
		return result;
	}
    
    /**
     * 
     * <p>Parameters: 	 mobileDataEnabled (activated or not) </p>
     * <p>
     * 
     * <ul>
     * 		<li> setMobileDataEnabled(boolean mobileDataEnabled)
     * </ul> 					
     * 
     * 
     */
    static public Boolean setMobileDataEnabled(Context context, boolean mobileDataEnabled) {
    	Boolean result = false;
    	try {
    		final TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    		// Looks up the hidden setDataEnabled(boolean) on the telephony manager's runtime class
    		// by reflection. getDeclaredMethod throws rather than returning null when the method
    		// is absent, so that case ends in the catch with false.
    		final Method setMobileDataEnabledMethod = telephonyService.getClass().getDeclaredMethod("setDataEnabled", Boolean.TYPE);
    		 if (null != setMobileDataEnabledMethod) {
    			 setMobileDataEnabledMethod.invoke(telephonyService, mobileDataEnabled);
    		 }
    		 // True only means the reflective call returned without throwing.
    		 result = true;
    	}
    	catch (Exception e) {
    	}
    	return result;
    }
	

    @SuppressLint("NewApi")
	public static Boolean setTimeZone(String timezoneID,Context context) {
		Boolean result = false;
		try {
			// On API 17 and later, automatic time zone is turned off first, so the zone set next
			// is not replaced by the network-provided one.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) Settings.Global.putInt(context.getContentResolver(),Settings.Global.AUTO_TIME_ZONE,0); 
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.setTimeZone(timezoneID);
			AddonLog.logInfo("Addon.java","setTimeZone","set timezone "+timezoneID+" OK");
			result = true;
		}
		catch (Exception e) {
			AddonLog.logError("Addon.java","setTimeZone","Exception");
			e.printStackTrace();
		};
		return result;
	}
    
	/**
	 * Activate/deactivate the installation from unknown sources
	 * 
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    static public boolean setUnknownSources(Context context, boolean allow) {
		// Starts true so that a setting already at the requested value counts as success without
		// any write.
		boolean result = true;
		try {
	        int actual = allow ? 1 : 0;
	        // An unset value reads as 0, so a request with allow false is then treated as already
	        // done.
	        if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) != actual) {
	        	// change secure setting
	        	result = Settings.Secure.putString(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, String.valueOf(actual));
	        }
		} catch(Exception e) { result = false; }
		 AddonLog.logDebug("Addon.java","setUnknownSources()"," allow="+allow+", result="+result);
		return result;
	  	
	}
    
    /**
     * 
     * Parameters: 	<p> packageName: application package name</p>
     * 
     * return		<p> true if the application is uninstalled</p>
     * 
     */
    static public Boolean uninstallApplication(String packageName) {
		Boolean result = false;
		// On Android M and later, nothing is run and the result is always false.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			
	    	String[] command = {"pm", "uninstall", packageName};
	    	int exitStatus = 0;
	    	try {
	    		Process process = Runtime.getRuntime().exec(command);
				exitStatus = process.waitFor();
				// As in installApplication, success means a zero exit status from pm.
				result = exitStatus == 0;
			} catch(IOException e) {
				e.printStackTrace();
				AddonLog.logVerbose("Addon.java","uninstallApplication"," packageName="+packageName+" IOException");
			} catch(InterruptedException e) {
				e.printStackTrace();
				AddonLog.logVerbose("Addon.java","uninstallApplication"," packageName="+packageName+" InterruptedException");
			}
			AddonLog.logInfo("Addon.java","uninstallApplication"," packageName="+packageName+" result="+result);
		}
		else {
			result = false; 
		}
		return result;
	}

    /**
     * Sets the system date and time.
     * @param context
     * @param forceHeureLocale 1 means hour already in local time
     * @param newDate
     *      Format required is dd/MM/yyyy HH:mm:ss
     * @return true if the date was set, false if newDate could not be parsed
     */
    @SuppressLint("NewApi")
    static public Boolean synchroDate(Context context,int forceHeureLocale,String newDate) {
    	Date dateToSet = null;
    	Boolean result = false;
    	Calendar calendar;
    	
    	SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
    	
    	try {
    	    dateToSet = dateFormat.parse(newDate);
    	    // Any value other than 1 treats the parsed time as not yet local and adds the default
    	    // zone's current UTC offset. Example: at an offset of +3 600 000 ms, offsetFromUtc is
    	    // 3600, and a parsed 10:00:00 becomes 11:00:00.
    	    if (forceHeureLocale != 1){
        	    int offsetFromUtc = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
                AddonLog.logDebug("Addon.java","synchroDate","[SYNCHRODATE] offsetFromUtc ="+offsetFromUtc);
                long newTime = dateToSet.getTime() + (offsetFromUtc * 1000);
                dateToSet.setTime(newTime);
                AddonLog.logDebug("Addon.java","synchroDate","[SYNCHRODATE] heureLocale == 0 dateToSet= "+dateToSet.toString());
            }
    	} catch (ParseException e){
			AddonLog.logError("Addon.java","synchroDate","ParseException");
    		e.printStackTrace();
    		return false;
    	}
    	// Calendar.MONTH is zero-based, so these debug lines show January as 0.
    	AddonLog.logDebug("Addon.java","synchroDate", "BEFORE Calendar["+Calendar.getInstance().get(Calendar.DAY_OF_MONTH)+"/"+Calendar.getInstance().get(Calendar.MONTH)+"/"+Calendar.getInstance().get(Calendar.YEAR)+" "+Calendar.getInstance().get(Calendar.HOUR_OF_DAY)+":"+Calendar.getInstance().get(Calendar.MINUTE)+":"+Calendar.getInstance().get(Calendar.SECOND)+"]");		
		calendar = Calendar.getInstance();
		calendar.setTime(dateToSet);
		
    	AddonLog.logDebug("Addon.java","synchroDate","AFTER  calendar["+calendar.get(Calendar.DAY_OF_MONTH)+"/"+calendar.get(Calendar.MONTH)+"/"+calendar.get(Calendar.YEAR)+" "+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE)+":"+calendar.get(Calendar.SECOND)+"]");
    	
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    		// Automatic time is turned off before the clock is set. A failure here is ignored, and
    		// the clock is still set.
    		try { Settings.Global.putInt(context.getContentResolver(),Settings.Global.AUTO_TIME,0); } catch (Exception e) {}
    	}
    	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setTime(calendar.getTimeInMillis());
		// Reaching this point always returns true; false is returned only when newDate does not
		// parse.
		return true;
    }
    
	/**
	 * 
	 * @param strCommand
	 * @param startFolder
	 * @param delay -1 to not wait for the end of the process
	 * @return resultList with 2 items [success, exitStatus]
	 */
	static public List launchCommand(String strCommand, String startFolder, long delay) {
		boolean result = false;
		long exitStatus = 0;
		// Runs through sh -c, so strCommand may hold shell syntax such as pipes or redirections.
		String[] command = {"sh", "-c", strCommand};
		AddonLog.logInfo("Addon.java","launchCommand"," param ["+strCommand+","+startFolder+","+delay+"]");
		try {
			Process process = null;
			// start process without any exception
			if(startFolder==null || startFolder.length()==0 ) 
				process = Runtime.getRuntime().exec(command);
			else 
				process = Runtime.getRuntime().exec(command, null, new File(startFolder));
			// wait for subprocess
			if (delay != -1) {
				// Any delay other than -1 waits until the process exits, with no time limit.
				exitStatus = process.waitFor();
				// 127 is the shell's exit code for a command that cannot be found; every other
				// status, including non-zero ones, counts as success. Example: exit 2 gives
				// ["1","2"], and a missing command gives ["0","127"].
				if(exitStatus!=127) result = true;
			}
			else { result = true; }
		} 
		catch (Exception e) { }
		
		// Both entries are strings. With delay -1 the status is never read, so the list is
		// ["1","0"]; an exception before that point gives ["0","0"].
		List resultList = new ArrayList();
		
		resultList.add(String.valueOf(result?1:0));
		resultList.add(String.valueOf(exitStatus));
		AddonLog.logInfo("Addon.java","Addon::launchCommand","  resultList [ "+resultList.get(0)+","+resultList.get(1)+"]");
		
		return resultList;
	}
	
	/**
	 * Return the default APN value selected by the user
	 * @param context The context of the app
	 * @param column The column name
	 * @return The content of the default APN as a string
	 */
	public static String getDefaultApn(Context context, String column) {
	    String result = "";
	    try {
	        // A null cursor throws on moveToFirst and ends in the catch, as does any query
	        // failure, which leaves the empty string.
	        Cursor cursor = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
	        if (cursor.moveToFirst()) {
	            result = getCursorString(cursor, column);
	        } else {
	            result = "";
	        }

	        cursor.close();
	    } catch (Exception e) {
	      AddonLog.logError("McNetworkManager","getDefaultAccesPoint()"," Exception : "+e);
	    }
        // Guarantees a non-null return: no row, an unknown column or a null cell all give an empty
        // string.
        if (null == result) result = "";
	    return result;
	}
	
	private static String getCursorString(Cursor cursor, String column) {
	    String result = "";

	    // getColumnIndex gives -1 for an unknown column, which keeps the empty default.
	    int index = cursor.getColumnIndex(column);
	    if (-1 != index) {
	    	try {
	    		result = cursor.getString(index);
	    	} catch (Exception ex) {}
	        if (result == null) result = "";
	    }

	    return result;
	  }
	
	/**
	 * Sets the kiosk activity of the given package as preferred home activity and,
	 * when it has become the current home, disables the other home applications.
	 * 
	 * @param packageName package holding the kiosk activity
	 * @return true if the given package is now the home application
	 */
	static public boolean enableKioskMode(Context context, String packageName) {
		
		try {
			Context appContext = context.getApplicationContext();
			if (null != appContext){
				// First sends the user to the current home screen in a new, cleared task, before
				// any preference is changed.
				Intent finishAllActivitiesIntent = new Intent(Intent.ACTION_MAIN).addCategory( Intent.CATEGORY_HOME );
				finishAllActivitiesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				appContext.startActivity(finishAllActivitiesIntent);
			}
			
			PackageManager packageManager = context.getPackageManager();
			final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_HOME);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ArrayList<String> otherHomeApp = new ArrayList<String>();
			ArrayList<ComponentName> componentNames = new ArrayList<ComponentName>();
			final Intent intentFinder = new Intent(Intent.ACTION_MAIN);
			intentFinder.addCategory( Intent.CATEGORY_HOME );
			intentFinder.addCategory( Intent.CATEGORY_DEFAULT );
			// Every default home activity is collected. Together they form the set the new
			// preference is chosen from, and those belonging to other packages are the ones to
			// disable later. A package with several home activities appears more than once.
			List<ResolveInfo> resolvedList = context.getPackageManager().queryIntentActivities (intentFinder, PackageManager.MATCH_DEFAULT_ONLY);
			if (resolvedList != null) {
				// update componentNames with all the home activities
				for(ResolveInfo element : resolvedList) {
					componentNames.add(new ComponentName(element.activityInfo.packageName,element.activityInfo.name));
					if (!element.activityInfo.packageName.equals(packageName)){
						otherHomeApp.add(element.activityInfo.packageName);
					}
				}
			}
			// kiosk activity to set as preferred home
			final ComponentName componentName = new ComponentName(packageName,"com.almevel.mckiosk.McKioskActivity");
			packageManager.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY,componentNames.toArray(new ComponentName[componentNames.size()]), componentName);
		
			// check current home preferred
			ResolveInfo ri = context.getPackageManager().resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY);
			// Resolving the home intent again checks whether the preference took effect, and a
			// null result throws here, making the method return false. Only on a match is the list
			// of other home packages saved, replacing any earlier list.
			if(ri.activityInfo.packageName.equals(packageName)) {
				// keep previous home package, to be restored by disableKioskMode
				new PrefsStore(context).putStringList("homePackageNames", otherHomeApp);
				// go further only if have manage to set new home
				for (String packageNameTodisable : otherHomeApp) {
					// Each other home package is disabled with pm in the background. launchCommand
					// does not wait, so true is returned before the commands finish.
					String strCommand = "pm disable "+packageNameTodisable;
					launchCommand(strCommand, "",-1);
				}
					return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Enables again the home applications disabled by enableKioskMode.
	 * @return true
	 */
	static public boolean disableKioskMode(Context context) {
		try {
			// Re-enables every package saved by the last successful enableKioskMode, without
			// waiting for pm. The saved list is not cleared, and the method returns true even when
			// reading it throws.
			Iterator iterator = new PrefsStore(context).getStringList("homePackageNames").iterator();
			while (iterator.hasNext()) {
				String strCommand = "pm enable "+iterator.next();
				launchCommand(strCommand, "",-1);
			}
			return true;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return true;
	}

}
