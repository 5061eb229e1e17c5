/*
 * End-to-end Robolectric test of changing a member's ticket. It signs in with remember-me, buys a
 * ticket for tomorrow through satinAl, opens the change flow from the ticket list, picks a voyage
 * two days ahead and pays on the 3-D page. A first payment is abandoned and then declined after
 * its screen is finished, and the test checks that no new alert appears. A second payment is
 * approved, and its PNR travels back through PaymentWebViewActivity's result into the result
 * screen, which must show the new PNR and the refund. The expected amounts follow from the test
 * server's prices: a 60.00 prior total plus a 2.00 change fee gives 62.00.
 */
package com.torlavan.budo;

import static com.torlavan.budo.OdemeTest.bekle;
import static com.torlavan.budo.OdemeTest.metin;
import static com.torlavan.budo.OdemeTest.post;
import static com.torlavan.budo.OdemeTest.sec;
import static com.torlavan.budo.OdemeTest.yaz;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torlavan.budo.model.ModelTicket3D;
import com.torlavan.budo.preferences.PreferencesUtils;
import com.torlavan.budo.service.Services;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 7 and issue 9: a member's ticket changed to another voyage, paid on the 3-D page, then the new ticket with its refund. */
@RunWith(RobolectricTestRunner.class)
public class DegisimTest {

	@Test
	public void changeTicketPaidOn3DShowsNewTicketWithRefund() throws Exception {
		// signed in with "remember me", the member buys a ticket for tomorrow
		Sunucu.server.getPort();
		// The tickets screen doubles as the login form when no member is active.
		KullaniciBiletleriActivity giris = Robolectric.buildActivity(KullaniciBiletleriActivity.class).setup().get();
		yaz(giris, R.id.editLoginEMail, "ahmet@example.com");
		yaz(giris, R.id.editLoginPassword, "123456");
		((CheckBox) giris.findViewById(R.id.chkLoginRememberMe)).setChecked(true);
		giris.findViewById(R.id.btnLoginRequest).performClick();
		// Polls, with the limit of 15 passed to bekle, until the preferences report an active
		// user; satinAl must not start before that.
		bekle(() -> new PreferencesUtils(giris).getIsActiveUser(), 15);
		// The ticket is bought before the ticket list opens, so the list built next contains it.
		String eskiPnr = satinAl();

		// my tickets: the new one can be changed (more than 2 hours ahead)
		KullaniciBiletleriActivity biletler = Robolectric.buildActivity(KullaniciBiletleriActivity.class).setup().get();
		ListView liste = (ListView) biletler.findViewById(R.id.listView);
		bekle(() -> liste.getAdapter() != null, 15);
		// Finds the row whose PNR text matches; the helper fails the test if there is none.
		View satir = satir(liste, eskiPnr);
		// If the button were hidden, the click below would start nothing and the intent check
		// would fail.
		assertEquals(View.VISIBLE, satir.findViewById(R.id.btnTicketUpdate).getVisibility());
		satir.findViewById(R.id.btnTicketUpdate).performClick();
		Intent i = OdemeTest.baslayan(biletler);
		assertEquals(DegisimSeferAraActivity.class.getName(), i.getComponent().getClassName());

		// search the day after tomorrow, pick the time, then the change payment with its fees
		DegisimSeferAraActivity ara = Robolectric.buildActivity(DegisimSeferAraActivity.class, i).setup().get();
		Calendar c = Calendar.getInstance();
		// Two days ahead, one day after the original ticket, so the change targets a different
		// voyage.
		c.add(Calendar.DAY_OF_MONTH, 2);
		OdemeTest.tarihSec(ara.findViewById(R.id.btnFirstDate), c);
		sec(ara.findViewById(R.id.btnFromWhere), "Mudanya");
		sec(ara.findViewById(R.id.btnToWhere), "Eminönü");
		ara.findViewById(R.id.btnRequest).performClick();
		DegisimSeferSecActivity secim = Robolectric.buildActivity(DegisimSeferSecActivity.class, OdemeTest.baslayan(ara)).setup().get();
		sec(secim.findViewById(R.id.btnGidisTime), "07:30");
		// closing the time list again keeps the total
		SeferAraTest.dialog(secim.findViewById(R.id.btnGidisTime)::performClick).cancel();
		// Runs the main-thread work that the cancel queued before the total is read.
		shadowOf(Looper.getMainLooper()).idle();
		// 62 is the 60.00 prior total plus the 2.00 change fee asserted on the payment screen; the
		// static field is read because the screen keeps its total there.
		assertEquals(62.0, DegisimSeferSecActivity.totalAmount, 0);
		secim.findViewById(R.id.btnRequest).performClick();
		Intent odemeNiyeti = OdemeTest.baslayan(secim);

		// a payment left on its 3-D page: once its screen is closed, the status is no longer polled, so the decline shows nothing
		DegisimOdemeBilgileriActivity birakilan = Robolectric.buildActivity(DegisimOdemeBilgileriActivity.class, odemeNiyeti).setup().get();
		// replace(',', '.') removes the locale's decimal mark from the check, so "62,00 TL"
		// becomes "62.00 TL".
		bekle(() -> metin(birakilan, R.id.txtPaymentAmount).replace(',', '.').equals("62.00 TL"), 15);
		OdemeTest.formuDoldur(birakilan);
		yaz(birakilan, R.id.editPaymentTel, "0532123");
		birakilan.findViewById(R.id.btnDoPayment).performClick();
		// The oid on the 3-D page's model identifies this payment to the server's decline and
		// approve endpoints.
		String oid = ((ModelTicket3D) OdemeTest.ucDSayfasi(birakilan).getSerializableExtra("ModelTicket3D")).getOid();
		// Finished before the decline is posted, so any status check tied to this screen should
		// already have stopped.
		birakilan.finish();
		AlertDialog onceki = ShadowAlertDialog.getLatestAlertDialog();
		// The decline URL is built by swapping the success segment of Payment_Endpoint; Onay3D
		// below approves the same way.
		post(Services.Payment_Endpoint.replace("FerrySuccess3D", "Red3D"), "oid=" + oid);
		OdemeTest.bekle(4);
		// The same dialog object means the decline opened no new alert.
		assertSame(onceki, ShadowAlertDialog.getLatestAlertDialog());

		// A fresh payment screen built from the same intent as the abandoned one.
		DegisimOdemeBilgileriActivity odeme = Robolectric.buildActivity(DegisimOdemeBilgileriActivity.class, odemeNiyeti).setup().get();
		bekle(() -> metin(odeme, R.id.txtPaymentAmount).replace(',', '.').equals("62.00 TL"), 15);
		assertEquals("60.00 TL", metin(odeme, R.id.txtPaymentPreTotal).replace(',', '.'));
		assertEquals("2.00 TL", metin(odeme, R.id.txtChangeFee).replace(',', '.'));
		// The refund equals the old ticket's 60.00 total.
		assertEquals("60.00 TL", metin(odeme, R.id.txtReturnFee).replace(',', '.'));
		// Before the form is filled, the alert expected is the missing e-mail.
		OdemeTest.uyari(odeme, "E-Mail bilgisi eksik.");
		OdemeTest.formuDoldur(odeme);
		// The 6-digit number must be rejected and the 7-digit one below accepted.
		yaz(odeme, R.id.editPaymentTel, "053212");
		OdemeTest.uyari(odeme, "Telefon Numarası bilgisi geçersiz.");
		yaz(odeme, R.id.editPaymentTel, "0532123");

		// paid and approved on the 3-D page: the page's PNR goes back to the change screen
		odeme.findViewById(R.id.btnDoPayment).performClick();
		Intent ucD = OdemeTest.ucDSayfasi(odeme);
		ActivityController<PaymentWebViewActivity> web = Robolectric.buildActivity(PaymentWebViewActivity.class, ucD).setup();
		// The approval reply is the page body, which must carry the outbound PNR.
		String son = post(Services.Payment_Endpoint.replace("FerrySuccess3D", "Onay3D"),
				"oid=" + ((ModelTicket3D) ucD.getSerializableExtra("ModelTicket3D")).getOid());
		assertTrue(son.contains("PNRGidis"));
		// After OdemeTest.sayfaBitti hands it the approval page, the web screen must finish with
		// RESULT_OK and a result intent.
		OdemeTest.sayfaBitti(web.get(), son);
		assertTrue(web.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(web.get()).getResultCode());
		Intent sonucVerisi = shadowOf(web.get()).getResultIntent();
		// The web screen is torn down before its result is delivered, the order Android follows
		// when returning a result.
		web.pause().stop().destroy();
		// The latest alert is recorded before the result arrives, so any error dialog opened
		// afterwards can be detected.
		AlertDialog once = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(odeme).receiveResult(ucD, Activity.RESULT_OK, sonucVerisi);
		// The PNR parsed from the result must be a new one, not the changed ticket's.
		String yeniPnr = PaymentWebViewActivity.getPNR(sonucVerisi).get(0);
		assertNotEquals(eskiPnr, yeniPnr);

		Intent sonuc = OdemeTest.sonucEkrani(odeme);
		assertEquals("DegisimOdemeSonucActivity", sonuc.getStringExtra("Activity"));
		// Gives delayed work time to run, so a late error dialog or a second start of the result
		// screen would show up.
		OdemeTest.bekle(4);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("hata penceresi çıkmamalı", d == once || !d.isShowing());
		// getNextStartedActivity pops the result screen's start in sonucEkrani, so any further
		// start here means it opened twice.
		assertNull("sonuç ekranı bir kez açılır", shadowOf(odeme).getNextStartedActivity());
		OdemeSonucActivity s = Robolectric.buildActivity(OdemeSonucActivity.class, sonuc).setup().get();
		LinearLayout satirlar = (LinearLayout) s.findViewById(R.id.layoutInflate);
		// One row for the new PNR and one for the refund.
		assertEquals(2, satirlar.getChildCount());
		assertEquals("PNR Kodunuz: " + yeniPnr, metin(satirlar.getChildAt(0), R.id.txtPnrNo));
		assertEquals("60.00 TL", metin(satirlar.getChildAt(1), R.id.txtIadeAmount));
		assertEquals(View.VISIBLE, satirlar.getChildAt(1).findViewById(R.id.txtIadeAmount).getVisibility());
	}

	/** Buys one adult ticket for tomorrow through the app and returns its PNR. */
	private static String satinAl() throws Exception {
		// A payment screen for a single passenger, matching the one adult ticket bought here.
		OdemeBilgileriActivity odeme = OdemeTest.odemeEkrani(1);
		OdemeTest.formuDoldur(odeme);
		odeme.findViewById(R.id.btnDoPayment).performClick();
		Intent ucD = OdemeTest.ucDSayfasi(odeme);
		post(Services.Payment_Endpoint.replace("FerrySuccess3D", "Onay3D"),
				"oid=" + ((ModelTicket3D) ucD.getSerializableExtra("ModelTicket3D")).getOid());
		OdemeTest.sonucEkrani(odeme);
		// The PNR is read from the static list that OdemeBilgileriActivity fills after payment.
		return OdemeBilgileriActivity.lastPnrs.get(0).getPnr();
	}

	private static View satir(ListView liste, String pnr) {
		ListAdapter a = liste.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Passing null as convertView builds a fresh row for each position.
			View v = a.getView(i, null, liste);
			if (metin(v, R.id.txtPnr).equals(pnr))
				return v;
		}
		// assertNotNull on null always fails, reporting the missing PNR; the return after it only
		// satisfies the compiler.
		assertNotNull("bilet listede yok: " + pnr, null);
		return null;
	}
}
