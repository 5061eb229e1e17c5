/*
 * Checks the member tickets screen: the sign-in form's field checks, a wrong password, and a
 * sign-in with and without "remember me". The second case registers a new member through Services,
 * signs in with "remember me", and buys a ticket through Processors and the 3-D approval page. It
 * then expects the next visit to skip the form and list that ticket. Messages are read with mesaj
 * from YeniUyelikTest, and sign-in state is read back through PreferencesUtils.
 */
package com.torlavan.budo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.torlavan.budo.YeniUyelikTest.mesaj;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torlavan.budo.enumtype.Gender;
import com.torlavan.budo.enumtype.NationalityType;
import com.torlavan.budo.enumtype.VoyageType;
import com.torlavan.budo.model.Yolcu;
import com.torlavan.budo.preferences.PreferencesUtils;
import com.torlavan.budo.service.Processors;
import com.torlavan.budo.service.Services;
import com.torlavan.budo.tools.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 6: sign-in (wrong password, "remember me"), then the member's ticket list. */
@RunWith(RobolectricTestRunner.class)
public class KullaniciBiletleriTest {

	@Test
	public void wrongPasswordIsRefusedAndSignInWithoutRememberMeIsNotKept() throws Exception {
		Sunucu.server.getPort();
		KullaniciBiletleriActivity a = Robolectric.buildActivity(KullaniciBiletleriActivity.class).setup().get();
		View login = a.findViewById(R.id.loginLayout);
		assertEquals(View.VISIBLE, login.getVisibility());

		// With both fields empty, the e-mail is checked first, then the password.
		a.findViewById(R.id.btnLoginRequest).performClick();
		assertEquals(Constants.KullaniciGiris.EnterUsernameError, mesaj());
		((EditText) a.findViewById(R.id.editLoginEMail)).setText("ahmet@example.com");
		a.findViewById(R.id.btnLoginRequest).performClick();
		assertEquals(Constants.KullaniciGiris.EnterPasswordError, mesaj());

		// Stores an earlier sign-in by hand, so the failed attempt below must be the thing that
		// clears it.
		new PreferencesUtils(a).setActiveUserDetail("ahmet@example.com", "1", "Ahmet", "123456"); // kept from an earlier sign-in
		((EditText) a.findViewById(R.id.editLoginPassword)).setText("yanlis");
		a.findViewById(R.id.btnLoginRequest).performClick();
		// The sign-in call is asynchronous, so the test waits for the invalid-login message rather
		// than checking at once.
		Sunucu.bekle(() -> Constants.KullaniciGiris.InvalidSignInError.equals(mesaj()));
		assertNull(new PreferencesUtils(a).getActiveUserPassword());
		assertEquals(View.VISIBLE, login.getVisibility());

		((EditText) a.findViewById(R.id.editLoginPassword)).setText("123456");
		a.findViewById(R.id.btnLoginRequest).performClick();
		Sunucu.bekle(() -> login.getVisibility() == View.GONE && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// A successful sign-in without "remember me" hides the form but marks no one as the active
		// user.
		assertFalse(new PreferencesUtils(a).getIsActiveUser());
		// not remembered: the next visit asks again
		KullaniciBiletleriActivity b = Robolectric.buildActivity(KullaniciBiletleriActivity.class).setup().get();
		assertEquals(View.VISIBLE, b.findViewById(R.id.loginLayout).getVisibility());
	}

	@Test
	public void rememberedMemberSeesEmptyListThenTheTicketBought() throws Exception {
		Sunucu.server.getPort();
		// A random address registers a new member on every run, so the ticket list starts empty
		// even on a server that has kept earlier sales.
		String eposta = "bilet-" + UUID.randomUUID() + "@example.com";
		// saveNewUser returns true once the member is registered; the assertion stops the case at
		// once if that fails.
		assertTrue(new Services().new Kullanici().saveNewUser("Ayşe", "Demir", NationalityType.TC, "12345678950", "03.09.1992",
				eposta, "5321112233", Gender.Female, "gizli1", "0e54c9b9-a617-e211-b299-b6b8d077f91a"));

		KullaniciBiletleriActivity a = Robolectric.buildActivity(KullaniciBiletleriActivity.class).setup().get();
		((EditText) a.findViewById(R.id.editLoginEMail)).setText(eposta);
		((EditText) a.findViewById(R.id.editLoginPassword)).setText("gizli1");
		((CheckBox) a.findViewById(R.id.chkLoginRememberMe)).setChecked(true);
		a.findViewById(R.id.btnLoginRequest).performClick();
		// The NoResultFound toast is the empty-list result for a member with no tickets.
		Sunucu.bekle(() -> Constants.KullaniciBilet.NoResultFound.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.loginLayout).getVisibility());
		PreferencesUtils prefs = new PreferencesUtils(a);
		assertTrue(prefs.getIsActiveUser());
		assertEquals("Ayşe Demir", prefs.getActiveUserName());

		// The sale is registered under the signed-in member's id, so it appears in that member's
		// list.
		String pnr = biletAl(prefs.getActiveUserId(), eposta);

		// remembered: the screen goes straight to the list
		KullaniciBiletleriActivity b = Robolectric.buildActivity(KullaniciBiletleriActivity.class).setup().get();
		ListView liste = (ListView) b.findViewById(R.id.listView);
		// The list gets its adapter only after the download ends, so a null adapter means the
		// download is still running.
		Sunucu.bekle(() -> liste.getAdapter() != null);
		assertEquals(View.GONE, b.findViewById(R.id.loginLayout).getVisibility());
		assertEquals(1, liste.getAdapter().getCount());
		View satir = liste.getAdapter().getView(0, null, liste);
		assertEquals(pnr, ((TextView) satir.findViewById(R.id.txtPnr)).getText().toString());
		// Formatted with the default locale, so the expected text uses the same decimal separator
		// as the run.
		assertEquals(String.format("%.2f", 60.0) + " TL", ((TextView) satir.findViewById(R.id.txtTotalAmount)).getText().toString());

		// on a device that remembers no one, a sign-in without "remember me" still lists the member's tickets
		b.getSharedPreferences("PREF_BUDO", 0).edit().clear().commit();
		KullaniciBiletleriActivity c = Robolectric.buildActivity(KullaniciBiletleriActivity.class).setup().get();
		((EditText) c.findViewById(R.id.editLoginEMail)).setText(eposta);
		((EditText) c.findViewById(R.id.editLoginPassword)).setText("gizli1");
		c.findViewById(R.id.btnLoginRequest).performClick();
		ListView liste2 = (ListView) c.findViewById(R.id.listView);
		Sunucu.bekle(() -> liste2.getAdapter() != null);
		assertEquals(1, liste2.getAdapter().getCount());
		// prefs reads the same store after the clear; the sign-in without "remember me" left it
		// empty.
		assertFalse(prefs.getIsActiveUser());
	}

	/** A one-way full-fare sale for tomorrow's 07:30 Mudanya - Eminönü, approved on the 3-D page; returns the PNR. */
	private static String biletAl(String uyeId, String eposta) throws Exception {
		Processors p = new Processors();
		Processors.BiletKaydet kayit = p.new BiletKaydet();
		// The voyage id is tomorrow's date as yyyyMMdd (86400000 ms is one day) followed by "-1".
		kayit.setGidisSeferId(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 86400000L)) + "-1");
		kayit.setVoyageType(VoyageType.TekYon);
		kayit.setKrediKart(p.new KrediKart("4111111111111111", "12", "2030", "123", "AYSE DEMIR"));
		kayit.setMobilePhone("5321112233");
		kayit.setEmailAddress(eposta);
		Yolcu y = new Yolcu();
		y.makeFullFarePassenger("AYŞE", "DEMİR", true, "12345678950", "03.09.1992", true);
		List<Yolcu> yolcular = new ArrayList<Yolcu>();
		yolcular.add(y);
		// A one-element array lets the lambda hand the oid back out.
		final String[] oid = new String[1];
		// saveBilet passes the registered sale to the callback, whose oid links it to the 3-D
		// page.
		new Services().new SeferAra().saveBilet(uyeId, kayit, yolcular, m -> oid[0] = m.oid);

		// Posting the oid to Onay3D plays the cardholder's approval; the page it lands on shows
		// the outward PNR.
		String sayfa = OdemeTest.post("http://127.0.0.1:" + Sunucu.server.getPort() + "/Home/Onay3D", "oid=" + oid[0]);
		// Captures the word characters between the span's opening tag and the next "<" after
		// "PNRGidis: ".
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("PNRGidis: <span[^>]*>(\\w+)<").matcher(sayfa);
		assertTrue(sayfa, m.find());
		return m.group(1);
	}
}
