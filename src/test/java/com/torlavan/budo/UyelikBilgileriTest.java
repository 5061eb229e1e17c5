package com.torlavan.budo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.torlavan.budo.YeniUyelikTest.mesaj;
import static org.robolectric.Shadows.shadowOf;
import static com.torlavan.budo.OdemeTest.metin;
import static com.torlavan.budo.OdemeTest.sec;
import static com.torlavan.budo.SeferAraTest.tarih;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torlavan.budo.enumtype.Gender;
import com.torlavan.budo.enumtype.NationalityType;
import com.torlavan.budo.preferences.PreferencesUtils;
import com.torlavan.budo.service.Services;
import com.torlavan.budo.tools.Constants;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14 and 15: membership details (cache, category age rules, update) and the saved passengers. */
@RunWith(RobolectricTestRunner.class)
public class UyelikBilgileriTest {

	private static final String TAM = "0e54c9b9-a617-e211-b299-b6b8d077f91a";

	@Test
	public void detailsOpenFromMainMenuAndUpdateReachesServerAndCache() throws Exception {
		String eposta = uye("Zeynep", "Çelik", "34567891238", "10.02.2005", Gender.Female, TAM);
		UyelikBilgileriActivity u = ac(eposta);
		assertEquals("Zeynep", metin(u, R.id.editUserName));
		assertEquals("Çelik", metin(u, R.id.editUserSurname));
		assertEquals("34567891238", metin(u, R.id.editUserNationNo));
		assertEquals("10.02.2005", metin(u, R.id.btnUserBirthdate));
		assertEquals("Tam", metin(u, R.id.btnUserCategory));
		assertEquals(eposta, metin(u, R.id.editUserEmail));
		// The stored password is shown back in the form.
		assertEquals("gizli1", metin(u, R.id.editUserPassword));
		assertTrue(((RadioButton) u.findViewById(R.id.radioGenderFemale)).isChecked());
		assertTrue(((RadioButton) u.findViewById(R.id.radioNationTC)).isChecked());

		((EditText) u.findViewById(R.id.editUserTelephone)).setText("5559998877");
		((EditText) u.findViewById(R.id.editUserPassword)).setText("yeni12");
		// A new address, so the later sign-in proves the e-mail change reached the server.
		String yeniEposta = "yeni-" + eposta;
		((EditText) u.findViewById(R.id.editUserEmail)).setText(yeniEposta);
		sec(u.findViewById(R.id.btnUserCategory), "Öğrenci");
		u.findViewById(R.id.btnUserUpdate).performClick();
		Sunucu.bekle(() -> "Üyelik bilgileriniz başarı ile güncellenmiştir.".equals(mesaj()));

		// The new address and password sign in to the same id as the active user, so the update
		// kept the same member.
		assertEquals(new PreferencesUtils(u).getActiveUserId(), new Services().new Kullanici().getLogin(yeniEposta, "yeni12").getId());
		// the screen reads the cache the update wrote
		UyelikBilgileriActivity v = Robolectric.buildActivity(UyelikBilgileriActivity.class).setup().get();
		assertEquals("5559998877", metin(v, R.id.editUserTelephone));
		assertEquals("Öğrenci", metin(v, R.id.btnUserCategory));
		assertEquals("yeni12", metin(v, R.id.editUserPassword));
		assertEquals(yeniEposta, metin(v, R.id.editUserEmail));
	}

	@Test
	public void detailsWithNoSavedMemberShowTheDatabaseMessage() {
		Robolectric.buildActivity(UyelikBilgileriActivity.class).setup();
		// Robolectric starts each test with empty app storage, so there is no cached member.
		assertEquals(Constants.DatabaseErrorMessage, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void categoryAgeRulesWarnWhenDetailsOpen() throws Exception {
		// Each row holds a birth date, a category id and the rule text expected after the fixed
		// prefix; 3 * 365 * 86400000L is 94,608,000,000 ms, past int range, hence the long.
		String[][] durumlar = {
				{ "21.11.1950", "694817c5-a617-e211-b299-b6b8d077f91a", "Öğrenci kategorisindeki yolcular 24 yaşından büyük olamaz." },
				{ new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date(System.currentTimeMillis() - 3 * 365 * 86400000L)), "694817c5-a617-e211-b299-b6b8d077f91a", "Öğrenci kategorisindeki yolcular 6 yaşından küçük olamaz." },
				{ "03.09.1992", "8b9453e3-e71c-e211-8d45-f34fc284fa1d", "65 Yaş ve Üstü kategorisindeki yolcular 65 yaşından küçük olamaz." },
				{ "15.04.1980", "a02fd5e5-a617-e211-b299-b6b8d077f91a", "Ücresiz ve Çocuk kategorisindeki yolcular 6 yaşından büyük olamaz." } };
		for (String[] d : durumlar) {
			String eposta = uye("Ali", "Veli", "10000000146", d[0], Gender.Male, d[1]);
			UyelikBilgileriActivity u = ac(eposta);
			// The wrong category is reported as soon as the details screen opens.
			assertEquals("Yolcunun Kategori seçimi yanlış.\n" + d[2], mesaj());
			// the warning leaves the rest of the form filled, so the member can fix the category
			assertEquals(eposta, metin(u, R.id.editUserEmail));
			assertTrue(u.findViewById(R.id.btnUserUpdate).hasOnClickListeners());
		}
	}

	@Test
	public void categoriesComeFromTheCacheWhenTheServerIsDown() throws Exception {
		Sunucu.server.getPort();
		KayitliYolcularActivity k = Robolectric.buildActivity(KayitliYolcularActivity.class).setup().get();
		// Clear the static list so the dialog fetches the categories instead of reusing them.
		MainActivity.CategoryList = null;
		CharSequence[] canli = shadowOf(SeferAraTest.dialog(k.findViewById(R.id.btnSavedCategory)::performClick)).getItems();
		MainActivity.CategoryList = null;
		// Point SoapAddress at a closed address so the fetch fails and the cache answers; the
		// returned value is put back in finally.
		String eski = DuyuruTest.adres("SoapAddress", DuyuruTest.kapaliAdres());
		try {
			CharSequence[] onbellek = shadowOf(SeferAraTest.dialog(k.findViewById(R.id.btnSavedCategory)::performClick)).getItems();
			assertEquals(canli.length, onbellek.length);
			// Free categories map to "3", "Tam" to "1" and all others to "2".
			for (com.torlavan.budo.model.Kategori kategori : MainActivity.CategoryList)
				assertEquals(kategori.getName(), kategori.getName().startsWith("Ücretsiz") ? "3" : kategori.getName().equals("Tam") ? "1" : "2",
						kategori.getReversedType());
		} finally {
			DuyuruTest.adres("SoapAddress", eski);
			// Cleared again so later tests do not see the cached list.
			MainActivity.CategoryList = null;
		}
	}

	@Test
	public void savedPassengersAddListDelete() throws Exception {
		UyelikBilgileriActivity u = ac(uye("Ahmet", "Yılmaz", "10000000146", "15.04.1980", Gender.Male, TAM));
		u.findViewById(R.id.btnUserSavedPassengers).performClick();
		Intent i = shadowOf(u).getNextStartedActivity();
		assertEquals(KayitliYolcularActivity.class.getName(), i.getComponent().getClassName());
		KayitliYolcularActivity k = Robolectric.buildActivity(KayitliYolcularActivity.class, i).setup().get();
		ListView liste = (ListView) k.findViewById(R.id.listSavedPassengers);
		// A new member starts with no saved passengers.
		assertEquals(0, liste.getAdapter().getCount());

		k.findViewById(R.id.btnSavedAdd).performClick();
		// Missing fields are reported one at a time: name, TC number, birth date, then category.
		assertEquals("İsim bilgisi eksik.", mesaj());
		((EditText) k.findViewById(R.id.editSavedName)).setText("Elif");
		((EditText) k.findViewById(R.id.editSavedSurname)).setText("Kaya");
		k.findViewById(R.id.btnSavedAdd).performClick();
		assertEquals("T.C. Kimlik No bilgisi eksik.", mesaj());
		((EditText) k.findViewById(R.id.editSavedNationNo)).setText("45678912316");
		k.findViewById(R.id.btnSavedAdd).performClick();
		assertEquals("Doğum Tarihi bilgisi eksik.", mesaj());
		// the birth date picker keeps between about 100 years ago and today
		k.findViewById(R.id.btnSavedBirthdate).performClick();
		android.widget.DatePicker p = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		int buYil = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
		p.updateDate(buYil + 5, 0, 1);
		// A date past this year snaps back to this year.
		assertEquals(buYil, p.getYear());
		p.updateDate(buYil - 150, 0, 1);
		// 150 years back is clamped to about 100 years ago, within one year.
		assertEquals(buYil - 100, p.getYear(), 1);
		// Close this dialog, because tarih acts on the latest dialog.
		ShadowDialog.getLatestDialog().dismiss();
		tarih(k.findViewById(R.id.btnSavedBirthdate), 2021, 6, 5);
		// Month 6 is shown as 05.06.2021 (dd.MM.yyyy).
		assertEquals("05.06.2021", metin(k, R.id.btnSavedBirthdate));
		k.findViewById(R.id.btnSavedAdd).performClick();
		assertEquals("Kategori bilgisi eksik.", mesaj());
		sec(k.findViewById(R.id.btnSavedCategory), "Ücretsiz çocuk");
		k.findViewById(R.id.btnSavedAdd).performClick();
		assertEquals(1, liste.getAdapter().getCount());
		// A successful add clears the form.
		assertEquals("", metin(k, R.id.editSavedName));

		((EditText) k.findViewById(R.id.editSavedName)).setText("John");
		((EditText) k.findViewById(R.id.editSavedSurname)).setText("Smith");
		k.findViewById(R.id.radioSavedNationForeign).performClick();
		((EditText) k.findViewById(R.id.editSavedNationNo)).setText("999");
		tarih(k.findViewById(R.id.btnSavedBirthdate), 1980, 1, 1);
		sec(k.findViewById(R.id.btnSavedCategory), "Tam");
		k.findViewById(R.id.btnSavedAdd).performClick();
		assertEquals(2, liste.getAdapter().getCount());
		assertEquals("Elif Kaya", satir(liste, 0, R.id.txtSavedName));
		assertEquals("45678912316", satir(liste, 0, R.id.txtSavedNationNumber));
		// A foreign passenger's number is left blank in the list.
		assertEquals("", satir(liste, 1, R.id.txtSavedNationNumber));

		// getView with a null convertView builds a row for item 0, whose delete button is clicked.
		liste.getAdapter().getView(0, null, liste).findViewById(R.id.btnSavedDelete).performClick();
		assertEquals(1, liste.getAdapter().getCount());
		// A new screen reloads the saved passengers and shows only John Smith, so the delete was
		// stored.
		ListView yeniden = (ListView) Robolectric.buildActivity(KayitliYolcularActivity.class).setup().get().findViewById(R.id.listSavedPassengers);
		assertEquals(1, yeniden.getAdapter().getCount());
		assertEquals("John Smith", satir(yeniden, 0, R.id.txtSavedName));
	}

	/** A new member on the server; returns its e-mail (password gizli1). */
	private static String uye(String ad, String soyad, String tc, String dogum, Gender cinsiyet, String kategori) {
		Sunucu.server.getPort();
		// A random address keeps each member unique on the server shared across tests.
		String eposta = "uye-" + UUID.randomUUID() + "@example.com";
		assertTrue(new Services().new Kullanici().saveNewUser(ad, soyad, NationalityType.TC, tc, dogum, eposta, "5321112233", cinsiyet,
				"gizli1", kategori));
		return eposta;
	}

	/** Signs in with "remember me" on the tickets screen, then opens "Üyelik Bilgilerim" from the main menu. */
	private static UyelikBilgileriActivity ac(String eposta) throws Exception {
		ShadowToast.reset(); // the wait below must see this sign-in's toast, not an earlier one
		// an earlier remembered member would make the tickets screen load that member's tickets at once
		new PreferencesUtils(RuntimeEnvironment.getApplication()).setIsActiveUser(false);
		KullaniciBiletleriActivity g = Robolectric.buildActivity(KullaniciBiletleriActivity.class).setup().get();
		((EditText) g.findViewById(R.id.editLoginEMail)).setText(eposta);
		((EditText) g.findViewById(R.id.editLoginPassword)).setText("gizli1");
		((CheckBox) g.findViewById(R.id.chkLoginRememberMe)).setChecked(true);
		g.findViewById(R.id.btnLoginRequest).performClick();
		// The "no result" toast means the sign-in is done and the new member has no tickets.
		Sunucu.bekle(() -> Constants.KullaniciBilet.NoResultFound.equals(ShadowToast.getTextOfLatestToast()));

		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.btnMainUyelikBilgilerim).performClick();
		Intent[] sonraki = new Intent[1];
		// The intent is kept from inside the wait, because getNextStartedActivity removes it from
		// the queue.
		Sunucu.bekle(() -> (sonraki[0] = shadowOf(m).getNextStartedActivity()) != null);
		assertEquals(UyelikBilgileriActivity.class.getName(), sonraki[0].getComponent().getClassName());
		return Robolectric.buildActivity(UyelikBilgileriActivity.class, sonraki[0]).setup().get();
	}

	private static String satir(ListView liste, int konum, int id) {
		return ((TextView) liste.getAdapter().getView(konum, null, liste).findViewById(id)).getText().toString();
	}
}
