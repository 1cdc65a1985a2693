// Stand-in for the Google Cloud Messaging client helper (GCMRegistrar), which can't be had here:
// it checks the device and manifest as the helper does and hands out made-up registration ids
// kept in SharedPreferences; nothing is sent to or received from a server.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFS_NAME = "com.google.android.gcm.standin";
	private static final String KEY_REGISTRATION_ID = "regId";
	private static final String INTERNET_PERMISSION = "android.permission.INTERNET";

	private GCMRegistrar() {
	}

	/**
	 * @throws UnsupportedOperationException
	 *             below API level 8
	 */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Push messages need API level 8, this device has " + Build.VERSION.SDK_INT);
		}
	}

	/**
	 * @throws IllegalStateException
	 *             unless the app's package asks for the INTERNET permission
	 */
	public static void checkManifest(Context context) {
		final String packageName = context.getPackageName();
		final PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("The package " + packageName + " is not installed", e);
		}
		if (info.requestedPermissions != null) {
			for (String permission : info.requestedPermissions) {
				if (INTERNET_PERMISSION.equals(permission)) {
					return;
				}
			}
		}
		throw new IllegalStateException("The manifest must ask for " + INTERNET_PERMISSION);
	}

	/**
	 * @return the registration id, or "" until registered
	 */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REGISTRATION_ID, "");
	}

	/**
	 * Registers the app for the given senders: a new registration id is made
	 * and stored.
	 */
	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("register needs a sender id");
		}
		final String registrationId = "gcm-" + UUID.randomUUID().toString();
		prefs(context).edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
