/*
 * Robolectric tests for push messages. The first test takes the registration id from
 * MainActivity's registration request, hands that request to GCMIntentService, and checks that the
 * test server stores the device with the expected flags and that the app marks it registered. The
 * second test delivers a malformed message and a valid one, then checks that exactly one
 * notification is posted, that it opens DuyuruActivity, and that the message type is broadcast.
 * teslimEt feeds intents to the service, and cihaz finds a device record on the server by id.
 */
package com.torlavan.budo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.torlavan.budo.tools.RegisterDevice;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job 17: registration reaches the notification server; a message posts a notification that opens the announcements. */
@RunWith(RobolectricTestRunner.class)
public class BildirimTest {

	@Test
	public void registrationReachesNotificationServer() throws Exception {
		Sunucu.server.getPort();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The id is read from the started service intent, and the same intent is handed back to
		// the service as the registration reply.
		Intent kayit = shadowOf(main).getNextStartedService();
		final String regId = kayit.getStringExtra("registration_id");
		teslimEt(kayit);
		// The server record appears only after the service's worker thread has posted it, so the
		// test polls before reading fields.
		Sunucu.bekle(() -> cihaz(regId) != null);
		Map<String, String> cihaz = cihaz(regId);
		assertEquals(RegisterDevice.firmaId, cihaz.get("firmaId"));
		assertEquals("1", cihaz.get("duyuruNotification"));
		assertEquals("1", cihaz.get("etkinlikNotification"));
		// Every flag arrives as text, so they are compared with the string "1", not with numbers.
		assertEquals("1", cihaz.get("cihazType"));
		assertEquals(regId, GCMRegistrar.getRegistrationId(main));
		assertTrue(GCMRegistrar.isRegisteredOnServer(main));
	}

	@Test
	public void messagePostsNotificationOpeningAnnouncements() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		ShadowNotificationManager bildirimler = shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE));
		// The malformed payload goes first and must post nothing, so both the single notification
		// and the first broadcast come from the valid message.
		teslimEt(mesaj("bozuk"), mesaj("{\"alert\":\"Ek sefer\",\"type\":\"x\"}"));
		Sunucu.bekle(() -> bildirimler.size() > 0);
		assertEquals(1, bildirimler.size());
		Notification n = bildirimler.getAllNotifications().get(0);
		assertEquals("Ek sefer", shadowOf(n).getContentText().toString());
		assertEquals(RegisterDevice.appName, shadowOf(n).getContentTitle().toString());
		Intent ac = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(DuyuruActivity.class.getName(), ac.getComponent().getClassName());
		// Same action and "type" extra as CommonUtilities.displayMessage sends; "x" is the type
		// from the valid payload.
		Intent yayin = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(RegisterDevice.intentName, yayin.getAction());
		assertEquals("x", yayin.getStringExtra("type"));
	}

	private static Intent mesaj(String json) {
		// Builds a GCM receive intent carrying the raw payload under the "data" extra.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data", json);
	}

	/** Hands the intents to GCMIntentService as Android would: create, then onStartCommand (its worker thread runs them in order). */
	private static void teslimEt(Intent... intents) {
		// The first intent is used only to build the service, and create does not process it;
		// every intent, the first included, goes through onStartCommand with start ids 1, 2 and so
		// on.
		GCMIntentService s = Robolectric.buildService(GCMIntentService.class, intents[0]).create().get();
		for (int i = 0; i < intents.length; i++)
			s.onStartCommand(intents[i], 0, i + 1);
	}

	private static Map<String, String> cihaz(String regId) {
		// Returns null until a record with that deviceId exists, which the wait in the first test
		// polls for.
		for (Map<String, String> d : Sunucu.server.devices)
			if (regId.equals(d.get("deviceId")))
				return d;
		return null;
	}
}
