/*
 * Holds the resource id of the not-authorised message that ToastRunnable shows.
 */
package com.almevel.util;

public final class ResourceStrings {
	public static final int addon_connection_not_authorised = 0x7f040000;
	
}
