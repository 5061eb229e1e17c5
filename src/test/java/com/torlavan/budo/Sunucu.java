package com.torlavan.budo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import stub.StubServer;

/** The server stand-in, started once per test JVM on 127.0.0.1, and the app's addresses pointed at it. */
public class Sunucu {

	/**
	 * A static initializer runs once per JVM, and every test class reads this field first.
	 */
	public static final StubServer server = baslat();

	private static StubServer baslat() {
		// Port 0 lets the OS pick a free port; getPort gives the one actually bound.
		StubServer s = new StubServer(0);
		s.start();
		String base = "http://127.0.0.1:" + s.getPort();
		// The app's service addresses are taken from these properties.
		System.setProperty("budo.SoapAddress", base + "/mobil.asmx");
		System.setProperty("budo.HttpTransportURL", base + "/ulasimmobilservis.asmx");
		System.setProperty("budo.NotificationAddress", base + "/notification/Notification.asmx");
		System.setProperty("budo.Payment_Endpoint", base + "/Home/FerrySuccess3D");
		return s;
	}

	/** Runs the main looper until the condition holds (AsyncTasks work on real threads), for at most 15 s. */
	public static void bekle(Callable<Boolean> kosul) throws Exception {
		long son = System.currentTimeMillis() + 15000;
		while (true) {
			// Idle on every pass so results posted from worker threads run on the main looper.
			shadowOf(Looper.getMainLooper()).idle();
			if (kosul.call())
				return;
			if (System.currentTimeMillis() > son)
				throw new AssertionError("beklenen durum gelmedi");
			// A short sleep gives the worker threads time between checks.
			Thread.sleep(20);
		}
	}
}
