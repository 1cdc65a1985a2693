// Stand-in for Amazon Device Messaging (ADM), which can't be had here: a local service that
// hands out made-up registration ids and delivers them with the same broadcasts as ADM; no
// message ever arrives from a server.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {
	/** Broadcast action carrying a registration result. */
	public static final String INTENT_ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
	/** Broadcast action carrying a message; its data are String extras. */
	public static final String INTENT_ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
	/** Extra of a REGISTRATION broadcast: the new registration id. */
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	/** Extra of a REGISTRATION broadcast: the error that stopped registration. */
	public static final String EXTRA_ERROR = "error";
	/** Extra of a REGISTRATION broadcast: the registration id that was dropped. */
	public static final String EXTRA_UNREGISTERED = "unregistered";

	private static final String PREFS_NAME = "com.amazon.device.messaging.standin";
	private static final String KEY_REGISTRATION_ID = "registrationId";

	private final Context context;

	public ADM(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context must not be null");
		}
		this.context = context;
	}

	/**
	 * @return true: the stand-in service is always present
	 */
	public boolean isSupported() {
		return true;
	}

	/**
	 * @return the registration id, or null until registered
	 */
	public String getRegistrationId() {
		return prefs().getString(KEY_REGISTRATION_ID, null);
	}

	/**
	 * Registers the app: stores a new registration id and announces it with a
	 * REGISTRATION broadcast to the app's own package.
	 */
	public void startRegister() {
		final String registrationId = "amzn1.adm-registration." + UUID.randomUUID().toString();
		prefs().edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
		final Intent intent = new Intent(INTENT_ACTION_REGISTRATION);
		intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
