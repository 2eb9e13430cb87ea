/*
 * Decodes incoming binder transactions for the addon interface and turns each one into a call on
 * the abstract IAddonService methods that RemoteServiceImpl supplies. Every numbered case checks
 * the interface descriptor, reads the arguments in a fixed order, invokes the method, then writes
 * a no-exception marker followed by the result. The transaction numbers and argument order form
 * the wire contract, so a caller must use the same codes and write its parcel in the same
 * sequence.
 */
package com.almevel.addon;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class RemoteServiceStub extends Binder implements IAddonService {

	public RemoteServiceStub() {
		// Registering the descriptor lets queryLocalInterface hand this object straight back to
		// callers in the same process instead of going through a parcel.
		attachInterface(this, "com.almevel.addon.IRemoteService");
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		// The cases are not in numeric order; dispatch depends only on the code value, not on a
		// case's position in the switch.
		switch (code) {
		case INTERFACE_TRANSACTION:
			// Answers the standard descriptor query that clients use to check which interface they
			// are bound to.
			reply.writeString("com.almevel.addon.IRemoteService");
		return true;
		case 11:
			// enforceInterface throws SecurityException if the parcel was written for a different
			// descriptor, so no method runs on a mismatched call.
			data.enforceInterface("com.almevel.addon.IRemoteService");
		    boolean _result_disableKioskMode = disableKioskMode();
		    reply.writeNoException();
			// Booleans travel as an int, 1 for true and 0 for false, which matches how incoming
			// flags are read as readInt() != 0.
			reply.writeInt(_result_disableKioskMode ? 1 : 0);
		return true;
		case 19:
			data.enforceInterface("com.almevel.addon.IRemoteService");
			boolean _result_setKioskPackage = setKioskPackage(data.readString());
		    reply.writeNoException();
			reply.writeInt(_result_setKioskPackage ? 1 : 0);
		return true;
		case 18:
			data.enforceInterface("com.almevel.addon.IRemoteService");
			String _result_getAppString = getAppString(data.readString());
			reply.writeNoException();
			reply.writeString(_result_getAppString);
		return true;
		case 4:
			data.enforceInterface("com.almevel.addon.IRemoteService");
			String _result_getManufacturer = getManufacturer();
			reply.writeNoException();
			reply.writeString(_result_getManufacturer);
		return true;
		case 3:
			data.enforceInterface("com.almevel.addon.IRemoteService");
		    String _result_getStatus = getStatus();
		    reply.writeNoException();
			reply.writeString(_result_getStatus);
		return true;
		case 8:
			data.enforceInterface("com.almevel.addon.IRemoteService");
			boolean _result_isAdminActive = isAdminActive();
			reply.writeNoException();
			reply.writeInt(_result_isAdminActive ? 1 : 0);
		return true;
		case 9:
			data.enforceInterface("com.almevel.addon.IRemoteService");
			boolean _result_installApplication = installApplication(data.readString());
			reply.writeNoException();
			reply.writeInt(_result_installApplication ? 1 : 0);
		return true;
		case 7:
			data.enforceInterface("com.almevel.addon.IRemoteService");
			boolean _result_isSystemSigned = isSystemSigned();
			reply.writeNoException();
			reply.writeInt(_result_isSystemSigned ? 1 : 0);
		return true;
		case 20:
			data.enforceInterface("com.almevel.addon.IRemoteService");
			boolean _result_isLogEnabled = isLogEnabled();
		    reply.writeNoException();
			reply.writeInt(_result_isLogEnabled ? 1 : 0);
		return true;
		case 12:
			data.enforceInterface("com.almevel.addon.IRemoteService");
			boolean _result_isKioskMode = isKioskMode();
			reply.writeNoException();
			reply.writeInt(_result_isKioskMode ? 1 : 0);
		return true;
		case 1:
			data.enforceInterface("com.almevel.addon.IRemoteService");
			logStart();
		    reply.writeNoException();
		return true;
		case 2:
			data.enforceInterface("com.almevel.addon.IRemoteService");
			logMessage(data.readString());
			reply.writeNoException();
		return true;
		case 6:
			data.enforceInterface("com.almevel.addon.IRemoteService");
			boolean _result_reboot = reboot();
			reply.writeNoException();
			reply.writeInt(_result_reboot ? 1 : 0);
		return true;
		case 13:
			data.enforceInterface("com.almevel.addon.IRemoteService");
			// Any non-zero int enables, so a caller writing 2 is read as true.
			boolean _result_setMobileDataEnabled = setMobileDataEnabled(data.readInt() != 0);
			reply.writeNoException();
			reply.writeInt(_result_setMobileDataEnabled ? 1 : 0);
		return true;
		case 14:
			data.enforceInterface("com.almevel.addon.IRemoteService");
			setDebugMode(data.readInt() != 0);
			reply.writeNoException();
		return true;
		case 15:
			data.enforceInterface("com.almevel.addon.IRemoteService");
			boolean _result_setUnknownSources = setUnknownSources(data.readInt() != 0);
			reply.writeNoException();
			reply.writeInt(_result_setUnknownSources ? 1 : 0);
		return true;
		case 16:
			data.enforceInterface("com.almevel.addon.IRemoteService");
			boolean _result_setTimeZone = setTimeZone(data.readString());
			reply.writeNoException();
			reply.writeInt(_result_setTimeZone ? 1 : 0);
		return true;
		case 10:
			data.enforceInterface("com.almevel.addon.IRemoteService");
			// Arguments must arrive int first, then string; swapping them would misread both.
			boolean _result_synchroDate = synchroDate(data.readInt(), data.readString());
			reply.writeNoException();
			reply.writeInt(_result_synchroDate ? 1 : 0);
		return true;
		case 5:
			data.enforceInterface("com.almevel.addon.IRemoteService");
			boolean _result_uninstallApplication = uninstallApplication(data.readString());
			reply.writeNoException();
			reply.writeInt(_result_uninstallApplication ? 1 : 0);
		return true;
		case 17:
			data.enforceInterface("com.almevel.addon.IRemoteService");
			// Reads two strings and then a long, in that order; the resulting list is written back
			// with writeStringList.
			List _result_launchCommand = launchCommand(data.readString(), data.readString(), data.readLong());
			reply.writeNoException();
			reply.writeStringList(_result_launchCommand);
		return true;
		}
		// Unknown codes fall through to Binder's default handling, which serves the platform's
		// built-in transactions and returns false for any other code.
		return super.onTransact(code, data, reply, flags);
	}

}
