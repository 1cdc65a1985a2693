package com.jalnotra.magMaker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.brabedex.adm.ADMSampleMD5ChecksumCalculator;
import com.brabedex.gcm.CommonUtilities;
import com.brabedex.log.LogHelper;
import com.brabedex.manager.PushNotificationManager;
import com.magmakeredition.cocinaaldia.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class is used to process an incoming ADM Message.
 * 
 * It verifies the MD5 checksum of the message, hands the message text on to
 * the push message processing and registers the ADM registration ID with the
 * magazine server.
 * 
 * Note: this must be an extended form of the ADMMessageHandlerBase class, which
 * in turn extends the Android Service class
 * 
 */

public class ADMMessageService extends ADMMessageHandlerBase {

	private static final String TAG = "ADMSampleMessenger";

	/**
	 * ADM Service Constructor. Receives the extending class name and passes it
	 * on to the ADMMessageHandlerBase
	 */
	public ADMMessageService() {
		super(ADMMessageService.class.getName());
	}

	/**
	 * ADM Service Constructor. Receives the extending class name and passes it
	 * on to the ADMMessageHandlerBase
	 * 
	 * @param className
	 */
	public ADMMessageService(final String className) {
		super(className);
	}

	/**
	 * This method is called when this messenger receives a new ADM message from
	 * the ADM server. It extracts the msgKey and timeKey from the message
	 * content, confirms the MD5 checksum, and logs an appropriate message.
	 * 
	 */
	@Override
	protected void onMessage(final Intent intent) {
		LogHelper.handleLog(Log.DEBUG, TAG, "onMessage()");

		// Get message and time stamp keys for JSON messages bundled with MD5
		// verification checksum
		final String msgKey = getString(R.string.json_data_msg_key);
		final String timeKey = getString(R.string.json_data_time_key);

		// retrieve the ADM message data
		final Bundle extras = intent.getExtras();

		// verify MD5 checksum
		verifyMD5Checksum(extras);

		// process message
		final String msg = extras.getString(msgKey);
		final String time = extras.getString(timeKey);
		if ((msg == null) || (time == null)) {
			Log.w(TAG,
					"SampleADMMessageHandler:onMessage"
							+ " Unable to extract message data."
							+ "Make sure that msgKey and timeKey values match data elements of your JSON message");
		}

		CommonUtilities.processPushMessage(this, msg);
	}

	/**
	 * Verify MD5 checksum. A mismatch is only logged.
	 * 
	 * @param extras
	 */
	private void verifyMD5Checksum(final Bundle extras) {
		// retrieve the consolidation key so we can exclude it from MD5
		// verification
		final String consolidationKey = getString(R.string.json_data_consolidation_key);

		// retrieve data for MD5 verification by iterating through all bundle
		// data
		final Set<String> extrasKeySet = extras.keySet();
		final Map<String, String> extrasHashMap = new HashMap<String, String>();
		for (String key : extrasKeySet) {
			// excluding the MD5 checksum itself
			// excluding consolidation key which is added by ADM only
			if (!key.equals("adm_message_md5")
					&& !key.equals(consolidationKey)) {
				extrasHashMap.put(key, extras.getString(key));
			}
		}

		// calculate MD5 locally
		final ADMSampleMD5ChecksumCalculator checksumCalculator = new ADMSampleMD5ChecksumCalculator();
		final String md5 = checksumCalculator.calculateChecksum(extrasHashMap);

		Log.i(TAG, "SampleADMMessageHandler:onMessage App md5: " + md5);
		final String admMd5 = extras.getString("adm_message_md5");
		Log.i(TAG, "SampleADMMessageHandler:onMessage ADM md5: " + admMd5);

		if (!admMd5.trim().equals(md5.trim())) {
			Log.w(TAG,
					"SampleADMMessageHandler:onMessage"
							+ " MD5 checksum verification failure. Message received with errors");
		}
	}

	/**
	 * This method is called when this messenger encounters a registration
	 * error. It logs an appropriate message.
	 */
	@Override
	protected void onRegistrationError(final String errorId) {
		Log.e(TAG, "SampleADMMessageHandler:onRegistrationError " + errorId);
	}

	/**
	 * This method is called when this messenger successfully registers with the
	 * ADM service. It then sends the ADM registration ID to the magazine
	 * server.
	 */
	@Override
	protected void onRegistered(final String registrationId) {
		Log.i(TAG, "SampleADMMessageHandler:onRegistered,registrationId:"
				+ registrationId);

		PushNotificationManager
				.registerPushRegistrationIdWithMagazineServer(registrationId);
	}
	
	/**
	 * This method is called when this messenger successfully unregisters with
	 * the ADM service.
	 */
	@Override
	protected void onUnregistered(final String registrationId) {
		Log.i(TAG, "SampleADMMessageHandler:onUnregistered");
	}

	/**
	 * This class is used to deliver the ADM messages to the
	 * ADMMessageService for processing.
	 * 
	 */
	public static class MessageAlertReceiver extends ADMMessageReceiver {
		/**
		 * Message Alert Receiver Contructor. Receives the extending class and
		 * passes it on to the ADMMessageReceiver.
		 */
		public MessageAlertReceiver() {
			super(ADMMessageService.class);
		}
	}
}
