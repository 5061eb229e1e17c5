/*
 * Walks the booking path through the real activities against the test server: search, voyage
 * choice, passenger identity, then the payment form. Each screen is built from the intent that the
 * one before it started. The first case steps through the form's checks in order, then the rules
 * dialog. It then completes an approved sale by posting to the 3-D endpoints as the cardholder's
 * browser, feeding the landing page's HTML to the page's script interface, and returning the
 * result by hand. It ends by expecting the results screen to start only once. The second case
 * declines the card. The static helpers are also used by other test classes; bekle moves the main
 * looper's clock so that timed polling can run.
 */
package com.torlavan.budo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torlavan.budo.model.ModelTicket3D;
import com.torlavan.budo.service.Services;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: the payment form's checks, the sale through the 3-D page, the results; a declined card. */
@RunWith(RobolectricTestRunner.class)
public class OdemeTest {

	/**
	 * Sixteen digits; the fifteen-digit form of it is the case that fails the card-number check.
	 */
	static final String KART = "4111111111111111";

	@Test
	public void formChecksThenApprovedSaleShowsTicketsOnce() throws Exception {
		OdemeBilgileriActivity odeme = odemeEkrani(1);
		// The comma is swapped for a dot, so the check passes whichever decimal separator the
		// locale uses.
		assertEquals("60.00 TL", metin(odeme, R.id.txtPaymentPreTotal).replace(',', '.'));
		Button ode = (Button) odeme.findViewById(R.id.btnDoPayment);

		// Each press reports only the first missing or invalid field, so the fields are filled one
		// at a time in the order they are checked.
		uyari(odeme, "E-Mail bilgisi eksik.");
		yaz(odeme, R.id.editPaymentEMail, "ahmet@");
		uyari(odeme, "E-Mail bilgisi geçersiz.");
		yaz(odeme, R.id.editPaymentEMail, "ahmet@example.com");
		uyari(odeme, "Telefon Numarası bilgisi eksik.");
		yaz(odeme, R.id.editPaymentTel, "5321234567");
		// A ten-digit number is refused with a longer message; the eleven-digit form with a
		// leading 0 passes.
		assertTrue(uyari(odeme, null).startsWith("Telefon Numarası bilgisi geçersiz."));
		yaz(odeme, R.id.editPaymentTel, "05321234567");
		uyari(odeme, "Kart Sahibi bilgisi eksik.");
		yaz(odeme, R.id.editPaymentCardOwner, "AHMET YILMAZ");
		yaz(odeme, R.id.editPaymentCardNo, "411111111111111");
		assertTrue(uyari(odeme, null).startsWith("Kart Numarası bilgisi geçersiz."));
		yaz(odeme, R.id.editPaymentCardNo, KART);
		uyari(odeme, "Kart Son Kullanma Tarihi bilgileri eksik.");
		sec(odeme.findViewById(R.id.btnPaymentCardMonth), "12");
		// Next year keeps the expiry in the future on any run date.
		sec(odeme.findViewById(R.id.btnPaymentCardYear), String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1));
		uyari(odeme, "CCV2 bilgisi geçersiz.");
		yaz(odeme, R.id.editPaymentCardCCV2, "123");
		// invoice: firm, tax office, a 10-digit tax number, then the address
		((RadioButton) odeme.findViewById(R.id.radioPaymentYes)).setChecked(true);
		assertEquals(View.VISIBLE, odeme.findViewById(R.id.layoutBill).getVisibility());
		uyari(odeme, "Firma ad bilgisi eksik.");
		yaz(odeme, R.id.editBillFirmaName, "Yılmaz Ltd.");
		uyari(odeme, "Vergi dairesi bilgisi eksik.");
		yaz(odeme, R.id.editBillVergiDaire, "Nilüfer");
		yaz(odeme, R.id.editBillVergiNo, "123456789");
		// A nine-digit tax number counts as missing; ten digits move the check on to the address.
		uyari(odeme, "Vergi numarası bilgisi eksik.");
		yaz(odeme, R.id.editBillVergiNo, "1234567890");
		uyari(odeme, "Fatura Adresi bilgisi geçersiz.");
		((RadioButton) odeme.findViewById(R.id.radioPaymentNo)).setChecked(true);
		// Switching back to no invoice empties the invoice fields.
		assertEquals("", metin(odeme, R.id.editBillFirmaName));
		// the rules: accepting them in the dialog ticks the box but does not pay yet
		int bekleyen = Sunucu.server.pendingOids().size();
		ode.performClick();
		AlertDialog kurallar = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Taşıma kurallarını onaylamadınız.", shadowOf(kurallar).getMessage().toString());
		kurallar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the dialog's click handler, which ticks the checkbox.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((CheckBox) odeme.findViewById(R.id.checkPaymentConfirm)).isChecked());
		assertEquals(bekleyen, Sunucu.server.pendingOids().size());

		ode.performClick();
		Intent ucD = ucDSayfasi(odeme);
		String oid = ((ModelTicket3D) ucD.getSerializableExtra("ModelTicket3D")).getOid();
		PaymentWebViewActivity web = Robolectric.buildActivity(PaymentWebViewActivity.class, ucD).setup().get();
		// Posts the sale's 3-D form as the WebView would; the bank page shows the amount and the
		// card's last four digits.
		String sayfa = post(Services.Payment_Endpoint, ((ModelTicket3D) ucD.getSerializableExtra("ModelTicket3D")).toString());
		assertTrue(sayfa, sayfa.contains("Tutar: 61.00 TL") && sayfa.contains("**** 1111"));
		// The approval endpoint is Payment_Endpoint with "FerrySuccess3D" replaced by "Onay3D".
		String son = post(Services.Payment_Endpoint.replace("FerrySuccess3D", "Onay3D"), "oid=" + oid);
		// The shadow WebView loads no pages, so the landing HTML is handed straight to the script
		// interface.
		sayfaBitti(web, son);
		assertTrue(son, web.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
		// Robolectric does not pass results between activities built apart, so the WebView's
		// result goes to the payment screen by hand.
		shadowOf(odeme).receiveResult(ucD, Activity.RESULT_OK, shadowOf(web).getResultIntent());

		Intent sonuc = sonucEkrani(odeme);
		String pnr = PaymentWebViewActivity.getPNR(shadowOf(web).getResultIntent()).get(0);
		// Four seconds is longer than one 3-second poll, so a second start of the results screen
		// would be queued by now.
		bekle(4);
		assertNull("sonuç ekranı bir kez açılır", shadowOf(odeme).getNextStartedActivity());
		OdemeSonucActivity s = Robolectric.buildActivity(OdemeSonucActivity.class, sonuc).setup().get();
		LinearLayout liste = (LinearLayout) s.findViewById(R.id.layoutInflate);
		// One header row carrying the PNR and one row for the single passenger.
		assertEquals(2, liste.getChildCount());
		assertEquals("PNR Kodunuz: " + pnr, metin(liste.getChildAt(0), R.id.txtPnrNo));
		assertEquals("AHMET YILMAZ", metin(liste.getChildAt(1), R.id.txtName));
		assertEquals("60.00 TL", metin(liste.getChildAt(1), R.id.txtTotalAmount));
		// A plain sale has no refund amount, so that field stays hidden.
		assertEquals(View.GONE, liste.getChildAt(1).findViewById(R.id.txtIadeAmount).getVisibility());
	}

	@Test
	public void declinedCardShowsBanksMessage() throws Exception {
		OdemeBilgileriActivity odeme = odemeEkrani(1);
		formuDoldur(odeme);
		odeme.findViewById(R.id.btnDoPayment).performClick();
		Intent ucD = ucDSayfasi(odeme);
		PaymentWebViewActivity web = Robolectric.buildActivity(PaymentWebViewActivity.class, ucD).setup().get();
		String oid = ((ModelTicket3D) ucD.getSerializableExtra("ModelTicket3D")).getOid();
		// Red3D plays a decline of the same sale.
		String son = post(Services.Payment_Endpoint.replace("FerrySuccess3D", "Red3D"), "oid=" + oid);
		sayfaBitti(web, son);
		assertTrue(son.contains("Hata"));
		bekle(() -> web.isFinishing(), 60);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ödeme kart sahibi tarafından onaylanmadı.", shadowOf(d).getMessage().toString());
		// After a decline, the bank's message is shown and no results screen starts.
		assertNull(shadowOf(odeme).getNextStartedActivity());
	}

	// ---- the way to the payment screen, and the host's part ---------------------------------------

	/** SeferAra -> SeferSec -> YolcuBilgileri (identity check) -> OdemeBilgileri, one adult, Mudanya -> Eminönü 07:30. */
	static OdemeBilgileriActivity odemeEkrani(int gunSonra) throws Exception {
		Sunucu.server.tcRequestStatus = false;
		SeferAraActivity ara = Robolectric.buildActivity(SeferAraActivity.class).setup().get();
		Calendar c = Calendar.getInstance();
		// gunSonra days from today, so the voyage date is always in the future.
		c.add(Calendar.DAY_OF_MONTH, gunSonra);
		tarihSec(ara.findViewById(R.id.btnFirstDate), c);
		sec(ara.findViewById(R.id.btnFromWhere), "Mudanya");
		sec(ara.findViewById(R.id.btnToWhere), "Eminönü");
		ara.findViewById(R.id.btnRequest).performClick();
		// baslayan waits for the search to finish and returns its intent, so the next screen gets
		// the same extras.
		SeferSecActivity secim = Robolectric.buildActivity(SeferSecActivity.class, baslayan(ara)).setup().get();
		sec(secim.findViewById(R.id.btnGidisTime), "07:30");
		secim.findViewById(R.id.btnRequest).performClick();
		YolcuBilgileriActivity yolcu = Robolectric.buildActivity(YolcuBilgileriActivity.class, baslayan(secim)).setup().get();
		yaz(yolcu, R.id.editPassengerName, "Ahmet");
		yaz(yolcu, R.id.editPassengerSurname, "Yılmaz");
		// An eleven-digit identity number for the passenger check.
		yaz(yolcu, R.id.editPassengerNationNo, "10000000146");
		yolcu.findViewById(R.id.btnRequest).performClick();
		return Robolectric.buildActivity(OdemeBilgileriActivity.class, baslayan(yolcu)).setup().get();
	}

	/** Valid values in the payment form (the sale's and the change's share its layout). */
	static void formuDoldur(Activity a) throws Exception {
		yaz(a, R.id.editPaymentEMail, "ahmet@example.com");
		yaz(a, R.id.editPaymentTel, "05321234567");
		yaz(a, R.id.editPaymentCardOwner, "AHMET YILMAZ");
		yaz(a, R.id.editPaymentCardNo, KART);
		sec(a.findViewById(R.id.btnPaymentCardMonth), "12");
		sec(a.findViewById(R.id.btnPaymentCardYear), String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1));
		yaz(a, R.id.editPaymentCardCCV2, "123");
		((CheckBox) a.findViewById(R.id.checkPaymentConfirm)).setChecked(true);
	}

	/** The payment screen's start of the 3-D page, once the sale is registered. */
	static Intent ucDSayfasi(Activity a) throws Exception {
		Intent[] i = new Intent[1];
		// getNextStartedActivity removes what it returns, so the intent is captured on the pass
		// that finds it.
		bekle(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null, 15);
		assertEquals(PaymentWebViewActivity.class.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	/** The results screen started by the payment screen (status polling every 3 s, or the 3-D page's OK). */
	static Intent sonucEkrani(Activity a) throws Exception {
		Intent[] i = new Intent[1];
		// Up to 60 s, enough for several 3-second status polls.
		bekle(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null, 60);
		assertEquals(OdemeSonucActivity.class.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	/** As the WebView's onPageFinished would: the landing page's HTML to the page's JS interface. */
	static void sayfaBitti(PaymentWebViewActivity web, String html) {
		WebView w = webView(web.getWindow().getDecorView());
		((PaymentWebViewActivity.CustomJavaScriptInterface) shadowOf(w).getJavascriptInterface("HTMLOUT")).processHTML(html);
	}

	/**
	 * Depth-first search of the view tree; returns the first WebView found, or null when there is
	 * none.
	 */
	private static WebView webView(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = webView(((ViewGroup) v).getChildAt(i));
				if (w != null)
					return w;
			}
		return null;
	}

	/** The cardholder's browser: a POST whose redirect is followed; returns the page it lands on. */
	static String post(String url, String govde) throws Exception {
		// HttpURLConnection follows redirects by default, so the returned page is the one at the
		// end of any redirect.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// Closing the output stream completes the body before the response is read.
		try (OutputStream o = c.getOutputStream()) {
			o.write(govde.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] t = new byte[4096];
			// read returns -1 at end of stream, which ends the loop.
			for (int n; (n = in.read(t)) > 0;)
				b.write(t, 0, n);
		}
		// The page is decoded as UTF-8 whatever charset the response declares.
		return b.toString("UTF-8");
	}

	/** Clicks a button and picks the item with that label in the list dialog it opens (after any download). */
	static void sec(View dugme, String etiket) throws Exception {
		// The current dialog is remembered so the wait can tell a new one apart, since the button
		// may download its items first.
		AlertDialog onceki = ShadowAlertDialog.getLatestAlertDialog();
		dugme.performClick();
		bekle(() -> ShadowAlertDialog.getLatestAlertDialog() != onceki && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null, 15);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] ogeler = shadowOf(d).getItems();
		// Labels must match exactly; if none does, the failure lists every offered label.
		for (int i = 0; i < ogeler.length; i++)
			if (ogeler[i].toString().equals(etiket)) {
				shadowOf(d).clickOnItem(i);
				// Runs the item's click handler before returning.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		fail(etiket + " listede yok: " + java.util.Arrays.toString(ogeler));
	}

	static void tarihSec(View dugme, Calendar c) {
		dugme.performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar's months start at 0, as DatePickerDialog's do, so the fields pass through
		// unchanged.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen the activity started next, once its background work is done. */
	static Intent baslayan(Activity a) throws Exception {
		Intent[] i = new Intent[1];
		bekle(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null, 15);
		return i[0];
	}

	/** Presses the pay button and returns the message of the dialog it shows (checked against beklenen if given). */
	static String uyari(Activity a, String beklenen) {
		// Comparing with the earlier dialog makes sure the press showed a new one.
		AlertDialog onceki = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(R.id.btnDoPayment).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("uyarı yok", d != onceki && d.isShowing());
		String m = shadowOf(d).getMessage().toString();
		if (beklenen != null)
			assertEquals(beklenen, m);
		// Dismissed so the next call starts with no dialog showing.
		d.dismiss();
		return m;
	}

	static void yaz(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String metin(Object v, int id) {
		// Accepts either an activity or a row view, so the same helper reads form fields and list
		// rows.
		View k = v instanceof Activity ? ((Activity) v).findViewById(id) : ((View) v).findViewById(id);
		return ((TextView) k).getText().toString();
	}

	/** Runs the main looper with its clock moving on (the status polling waits 3 s) until the condition holds. */
	static void bekle(Callable<Boolean> kosul, int saniye) throws Exception {
		// The deadline uses the wall clock, while each pass moves the looper's clock by 250 ms;
		// for example, a 3-second poll comes due after 12 passes.
		long son = System.currentTimeMillis() + saniye * 1000L;
		while (!kosul.call()) {
			if (System.currentTimeMillis() > son)
				throw new AssertionError("beklenen durum gelmedi");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			// The real sleep gives background threads time to finish between passes.
			Thread.sleep(50);
		}
	}

	/** Lets the app run for that long (e.g. to see that nothing more happens). */
	static void bekle(int saniye) throws Exception {
		long son = System.currentTimeMillis() + saniye * 1000L;
		// The limit of saniye + 5 outlasts the condition, so this wait ends by the condition
		// becoming true and not by the timeout error.
		bekle(() -> System.currentTimeMillis() > son, saniye + 5);
	}
}
