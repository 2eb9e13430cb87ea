/*
 * Drives the add-on the way a client app does: it installs signed client packages in the shadow
 * package manager, binds RemoteService, and sends each call as a raw binder transaction with its
 * numeric code. Every test depends on the setup in bind(), which sets the calling uid and clears
 * the pm log; assertPmCalled then reads that log to see which pm commands ran. stopLogging turns
 * debug logging off after each test, so the log file state never carries over. Each test checks an
 * effect of one code, such as a setting, a toast, a file or a reboot count.
 */
package com.almevel.addon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.almevel.util.ResourceStrings;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Calls the add-on as a client app does: binds RemoteService and transacts through its binder. */
@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {

	/**
	 * Interface token written at the start of every transaction; the binder checks it before
	 * dispatching the call.
	 */
	private static final String DESCRIPTOR = "com.almevel.addon.IRemoteService";
	private static final int CLIENT_UID = 10100;
	private static final int STRANGER_UID = 10200;
	/**
	 * The client uid is signed with this key and the stranger uid is not, which is what separates
	 * authorised callers from refused ones.
	 */
	private static final Signature ADDON_KEY = new Signature("0a0b0c");

	/**
	 * Paths come from the environment: PM_LOG collects one line per pm command run, and
	 * PM_PACKAGES lists the packages that pm treats as installed.
	 */
	private final File pmLog = new File(System.getenv("PM_LOG"));
	private final File pmPackages = new File(System.getenv("PM_PACKAGES"));
	private Context context;
	private ShadowPackageManager packages;
	private IBinder binder;

	@Before
	public void bind() {
		context = RuntimeEnvironment.getApplication();
		packages = shadowOf(context.getPackageManager());
		// The add-on's own package is given ADDON_KEY so that checkSignatures reports a match for
		// com.client.app.
		packages.getInternalMutablePackageInfo(context.getPackageName()).signatures = new Signature[] {ADDON_KEY};
		installPackage("com.client.app", CLIENT_UID, ADDON_KEY);
		installPackage("com.stranger.app", STRANGER_UID, new Signature("0d0e0f"));
		// Every transaction made from now on is seen as coming from the authorised client unless a
		// test changes the uid.
		ShadowBinder.setCallingUid(CLIENT_UID);
		binder = Robolectric.buildService(RemoteService.class).create().get().onBind(new Intent());
		// Cleared before each test, so lines logged by earlier tests cannot satisfy
		// assertPmCalled.
		pmLog.delete();
	}

	@After
	public void stopLogging() {
		AddonLog.initLogging(context, false);
	}

	private void installPackage(String name, int uid, Signature key) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.signatures = new Signature[] {key};
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.uid = uid;
		packages.installPackage(info);
		// Maps the uid back to the package, which is the lookup the signature check makes through
		// getPackagesForUid.
		packages.setPackagesForUid(uid, name);
	}

	/** Transacts a call with its arguments; returns the reply, positioned after the exception header. */
	private Parcel call(int code, Object... args) throws Exception {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		for (Object arg : args) {
			// Encoding follows the AIDL wire format: a Boolean goes out as int 1 or 0 and a Long
			// as a long. Any other type is cast to Integer and fails if it is not one.
			if (arg instanceof String) data.writeString((String) arg);
			else if (arg instanceof Boolean) data.writeInt((Boolean) arg ? 1 : 0);
			else if (arg instanceof Long) data.writeLong((Long) arg);
			else data.writeInt((Integer) arg);
		}
		// The position is rewound so that the binder reads the token and arguments from the start.
		data.setDataPosition(0);
		assertTrue(binder.transact(code, data, reply, 0));
		reply.setDataPosition(0);
		// readException throws if the service wrote an exception, so a failing call shows up as an
		// exception and not as a misread value.
		reply.readException();
		return reply;
	}

	private boolean callBoolean(int code, Object... args) throws Exception {
		return call(code, args).readInt() != 0;
	}

	private static String read(File file) throws Exception {
		return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
	}

	/** Waits for a line that the pm stand-in records, from a process that the add-on may not wait for. */
	private void assertPmCalled(String line) throws Exception {
		// Polls up to 100 times at 50 ms, about 5 seconds in all. The trailing newline makes sure
		// only a whole line matches, so "install -r /a" does not match "install -r /a.apk".
		for (int i = 0; i < 100 && !read(pmLog).contains(line + "\n"); i++) Thread.sleep(50);
		assertTrue(read(pmLog), read(pmLog).contains(line + "\n"));
	}

	private File logFile() {
		// Place where the add-on writes its debug log when debug mode is on.
		return new File(context.getApplicationInfo().dataDir, "tmp/java_addon_1.txt");
	}

	private void activateAdmin() {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Several calls check the device admin state, so this marks the add-on's receiver as an
		// active admin.
		shadowOf(dpm).setActiveAdmin(new ComponentName(context, AddonDeviceAdminReceiver.class));
	}

	@Test
	public void authorisedCallerGetsTheStatus() throws Exception {
		// Code 3 returns the status string.
		assertEquals("Almevel Addon", call(3).readString());
	}

	@Test
	public void callerSignedOtherwiseIsRefusedWithToast() throws Exception {
		ShadowBinder.setCallingUid(STRANGER_UID);
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		// A refused caller gets false from transact itself, not an exception in the reply.
		assertFalse(binder.transact(3, data, Parcel.obtain(), 0));
		// Runs the toast that ApkUtils.isAuthorized posted to the main looper; without this no
		// toast would have been shown yet.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(ResourceStrings.addon_connection_not_authorised), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logsToFileWhenDebugModeIsOn() throws Exception {
		// Code 20 reports debug mode and code 14 sets it. After debug mode is on, the first code 1
		// call is followed by code 2, which logs the text at INFO level.
		assertFalse(callBoolean(20));
		call(14, true);
		assertTrue(callBoolean(20));
		call(1);
		call(2, "hello from the client");
		assertTrue(read(logFile()), read(logFile()).matches("(?s).* INFO .*hello from the client\n"));
		// After a second code 1 call the log file is expected to be gone, and once debug mode is
		// off, code 2 must not create it again.
		call(1);
		assertFalse(logFile().exists());
		call(14, false);
		assertFalse(callBoolean(20));
		call(2, "not written");
		assertFalse(logFile().exists());
	}

	@Test
	public void kioskPackageBecomesHomeAndOtherHomesAreDisabledThenEnabled() throws Exception {
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName kiosk = new ComponentName("com.almevel.kiosk", "com.almevel.mckiosk.McKioskActivity");
		ComponentName launcher = new ComponentName("com.other.launcher", "com.other.launcher.Home");
		for (ComponentName activity : Arrays.asList(kiosk, launcher)) {
			packages.addActivityIfNotPresent(activity);
			packages.addIntentFilterForActivity(activity, home);
		}
		// The admin has to be active before code 19 is called.
		activateAdmin();

		// Code 19 makes the kiosk package the home activity and disables every other home activity
		// through pm. Code 12 and code 11 both return true, and after them the other launcher is
		// enabled again.
		assertTrue(callBoolean(19, "com.almevel.kiosk"));
		assertPmCalled("disable com.other.launcher");
		assertTrue(callBoolean(12));
		assertTrue(callBoolean(11));
		assertPmCalled("enable com.other.launcher");
	}

	@Test
	public void adminCheckFollowsTheDeviceAdminState() throws Exception {
		assertFalse(callBoolean(8));
		activateAdmin();
		assertTrue(callBoolean(8));
	}

	@Test
	public void manufacturerShownWhenSignedWithThePlatformKey() throws Exception {
		// Code 4 returns an empty string until a package named android with uid 1000 is signed
		// with the add-on's key. It then returns the manufacturer in parentheses.
		assertEquals("", call(4).readString());
		installPackage("android", 1000, ADDON_KEY);
		assertEquals(" (" + Build.MANUFACTURER + ")", call(4).readString());
	}

	@Test
	public void runsWithTheSystemSharedUserId() throws Exception {
		assertTrue(callBoolean(7));
	}

	@Test
	public void rebootIsRequested() throws Exception {
		assertTrue(callBoolean(6));
		// Code 6 counts as a success only if the PowerManager was asked to reboot exactly once.
		assertEquals(1, shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).getTimesRebooted());
	}

	@Test
	public void timeZoneIsSet() throws Exception {
		TimeZone before = TimeZone.getDefault();
		try {
			assertTrue(callBoolean(16, "Asia/Tokyo"));
			assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
			assertEquals(0, Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE));
		} finally {
			// The JVM default time zone is shared by every test in the run, so it is put back even
			// when an assertion fails.
			TimeZone.setDefault(before);
		}
	}

	@Test
	public void dateIsSetFromItsTextAndRefusedWhenUnparseable() throws Exception {
		call(14, true);
		call(1);
		// Code 10 takes an int and the date text in the form dd/MM/yyyy HH:mm:ss. For the input
		// 25/12/2030 the expected log line shows month 11. Automatic time must end up off.
		assertTrue(callBoolean(10, 1, "25/12/2030 10:20:30"));
		assertTrue(read(logFile()), read(logFile()).contains("AFTER  calendar[25/11/2030 10:20:30]"));
		assertEquals(0, Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME));
		// Text in any other form is refused with false, and a ParseException is logged at ERROR.
		assertFalse(callBoolean(10, 1, "2030-12-25"));
		assertTrue(read(logFile()), read(logFile()).contains(" ERROR Addon.java::synchroDate ParseException"));
	}

	@Test
	public void mobileDataIsSwitched() throws Exception {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Code 13 switches mobile data, and the TelephonyManager state has to follow each call.
		assertTrue(callBoolean(13, true));
		assertTrue(telephony.isDataEnabled());
		assertTrue(callBoolean(13, false));
		assertFalse(telephony.isDataEnabled());
	}

	@Test
	public void unknownSourcesAreAllowedAndForbidden() throws Exception {
		// Code 15 writes INSTALL_NON_MARKET_APPS as 1 or 0.
		assertTrue(callBoolean(15, true));
		assertEquals(1, Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS));
		assertTrue(callBoolean(15, false));
		assertEquals(0, Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS));
	}

	@Test
	public void anotherAppIsInstalledWithPm() throws Exception {
		// The space in the temp file name checks that the path reaches pm as a single argument. A
		// path with no file behind it returns false.
		String apk = Files.createTempFile("other app", ".apk").toString();
		assertTrue(callBoolean(9, apk));
		assertPmCalled("install -r " + apk);
		assertFalse(callBoolean(9, "/sdcard/missing.apk"));
	}

	@Test
	public void theAddonItselfIsInstalledInTheBackground() throws Exception {
		String ownApk = new File("target/addon-resources.apk").getAbsolutePath();
		// Installing the add-on's own apk goes through the background InstallTask, so the pm line
		// may appear only after the call has returned; assertPmCalled waits for it.
		assertTrue(callBoolean(9, ownApk));
		assertPmCalled("install -r " + ownApk);
	}

	@Test
	public void uninstallRunsPmBelowApi23Only() throws Exception {
		// At the current SDK level code 5 returns false and runs no pm, as the final log proves by
		// holding only the two uninstall lines.
		assertFalse(callBoolean(5, "com.other.app"));
		// Listing the package in PM_PACKAGES makes its uninstall succeed. com.not.installed is
		// absent from the list, so it fails even though pm still runs.
		Files.write(pmPackages.toPath(), "com.other.app\n".getBytes());
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
		try {
			assertTrue(callBoolean(5, "com.other.app"));
			assertFalse(callBoolean(5, "com.not.installed"));
		} finally {
			// SDK_INT is a static field shared across tests, so it is restored whatever happens.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertEquals("uninstall com.other.app\nuninstall com.not.installed\n", read(pmLog));
	}

	@Test
	public void commandRunsInItsFolderWithItsExitStatus() throws Exception {
		File folder = Files.createTempDirectory("addon").toFile();
		// Code 17 takes the command, its working folder and a long. The reply list ends with the
		// exit status, 3 here, and the file touched in the folder proves the working directory was
		// used.
		assertEquals(Arrays.asList("1", "3"), call(17, "touch here; exit 3", folder.getPath(), 0L).createStringArrayList());
		assertTrue(new File(folder, "here").exists());
	}

	@Test
	public void appStringIsReadByName() throws Exception {
		assertEquals(context.getString(context.getResources().getIdentifier("addon_device_admin_add_explanation", "string", context.getPackageName())),
				call(18, "addon_device_admin_add_explanation").readString());
		// Code 18 looks up an app string by resource name and returns null for a name that does
		// not exist.
		assertNull(call(18, "no_such_string").readString());
	}

	@Test
	public void adminActivityAsksForDeviceAdminAndKeepsTheAnswer() {
		ActivityController<AddonDeviceAdminActivity> controller = Robolectric.buildActivity(AddonDeviceAdminActivity.class).create().start().resume();
		Activity activity = controller.get();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
		assertEquals(new ComponentName(context, AddonDeviceAdminReceiver.class), request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertEquals(context.getString(context.getResources().getIdentifier("addon_device_admin_add_explanation", "string", context.getPackageName())),
				request.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
		// adminResult is static, so it is reset here to prove that neither pause nor stop changes
		// it. RESULT_OK then sets it to 1.
		AddonDeviceAdminActivity.adminResult = 0;
		controller.pause().stop(); // the consent screen covers it while the user answers
		assertEquals(0, AddonDeviceAdminActivity.adminResult);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals(1, AddonDeviceAdminActivity.adminResult);

		activity = Robolectric.buildActivity(AddonDeviceAdminActivity.class).create().get();
		// A second activity that is cancelled sets adminResult to 2.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(2, AddonDeviceAdminActivity.adminResult);
	}
}
