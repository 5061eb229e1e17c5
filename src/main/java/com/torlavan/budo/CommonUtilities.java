package com.torlavan.budo;

import android.content.Context;
import android.content.Intent;

import com.torlavan.budo.tools.RegisterDevice;

public final class CommonUtilities {

	/**
	 * Broadcasts RegisterDevice.intentName with the pushed message and its type in the extras
	 * "message" and "type".
	 */
	static void displayMessage(Context context, String message, String type) {
		Intent intent = new Intent(RegisterDevice.intentName);
		intent.putExtra("message", message);
		intent.putExtra("type", type);
		// A plain broadcast: every receiver registered for this action gets it, and it is dropped
		// when none is registered.
		context.sendBroadcast(intent);
	}
}
