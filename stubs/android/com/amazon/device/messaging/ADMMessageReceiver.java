// Stand-in for Amazon Device Messaging (ADM), which can't be had here: a local service that
// hands out made-up registration ids and delivers them with the same broadcasts as ADM; no
// message ever arrives from a server.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands every ADM broadcast it receives on to the given
 * {@link ADMMessageHandlerBase} service.
 */
public class ADMMessageReceiver extends BroadcastReceiver {
	private final Class<?> serviceClass;

	public ADMMessageReceiver(Class<?> serviceClass) {
		this.serviceClass = serviceClass;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClass(context, serviceClass));
	}
}
