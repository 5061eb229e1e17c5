/*
 * Robolectric test that runs the splash screen until it finishes and checks that it starts the
 * main menu. It then clicks each menu button, checks which activity was started, and builds that
 * activity. The expected arrays run in parallel by index. The membership entry expects the tickets
 * screen because no member is stored as signed in, which is the branch MainActivity takes then.
 */
package com.torlavan.budo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the splash opens the main menu, and each entry opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class AnaMenuTest {

	@Test
	@SuppressWarnings("unchecked")
	public void splashThenMainMenuOpensEachScreen() throws Exception {
		// Called only for its side effect of loading Sunucu.server before any screen is built; the
		// port value is unused.
		Sunucu.server.getPort();
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash screen opens the menu on its own, so the test polls until the splash is
		// finishing before reading the started intent.
		Sunucu.bekle(() -> splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		int[] buttons = { R.id.btnMainSeferAra, R.id.btnMainBiletlerim, R.id.btnMainUyelikBilgilerim, R.id.btnMainDuyurular,
				R.id.btnMainFiyatlar, R.id.btnMainHakkinda, R.id.btnMainUlasim, R.id.btnMainIstekSikayet, R.id.btnMainSifremiUnuttum };
		Class<?>[] screens = { SeferAraActivity.class, KullaniciBiletleriActivity.class, KullaniciBiletleriActivity.class,
				DuyuruActivity.class, FiyatlarActivity.class, HakkindaActivity.class, UlasimActivity.class,
				IstekSikayetActivity.class, SifremiUnuttumActivity.class };
		// Takes out of the queue the service start that the GCM registration request in
		// MainActivity.onCreate issues.
		shadowOf(main).getNextStartedService();
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// Each click should start one activity; reading it here pops it, so the next iteration
			// sees only the next start.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Building the started screen with its own intent catches crashes during setup; the
			// double cast only satisfies the generic parameter.
			assertNotNull(Robolectric.buildActivity((Class<android.app.Activity>) (Class<?>) screens[i], started).setup().get());
		}
	}
}
