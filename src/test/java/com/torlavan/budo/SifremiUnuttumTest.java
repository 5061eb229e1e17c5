/*
 * Checks the forgot-password screen against the local server, reading each alert through
 * YeniUyelikTest's mesaj and tikla. A blank address gets EnterUsernameError. An unknown address
 * gets the server's not-found alert and the screen stays open after OK. A known address with
 * spaces around it gets the reset-mail alert, and OK finishes the activity.
 */
package com.torlavan.budo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.torlavan.budo.YeniUyelikTest.mesaj;
import static com.torlavan.budo.YeniUyelikTest.tikla;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torlavan.budo.tools.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 16: forgot password, with an empty, an unknown and a known e-mail. */
@RunWith(RobolectricTestRunner.class)
public class SifremiUnuttumTest {

	@Test
	public void unknownEmailIsReportedKnownOneGetsTheMailAndClosesTheScreen() throws Exception {
		Sunucu.server.getPort();
		SifremiUnuttumActivity a = Robolectric.buildActivity(SifremiUnuttumActivity.class).setup().get();
		EditText eposta = (EditText) a.findViewById(R.id.edtEmail);

		eposta.setText("   ");
		a.findViewById(R.id.btnSend).performClick();
		assertEquals(Constants.KullaniciGiris.EnterUsernameError, mesaj());

		eposta.setText("kimse@example.com");
		a.findViewById(R.id.btnSend).performClick();
		// The reply comes from background work. mesaj returns null until an alert is showing, so
		// bekle keeps polling.
		Sunucu.bekle(() -> "Mail adres bulunamadı".equals(mesaj()));
		tikla(DialogInterface.BUTTON_POSITIVE);
		assertFalse(a.isFinishing());

		// The spaces around the address still reach the known-address answer.
		eposta.setText(" ahmet@example.com ");
		a.findViewById(R.id.btnSend).performClick();
		Sunucu.bekle(() -> "Şifre sıfırlama mailiniz tarafınıza gönderilmiştir".equals(mesaj()));
		tikla(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

}
