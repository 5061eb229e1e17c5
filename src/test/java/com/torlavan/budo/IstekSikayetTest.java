/*
 * Checks the request and complaint form: each press of send with a field missing shows that
 * field's alert and starts nothing. Once the title, category and message are filled, send starts a
 * chooser that wraps a mail intent. The test checks that intent's recipient, its subject built
 * from the chosen category, and its body.
 */
package com.torlavan.budo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 12: the feedback form's checks, then the mail intent with its subject and text. */
@RunWith(RobolectricTestRunner.class)
public class IstekSikayetTest {

	@Test
	public void formChecksThenMailIntent() throws Exception {
		IstekSikayetActivity a = Robolectric.buildActivity(IstekSikayetActivity.class).setup().get();
		// With an empty form, the title is checked first.
		gonder(a, "Lütfen başlık giriniz.");
		((EditText) a.findViewById(R.id.editMailTitle)).setText("Sefer saatleri");
		gonder(a, "Lütfen kategori seçiniz.");

		a.findViewById(R.id.btnMailCategory).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Four categories are listed; index 2 is the one shown afterwards on the button.
		assertEquals(4, d.getListView().getAdapter().getCount());
		shadowOf(d).clickOnItem(2);
		assertEquals("Şikayet", ((Button) a.findViewById(R.id.btnMailCategory)).getText().toString());
		gonder(a, "Lütfen mesajınız giriniz.");

		((EditText) a.findViewById(R.id.editMailText)).setText("Akşam seferi geç kalktı.");
		a.findViewById(R.id.btnSendMail).performClick();
		// The mail goes out through a chooser, so the send intent itself sits in its EXTRA_INTENT.
		Intent secici = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, secici.getAction());
		Intent posta = secici.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, posta.getAction());
		assertArrayEquals(new String[] { "feedback@ferry.example" }, posta.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The subject is a fixed prefix followed by the category's label.
		assertEquals("BUDO Mobil - Şikayet", posta.getStringExtra(Intent.EXTRA_SUBJECT));
		// Body: the title, a blank line, the message, a blank line, then a fixed footer line.
		assertEquals("Sefer saatleri\n\nAkşam seferi geç kalktı.\n\n"
				+ "Bu e-posta BUDO Mobil Android uygulaması aracılığı ile gönderilmiştir.", posta.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Taps send and expects the form's message, with no mail started. */
	private static void gonder(IstekSikayetActivity a, String mesaj) {
		// getNextStartedActivity removes what it returns, so any stray start would make the
		// assertNull below fail.
		a.findViewById(R.id.btnSendMail).performClick();
		assertEquals(mesaj, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
