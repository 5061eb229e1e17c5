/*
 * Checks the passenger screen that SeferSecTest.yolcuEkrani builds. It has one row per passenger
 * in layoutInflate, and rows are filled by hand or from saved passengers. The screen validates
 * them, may identity-check them, and then opens the payment screen. The first test adds two saved
 * passengers through KayitliYolcularActivity before the search, and the passenger rows then offer
 * them. Message checks use SeferAraTest.mesaj, which clicks and waits for the alert. toplamlar
 * waits for the payment intent and compares its three amounts.
 */
package com.torlavan.budo;

import static com.torlavan.budo.OdemeTest.metin;
import static com.torlavan.budo.SeferAraTest.mesaj;
import static com.torlavan.budo.SeferAraTest.sec;
import static com.torlavan.budo.SeferAraTest.sonraki;
import static com.torlavan.budo.SeferAraTest.tarih;
import static com.torlavan.budo.SeferSecTest.yolcuEkrani;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torlavan.budo.tools.Constants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the passenger rows, their checks, the identity check, the pickers, then the totals on the payment screen. */
@RunWith(RobolectricTestRunner.class)
public class YolcuBilgileriTest {

	@BeforeClass
	public static void sunucu() {
		// Starts the shared server before any test builds a screen.
		Sunucu.server.getPort();
	}

	/**
	 * Rows come in passenger order: full fare, then discounted, then free children, then paid
	 * child rows.
	 */
	private static View satir(YolcuBilgileriActivity y, int i) {
		return ((LinearLayout) y.findViewById(R.id.layoutInflate)).getChildAt(i);
	}

	/**
	 * Sets only the text fields; the birth date and category stay as they were.
	 */
	private static void doldur(View satir, String ad, String soyad, String tc) {
		((EditText) satir.findViewById(R.id.editPassengerName)).setText(ad);
		((EditText) satir.findViewById(R.id.editPassengerSurname)).setText(soyad);
		((EditText) satir.findViewById(R.id.editPassengerNationNo)).setText(tc);
	}

	/** Opens the payment screen the passenger screen starts and checks its ticket, service and total amounts. */
	private static void toplamlar(YolcuBilgileriActivity y, double bilet, double hizmet) throws Exception {
		// Fails after 15 s if the click started nothing, for example when a validation alert
		// showed instead.
		Intent i = sonraki(y);
		assertEquals(OdemeBilgileriActivity.class.getName(), i.getComponent().getClassName());
		// The payment screen is built from the started intent, as the app would open it.
		OdemeBilgileriActivity o = Robolectric.buildActivity(OdemeBilgileriActivity.class, i).setup().get();
		assertEquals(String.format("%.2f TL", bilet), ((TextView) o.findViewById(R.id.txtPaymentPreTotal)).getText().toString());
		assertEquals(String.format("%.2f TL", hizmet), ((TextView) o.findViewById(R.id.txtPaymentServiceFee)).getText().toString());
		// The total shown must equal ticket plus service, both formatted with two decimals.
		assertEquals(String.format("%.2f TL", bilet + hizmet), ((TextView) o.findViewById(R.id.txtPaymentAmount)).getText().toString());
	}

	@Test
	public void manualRowsPickersAndTotals() throws Exception {
		// A saved student, added through the saved-passengers form
		KayitliYolcularActivity k = Robolectric.buildActivity(KayitliYolcularActivity.class).setup().get();
		((EditText) k.findViewById(R.id.editSavedName)).setText("Zeynep");
		((EditText) k.findViewById(R.id.editSavedSurname)).setText("Çelik");
		((EditText) k.findViewById(R.id.editSavedNationNo)).setText("34567891238");
		// -20 * 365 = -7300 days, which ignores leap days, so the date is a few days short of 20
		// years back.
		tarih(k.findViewById(R.id.btnSavedBirthdate), -20 * 365);
		String dogum = ((Button) k.findViewById(R.id.btnSavedBirthdate)).getText().toString();
		// Category item 3 in the saved-passenger form; the row later shows it as "Öğrenci".
		sec(k.findViewById(R.id.btnSavedCategory), 3);
		k.findViewById(R.id.btnSavedAdd).performClick();
		// and a saved free child, offered only to child rows
		((EditText) k.findViewById(R.id.editSavedName)).setText("Elif");
		((EditText) k.findViewById(R.id.editSavedSurname)).setText("Kaya");
		((EditText) k.findViewById(R.id.editSavedNationNo)).setText("45678912316");
		// -730 days, about two years back.
		tarih(k.findViewById(R.id.btnSavedBirthdate), -2 * 365);
		sec(k.findViewById(R.id.btnSavedCategory), 6);
		k.findViewById(R.id.btnSavedAdd).performClick();

		// 1 full fare, 1 discounted, 3 free children: the child beyond the adults gets a paid child row
		YolcuBilgileriActivity y = yolcuEkrani(1, 1, 3, false);
		// 1 + 1 + 3 = 5 rows: index 0 is full fare, 1 is discounted, 2 and 3 are free, and 4 is
		// the paid child row for the third child.
		assertEquals(5, ((LinearLayout) y.findViewById(R.id.layoutInflate)).getChildCount());
		View tam = satir(y, 0), ind = satir(y, 1), ucretsiz = satir(y, 2), ucretsiz2 = satir(y, 3), cocuk = satir(y, 4);
		// The discounted row starts with no category picked.
		assertEquals("İndirim Türü Seçiniz", metin(ind, R.id.btnPassengerCategory));
		// The second free child's parent defaults to passenger 2.
		assertEquals("2. Yolcu", metin(ucretsiz2, R.id.btnPassengerParent));
		assertEquals("Çocuk", metin(cocuk, R.id.btnPassengerCategory));

		doldur(tam, "Ahmet", "Yılmaz", "10000000146");
		tarih(tam.findViewById(R.id.btnPassengerBirthdate), 1980, 4, 15);
		// Item 0 of the category list is "65 Yaş ve Üstü".
		sec(ind.findViewById(R.id.btnPassengerCategory), 0);
		assertEquals("65 Yaş ve Üstü", metin(ind, R.id.btnPassengerCategory));
		// Saved passenger 0 overwrites the row's category, name, number and birth date that were
		// set before.
		sec(ind.findViewById(R.id.btnKayitliKullanici), 0);
		assertEquals("Öğrenci", metin(ind, R.id.btnPassengerCategory));
		assertEquals("Zeynep", metin(ind, R.id.editPassengerName));
		assertEquals("34567891238", metin(ind, R.id.editPassengerNationNo));
		assertEquals(dogum, metin(ind, R.id.btnPassengerBirthdate));
		// This row's saved list offers only the free child, so item 0 is Elif.
		sec(ucretsiz.findViewById(R.id.btnKayitliKullanici), 0);
		assertEquals("Elif", metin(ucretsiz, R.id.editPassengerName));
		// a child's number is not filled from the saved passenger
		((EditText) ucretsiz.findViewById(R.id.editPassengerNationNo)).setText("45678912316");
		// Parent item 1 shows as "2. Yolcu" and is stored as getParent() == 1, as the last check
		// shows.
		sec(ucretsiz.findViewById(R.id.btnPassengerParent), 1);
		assertEquals("2. Yolcu", metin(ucretsiz, R.id.btnPassengerParent));
		doldur(ucretsiz2, "Ece", "Kaya", "12345678950");
		// -365 days, a one-year-old.
		tarih(ucretsiz2.findViewById(R.id.btnPassengerBirthdate), -365);
		doldur(cocuk, "Can", "Kaya", "12345678950");
		// -4 * 365 = -1460 days, about four years.
		tarih(cocuk.findViewById(R.id.btnPassengerBirthdate), -4 * 365);

		// The identity check is off for this screen, so the click goes straight on to payment.
		y.findViewById(R.id.btnRequest).performClick();
		// 60.00 full + 36.00 student + 0 + 0 free + 30.00 child; 1.00 service fee per paid ticket
		toplamlar(y, 126, 3);
		// Index 2 of the passenger list is the first free child.
		assertEquals(1, YolcuBilgileriActivity.passengerDataList.get(2).getParent());
	}

	@Test
	public void identityCheckRefusesThenFillsRows() throws Exception {
		YolcuBilgileriActivity y = yolcuEkrani(1, 1, 0, true);
		View tam = satir(y, 0), ind = satir(y, 1), devam = y.findViewById(R.id.btnRequest);
		doldur(tam, "Ahmet", "Yıldız", "10000000146");
		doldur(ind, "Mehmet", "Kaya", "23456789138");
		sec(ind.findViewById(R.id.btnPassengerCategory), 0);
		// The first row's surname does not match its number. The button stays "Kontrol Et", so the
		// user remains on this screen.
		assertEquals("1. yolcu için hatalı ad, soyad veya TC kimlik numarası girdiniz.", mesaj(devam));
		assertEquals("Kontrol Et", ((Button) devam).getText().toString());

		((EditText) tam.findViewById(R.id.editPassengerSurname)).setText("Yılmaz");
		// With the surname fixed, both rows pass and the payment screen opens. It shows two paid
		// tickets with 2.00 TL of service fee.
		devam.performClick();
		toplamlar(y, 90, 2);
		// The service's data replaces the typed names with upper-case ones, fills in birth date
		// and gender, and locks the name field.
		assertEquals("AHMET", metin(tam, R.id.editPassengerName));
		assertEquals("YILMAZ", metin(tam, R.id.editPassengerSurname));
		assertEquals("15.04.1980", metin(tam, R.id.btnPassengerBirthdate));
		assertTrue(((RadioButton) tam.findViewById(R.id.radioGenderMale)).isChecked());
		assertFalse(tam.findViewById(R.id.editPassengerName).isEnabled());
		// The discounted row also gets its birth date from the service.
		assertEquals("21.11.1950", metin(ind, R.id.btnPassengerBirthdate));
	}

	@Test
	public void foreignRowLeavesIdentityCheckForTheOthers() throws Exception {
		YolcuBilgileriActivity y = yolcuEkrani(2, 0, 0, true);
		doldur(satir(y, 0), "Ahmet", "Yıldız", "10000000146");
		((RadioButton) satir(y, 1).findViewById(R.id.radioNationForeign)).setChecked(true);
		// The foreign row has no number and takes its birth date by hand.
		doldur(satir(y, 1), "John", "Smith", "");
		tarih(satir(y, 1).findViewById(R.id.btnPassengerBirthdate), 1985, 6, 1);
		// The foreign row does not stop the first row from being checked and refused.
		assertEquals("1. yolcu için hatalı ad, soyad veya TC kimlik numarası girdiniz.", mesaj(y.findViewById(R.id.btnRequest)));
	}

	@Test
	public void fieldAndAgeChecks() throws Exception {
		YolcuBilgileriActivity y = yolcuEkrani(1, 1, 1, false);
		View tam = satir(y, 0), ind = satir(y, 1), ucretsiz = satir(y, 2), devam = y.findViewById(R.id.btnRequest);
		// Checks come one at a time in field order: name missing, name with a digit, invalid
		// number, birth date missing, then age against category.
		assertEquals("1. yolcunun isim bilgisi eksik.", mesaj(devam));
		doldur(tam, "Ali1", "Veli", "12345678901");
		assertEquals("1. yolcunun isim bilgisi geçersiz.", mesaj(devam));
		doldur(tam, "Ali", "Veli", "12345678901");
		assertEquals("1. yolcunun T.C. Kimlik No bilgisi geçersiz.", mesaj(devam));
		doldur(tam, "Ali", "Veli", "10000000146");
		assertEquals("1. yolcunun Doğum Tarihi bilgisi eksik.", mesaj(devam));
		// -1095 days, about three years, is under the full-fare minimum of 6.
		tarih(tam.findViewById(R.id.btnPassengerBirthdate), -3 * 365);
		assertEquals("1. yolcunun Kategori seçimi yanlış.\nTam kategorisindeki yolcular 6 yaşından küçük olamaz.", mesaj(devam));
		tarih(tam.findViewById(R.id.btnPassengerBirthdate), 1980, 4, 15);

		doldur(ind, "Ayşe", "Demir", "12345678950");
		tarih(ind.findViewById(R.id.btnPassengerBirthdate), 1992, 9, 3);
		devam.performClick();
		// A row without a category gets no alert; the category button carries the error "Seçiniz"
		// instead.
		assertEquals("Seçiniz", ((Button) ind.findViewById(R.id.btnPassengerCategory)).getError().toString());
		sec(ind.findViewById(R.id.btnPassengerCategory), 1);
		// Born in 1992, the passenger is over the student limit of 24 for item 1.
		assertEquals("2. yolcunun Kategori seçimi yanlış.\nÖğrenci kategorisindeki yolcular 24 yaşından büyük olamaz.", mesaj(devam));
		sec(ind.findViewById(R.id.btnPassengerCategory), 0);
		// The same birth date is under 65 for item 0.
		assertEquals("2. yolcunun Kategori seçimi yanlış.\n65 Yaş ve Üstü kategorisindeki yolcular 65 yaşından küçük olamaz.", mesaj(devam));

		// A free child's birth date more than six years back is refused by the picker
		tarih(ucretsiz.findViewById(R.id.btnPassengerBirthdate), -3650);
		assertEquals(Constants.SeferAra.InvalidChildrenBirthdateError, ShadowToast.getTextOfLatestToast());
		// The refused date is not written to the button.
		assertEquals("", metin(ucretsiz, R.id.btnPassengerBirthdate));
	}
}
