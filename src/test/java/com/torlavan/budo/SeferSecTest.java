/*
 * Drives the voyage-time screen that a search opens, and then the passenger screen that follows
 * it. Each test first runs SeferAraTest.ara against the local server that Sunucu starts. It builds
 * SeferSecActivity from the intent the search started, picks times from list dialogs, and checks
 * the total, the chosen ids and the refusal messages. The passenger screen's mode follows
 * Sunucu.server.tcRequestStatus at the moment of the request click. Each test that changes this
 * shared flag puts it back to false in a finally block.
 */
package com.torlavan.budo;

import static com.torlavan.budo.SeferAraTest.ara;
import static com.torlavan.budo.SeferAraTest.dialog;
import static com.torlavan.budo.SeferAraTest.mesaj;
import static com.torlavan.budo.SeferAraTest.sec;
import static com.torlavan.budo.SeferAraTest.sonraki;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torlavan.budo.tools.Constants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 3: voyage time selection, then the passenger screen in identity-check mode and in manual mode. */
@RunWith(RobolectricTestRunner.class)
public class SeferSecTest {

	/**
	 * Touching the port runs Sunucu's static initialiser. The server is then up and the app's
	 * addresses point at it before any activity is built.
	 */
	@BeforeClass
	public static void sunucu() {
		Sunucu.server.getPort();
	}

	/**
	 * Waits for the search screen to start its next screen, then builds the time screen from that
	 * intent. sonraki fails after 15 s if the search never started one.
	 */
	static SeferSecActivity secEkrani(SeferAraActivity a) throws Exception {
		return Robolectric.buildActivity(SeferSecActivity.class, sonraki(a)).setup().get();
	}

	/** The passenger screen for tomorrow's 07:30 Mudanya -> Eminönü, with or without the identity check. */
	static YolcuBilgileriActivity yolcuEkrani(int tam, int indirimli, int ucretsiz, boolean tcKontrol) throws Exception {
		// One-way search for tomorrow. With ucretsiz above tam + indirimli, for example 1, 1, 3
		// where 3 > 2, ara also closes the free-children notice.
		SeferSecActivity s = secEkrani(ara(tam, indirimli, ucretsiz, 1, -1));
		sec(s.findViewById(R.id.btnGidisTime), 0);
		// Inverted on purpose: tcKontrol true leaves the flag false, which gives the
		// identity-check screen.
		Sunucu.server.tcRequestStatus = !tcKontrol;
		Intent i;
		// The finally block resets the server-wide flag even when the click or the wait fails.
		// Later tests in the same JVM then still see the identity check on.
		try {
			s.findViewById(R.id.btnRequest).performClick();
			i = sonraki(s);
		} finally {
			Sunucu.server.tcRequestStatus = false;
		}
		// The passenger screen reads its mode from the isWorking extra in this intent.
		return Robolectric.buildActivity(YolcuBilgileriActivity.class, i).setup().get();
	}

	@Test
	public void timesThenPassengerScreenInBothModes() throws Exception {
		// One full-fare passenger, outbound in one day and return in two, so both time buttons
		// take part.
		SeferSecActivity s = secEkrani(ara(1, 0, 0, 1, 2));
		sec(s.findViewById(R.id.btnGidisTime), 1);
		// In a round trip the total stays blank until the return time is also picked.
		assertEquals("", ((TextView) s.findViewById(R.id.txtTotalAmount)).getText().toString());
		sec(s.findViewById(R.id.btnDonusTime), 0);
		assertEquals("10:00", ((Button) s.findViewById(R.id.btnDonusTime)).getText().toString());
		// String.format uses the default locale, the same as the screen, so the decimal separator
		// matches.
		assertEquals(String.format("%.2f", 120.0) + " TL", ((TextView) s.findViewById(R.id.txtTotalAmount)).getText().toString());
		// picking the return again replaces its fare
		sec(s.findViewById(R.id.btnDonusTime), 0);
		// A second pick of the same return leaves the total at 120.00 instead of adding that fare
		// again.
		assertEquals(String.format("%.2f", 120.0) + " TL", ((TextView) s.findViewById(R.id.txtTotalAmount)).getText().toString());
		// closing the outbound list keeps the total, and picking the outbound again keeps the return fare in it
		dialog(s.findViewById(R.id.btnGidisTime)::performClick).cancel();
		// Runs the main-looper work queued by the cancel before the static total is read.
		shadowOf(Looper.getMainLooper()).idle();
		// A delta of 0 requires the exact value.
		assertEquals(120.0, SeferSecActivity.totalAmount, 0);
		sec(s.findViewById(R.id.btnGidisTime), 1);
		assertEquals(String.format("%.2f", 120.0) + " TL", ((TextView) s.findViewById(R.id.txtTotalAmount)).getText().toString());
		// The ids kept in SeferSecActivity's static fields match the items picked: outbound item 1
		// and return item 0.
		assertEquals(SeferAraActivity.gidisSeferList.get(1).getId(), SeferSecActivity.gidisSeferId);
		assertEquals(SeferAraActivity.donusSeferList.get(0).getId(), SeferSecActivity.donusSeferId);

		// The identity service is up: the passenger screen checks TC numbers and hides birth date and gender
		s.findViewById(R.id.btnRequest).performClick();
		Intent i = sonraki(s);
		// The default of false makes this fail if the extra is missing.
		assertTrue(i.getBooleanExtra("isWorking", false));
		YolcuBilgileriActivity y = Robolectric.buildActivity(YolcuBilgileriActivity.class, i).setup().get();
		// "Kontrol Et" on the button and a hidden birth date mark identity-check mode.
		assertEquals("Kontrol Et", ((Button) y.findViewById(R.id.btnRequest)).getText().toString());
		assertEquals(View.GONE, y.findViewById(R.id.btnPassengerBirthdate).getVisibility());

		// The server turns the check off: manual entry
		Sunucu.server.tcRequestStatus = true;
		try {
			// A second request from the same time screen, this time with the server reporting the
			// check as off.
			s.findViewById(R.id.btnRequest).performClick();
			i = sonraki(s);
		} finally {
			Sunucu.server.tcRequestStatus = false;
		}
		// The default of true makes this fail if the extra is missing.
		assertFalse(i.getBooleanExtra("isWorking", true));
		y = Robolectric.buildActivity(YolcuBilgileriActivity.class, i).setup().get();
		assertEquals("Devam", ((Button) y.findViewById(R.id.btnRequest)).getText().toString());
		assertEquals(View.VISIBLE, y.findViewById(R.id.btnPassengerBirthdate).getVisibility());
	}

	@Test
	public void missingOrEarlierReturnTimeIsRefused() throws Exception {
		// Outbound and return on the same day, so a return time can fall before the outbound time.
		SeferSecActivity s = secEkrani(ara(1, 0, 0, 1, 1));
		View devam = s.findViewById(R.id.btnRequest);
		assertEquals(Constants.SeferAra.SelectStartVoyageError, mesaj(devam));
		sec(s.findViewById(R.id.btnGidisTime), 1);
		assertEquals(Constants.SeferAra.SelectReturnVoyageError, mesaj(devam));
		sec(s.findViewById(R.id.btnDonusTime), 0);
		// Return item 0 against outbound item 1 on the same day is refused with
		// InvalidReturnVoyageError.
		assertEquals(Constants.SeferAra.InvalidReturnVoyageError, mesaj(devam));
	}
}
