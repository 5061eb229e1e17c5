/*
 * Drives the new-member screen against the local server. doldur builds a fresh activity and waits
 * until the birth-date button is hidden, which marks the identity check as working. It then fills
 * every field with a fixed phone number and the password gizli1. imzalaGonder ticks the rules box
 * and presses sign-up. mesaj reads the showing alert and tikla presses one of its buttons. After a
 * successful sign-up, a login through Services confirms the server stored the member. Sign-ups
 * meant to succeed use a random address. The taken-address case uses a fixed one on purpose.
 */
package com.torlavan.budo;

import static com.torlavan.budo.OdemeTest.sec;
import static com.torlavan.budo.OdemeTest.yaz;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.torlavan.budo.model.Kullanici;
import com.torlavan.budo.service.Services;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 13: new membership: the form's checks, the identity check with the category age rules, sign-up. */
@RunWith(RobolectricTestRunner.class)
public class YeniUyelikTest {

	/**
	 * The success alert's text, which two tests wait for.
	 */
	private static final String KAYDEDILDI = "Üyelik başvurunuz başarı ile kaydedilmiştir.";

	@Test
	public void identityCheckFillsTheFormThenSignUpCreatesTheMember() throws Exception {
		// A random address so the server has not seen it on any run.
		String eposta = "yeni-" + UUID.randomUUID() + "@example.com";
		YeniUyelikActivity a = doldur("12345678950", "Ayşe", "Demir", "Tam", eposta);
		// the identity service works, so birth date and gender come from it
		assertEquals(View.GONE, a.findViewById(R.id.radioGrpUserGender).getVisibility());

		// The first press has the rules box unticked. The positive button of that alert ticks it,
		// as the next check shows.
		a.findViewById(R.id.btnUserSignUp).performClick();
		assertEquals("Üyelik sözleşmesini onaylamadınız.", mesaj());
		tikla(DialogInterface.BUTTON_POSITIVE);
		assertTrue(((CheckBox) a.findViewById(R.id.chkRulesConfirm)).isChecked());

		a.findViewById(R.id.btnUserSignUp).performClick();
		// The identity check and the sign-up run in the background. bekle polls until the success
		// alert shows.
		Sunucu.bekle(() -> KAYDEDILDI.equals(mesaj()));
		// The identity check replaced the typed name with an upper-case one and filled in the
		// birth date and gender.
		assertEquals("AYŞE", ((EditText) a.findViewById(R.id.editUserName)).getText().toString());
		assertEquals("03.09.1992", ((Button) a.findViewById(R.id.btnUserBirthdate)).getText().toString());
		assertTrue(((RadioButton) a.findViewById(R.id.radioGenderFemale)).isChecked());
		// Logging in with the new address and gizli1 proves the member was stored, under the
		// upper-cased full name.
		Kullanici.Login giris = new Services().new Kullanici().getLogin(eposta, "gizli1");
		assertEquals("AYŞE DEMİR", giris.getName());
		// The neutral button of the success alert closes the screen.
		tikla(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(a.isFinishing());
	}

	@Test
	public void formChecksComeInOrder() throws Exception {
		// An untouched form fails first on the name.
		YeniUyelikActivity a = Robolectric.buildActivity(YeniUyelikActivity.class).setup().get();
		a.findViewById(R.id.btnUserSignUp).performClick();
		assertEquals("İsim bilgisi eksik.", mesaj());

		a = doldur("12345678901", "Ayşe", "Demir", "Tam", "x@example.com");
		// Mismatched passwords are reported before the identity number is checked, although that
		// number is refused afterwards.
		yaz(a, R.id.editUserPassword2, "baska");
		a.findViewById(R.id.btnUserSignUp).performClick();
		assertEquals("Girilen iki şifre aynı değil.\nLütfen kontrol ediniz.", mesaj());
		yaz(a, R.id.editUserPassword2, "gizli1");
		a.findViewById(R.id.btnUserSignUp).performClick();
		assertEquals("Üyenin T.C. Kimlik No bilgisi geçersiz.", mesaj());
	}

	@Test
	public void categoryAgeRulesApplyToTheBirthDateTheIdentityCheckBrings() throws Exception {
		// Each row holds the number, name, surname, category and the expected second line of the
		// message. The birth date comes from the identity check, so each refusal arrives only
		// after the server answers.
		String[][] durumlar = {
				{ "34567891238", "Zeynep", "Çelik", "65 Yaş ve Üstü", "65 Yaş ve Üstü kategorisindeki yolcular 65 yaşından küçük olamaz." },
				{ "45678912316", "Elif", "Kaya", "Öğrenci", "Öğrenci kategorisindeki yolcular 6 yaşından küçük olamaz." },
				{ "23456789138", "Mehmet", "Kaya", "Öğrenci", "Öğrenci kategorisindeki yolcular 24 yaşından büyük olamaz." },
				{ "12345678950", "Ayşe", "Demir", "Ücretsiz", " Ücretsiz kategorisindeki yolcular 6 yaşından büyük olamaz." } };
		for (String[] d : durumlar) {
			YeniUyelikActivity a = doldur(d[0], d[1], d[2], d[3], "yas-" + UUID.randomUUID() + "@example.com");
			imzalaGonder(a);
			// The message is the fixed first line followed by that row's line.
			Sunucu.bekle(() -> ("Üyenin Kategori seçimi yanlış.\n" + d[4]).equals(mesaj()));
		}
	}

	@Test
	public void failedIdentityCheckTakenEmailAndForeignMember() throws Exception {
		// a name that does not match the number: the user is told, the form stays as it was and nothing is sent
		YeniUyelikActivity a = doldur("12345678950", "Fatma", "Demir", "Tam", "kimlik-" + UUID.randomUUID() + "@example.com");
		imzalaGonder(a);
		Sunucu.bekle(() -> "Hatalı ad, soyad veya TC kimlik numarası girdiniz.".equals(mesaj()));
		// After a failed identity check the form keeps the typed name and an empty birth date.
		assertEquals("", ((Button) a.findViewById(R.id.btnUserBirthdate)).getText().toString());
		assertEquals("Fatma", ((EditText) a.findViewById(R.id.editUserName)).getText().toString());

		// A fixed, already registered address. The server refuses the sign-up and the screen stays
		// open.
		a = doldur("10000000146", "Ahmet", "Yılmaz", "Tam", "ahmet@example.com");
		imzalaGonder(a);
		Sunucu.bekle(() -> "Üyelik başvurunuz kaydedilemiyor.\nLütfen tekrar deneyiniz.".equals(mesaj()));
		assertFalse(a.isFinishing());

		String eposta = "yabanci-" + UUID.randomUUID() + "@example.com";
		a = doldur("12345678950", "John", "Smith", "Tam", eposta);
		// Choosing foreign nationality clears and disables the number field, so no identity check
		// applies.
		a.findViewById(R.id.radioNationForeign).performClick();
		EditText no = (EditText) a.findViewById(R.id.editUserNationNo);
		assertEquals("", no.getText().toString());
		assertFalse(no.isEnabled());
		imzalaGonder(a);
		Sunucu.bekle(() -> KAYDEDILDI.equals(mesaj()));
		// A foreign member's name is stored as typed, not upper-cased.
		assertEquals("John Smith", new Services().new Kullanici().getLogin(eposta, "gizli1").getName());
	}

	private static YeniUyelikActivity doldur(String tc, String ad, String soyad, String kategori, String eposta) throws Exception {
		// Starts the server before the activity reads its addresses.
		Sunucu.server.getPort();
		YeniUyelikActivity a = Robolectric.buildActivity(YeniUyelikActivity.class).setup().get();
		// Waits for the screen's startup probe of the identity service. A hidden birth-date button
		// means every form from here is in identity-check mode.
		Sunucu.bekle(() -> a.findViewById(R.id.btnUserBirthdate).getVisibility() == View.GONE);
		yaz(a, R.id.editUserName, ad);
		yaz(a, R.id.editUserSurname, soyad);
		yaz(a, R.id.editUserNationNo, tc);
		// OdemeTest.sec picks the category by its label rather than by index.
		sec(a.findViewById(R.id.btnUserCategory), kategori);
		yaz(a, R.id.editUserEmail, eposta);
		yaz(a, R.id.editUserTelephone, "5321112233");
		yaz(a, R.id.editUserPassword, "gizli1");
		yaz(a, R.id.editUserPassword2, "gizli1");
		return a;
	}

	/**
	 * performClick toggles the box, so this is only used on forms whose box is still unticked.
	 */
	private static void imzalaGonder(Activity a) {
		a.findViewById(R.id.chkRulesConfirm).performClick();
		a.findViewById(R.id.btnUserSignUp).performClick();
	}

	/**
	 * Idling after the click lets the button's follow-up, such as finishing or showing a new
	 * alert, run before the next check.
	 */
	static void tikla(int tus) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(tus).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Gives null when no alert exists or the latest one is closed, so wait conditions stay false
	 * until a new alert appears.
	 */
	static String mesaj() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}
}
