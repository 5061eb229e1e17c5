/*
 * Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm), which no reachable
 * registry serves, and for Google's push service: register() makes the registration id itself and
 * delivers it to the app's GCMIntentService. Only the members the app calls are here.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps the registration id and the registered-on-server flag in SharedPreferences.
 */
public final class GCMRegistrar {

	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private GCMRegistrar() {
	}

	/**
	 * As the push service would, answers with a new registration id, delivered to the app's
	 * GCMIntentService; the id is stored when that service handles it.
	 */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra("registration_id", UUID.randomUUID().toString());
		context.startService(intent);
	}

	/** "" when the device is not registered. */
	public static String getRegistrationId(Context context) {
		// Unlike the GCM library, which returns "" after the app is updated, this returns the
		// stored id whatever the app version.
		return getPreferences(context).getString("regId", "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		getPreferences(context).edit().putString("regId", registrationId).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean("onServer", false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean("onServer", flag).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
