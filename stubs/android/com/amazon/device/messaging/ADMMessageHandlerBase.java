// Stand-in for Amazon Device Messaging (ADM), which can't be had here: a local service that
// hands out made-up registration ids and delivers them with the same broadcasts as ADM; no
// message ever arrives from a server.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

/**
 * Turns the ADM broadcasts handed over by an {@link ADMMessageReceiver} into
 * calls of the four callbacks, on the service's worker thread.
 */
public abstract class ADMMessageHandlerBase extends IntentService {

	public ADMMessageHandlerBase(String className) {
		super(className);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ADM.INTENT_ACTION_REGISTRATION.equals(action)) {
			final String error = intent.getStringExtra(ADM.EXTRA_ERROR);
			final String unregistered = intent.getStringExtra(ADM.EXTRA_UNREGISTERED);
			if (error != null) {
				onRegistrationError(error);
			} else if (unregistered != null) {
				onUnregistered(unregistered);
			} else {
				onRegistered(intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID));
			}
		} else if (ADM.INTENT_ACTION_RECEIVE.equals(action)) {
			onMessage(intent);
		}
	}

	protected abstract void onMessage(Intent intent);

	protected abstract void onRegistrationError(String errorId);

	protected abstract void onRegistered(String registrationId);

	protected abstract void onUnregistered(String registrationId);
}
