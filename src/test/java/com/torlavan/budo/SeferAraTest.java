package com.torlavan.budo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.torlavan.budo.tools.Constants;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: voyage search, one-way and round trip, and the search form's messages. */
@RunWith(RobolectricTestRunner.class)
public class SeferAraTest {

	/**
	 * Reading Sunucu.server runs its static initializer, which starts the server and sets the
	 * address properties before any activity is built.
	 */
	@BeforeClass
	public static void sunucu() {
		Sunucu.server.getPort();
	}

	/** Runs the click, then waits for a new alert or list dialog (not a progress dialog) and returns it. */
	static AlertDialog dialog(Runnable tikla) throws Exception {
		// Keep the alert already showing, so a dialog left over from an earlier step is not taken
		// as the new one.
		final AlertDialog once = ShadowAlertDialog.getLatestAlertDialog();
		tikla.run();
		Sunucu.bekle(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog extends AlertDialog and shows first while the request runs, so the
			// wait must skip it to reach the result dialog.
			return d != null && d != once && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks the view and returns the message of the alert it shows. */
	static String mesaj(final View v) throws Exception {
		return shadowOf(dialog(v::performClick)).getMessage().toString();
	}

	/** Clicks the view and picks item i of the list dialog it opens. */
	static void sec(final View v, int i) throws Exception {
		shadowOf(dialog(v::performClick)).clickOnItem(i);
	}

	/** Clicks the date button and sets the day in its date dialog (month 1-12). */
	static void tarih(View b, int yil, int ay, int gun) {
		b.performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are 0-based, so ay 6 is passed as 5 (June).
		d.updateDate(yil, ay - 1, gun);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle so the date listener's toast or dialog can be seen by the caller.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Today plus the given number of days, set through the date dialog. */
	static void tarih(View b, int ileri) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, ileri);
		tarih(b, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	/** Turns the number picker to n as a user would. */
	static void sayi(NumberPicker p, int n) {
		int eski = p.getValue();
		p.setValue(n);
		// setValue does not fire the change listener, so it is called by hand to run the
		// activity's own handling.
		shadowOf(p).getOnValueChangeListener().onValueChange(p, eski, n);
	}

	/** The next screen the activity starts, once it has started one. */
	static Intent sonraki(final Activity a) throws Exception {
		Sunucu.bekle(() -> shadowOf(a).peekNextStartedActivity() != null);
		// getNextStartedActivity removes the intent from the queue, so a later call only sees a
		// newer start.
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Searches Mudanya -> Eminönü the given days ahead (and back when donus >= 0) with the given passenger counts,
	 * closing the free-children notice when it shows.
	 */
	static SeferAraActivity ara(int tam, int indirimli, int ucretsiz, int gidis, int donus) throws Exception {
		SeferAraActivity a = Robolectric.buildActivity(SeferAraActivity.class).setup().get();
		// Item 0 of both lists is Mudanya and Eminönü, as the first test asserts.
		sec(a.findViewById(R.id.btnFromWhere), 0);
		sec(a.findViewById(R.id.btnToWhere), 0);
		tarih(a.findViewById(R.id.btnFirstDate), gidis);
		// A negative donus leaves the return date unset, which gives a one-way search.
		if (donus >= 0)
			tarih(a.findViewById(R.id.btnLastDate), donus);
		sayi(a.pickerFullFare, tam);
		sayi(a.pickerDiscounted, indirimli);
		sayi(a.pickerFree, ucretsiz);
		// The notice shows only when free children outnumber full-fare plus discounted passengers;
		// its negative button goes on with the search.
		if (tam + indirimli < ucretsiz)
			dialog(a.findViewById(R.id.btnRequest)::performClick).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		else
			a.findViewById(R.id.btnRequest).performClick();
		return a;
	}

	@Test
	public void oneWayThenRoundTripListVoyages() throws Exception {
		SeferAraActivity a = ara(2, 1, 1, 1, -1);
		assertEquals("Mudanya", ((Button) a.findViewById(R.id.btnFromWhere)).getText().toString());
		assertEquals("Eminönü", ((Button) a.findViewById(R.id.btnToWhere)).getText().toString());
		assertEquals(SeferSecActivity.class.getName(), sonraki(a).getComponent().getClassName());
		assertEquals(2, SeferAraActivity.gidisSeferList.size());
		assertEquals("07:30", SeferAraActivity.gidisSeferList.get(0).ListToStringArray(SeferAraActivity.gidisSeferList)[0]);
		// The result lists are static and outlive one search; a one-way search leaves the return
		// list null.
		assertNull(SeferAraActivity.donusSeferList);
		assertEquals(2, SeferAraActivity.countFullFarePassenger);
		assertEquals(1, SeferAraActivity.countDiscountedPassenger);
		assertEquals(1, SeferAraActivity.countFreePassenger);

		// The same activity searches again, now with a return two days on.
		tarih(a.findViewById(R.id.btnLastDate), 2);
		a.findViewById(R.id.btnRequest).performClick();
		assertEquals(SeferSecActivity.class.getName(), sonraki(a).getComponent().getClassName());
		assertEquals(((Button) a.findViewById(R.id.btnLastDate)).getText().toString(), SeferAraActivity.returnFromDateStr);
		assertEquals("10:00", SeferAraActivity.donusSeferList.get(0).ListToStringArray(SeferAraActivity.donusSeferList)[0]);
	}

	@Test
	public void missingFieldsAndDateRulesShowMessages() throws Exception {
		SeferAraActivity a = Robolectric.buildActivity(SeferAraActivity.class).setup().get();
		View ara = a.findViewById(R.id.btnRequest), ilk = a.findViewById(R.id.btnFirstDate), son = a.findViewById(R.id.btnLastDate);
		assertEquals(Constants.SeferAra.SelectStartDateError, mesaj(ara));
		// The return date button is also refused until an outbound date is set.
		assertEquals(Constants.SeferAra.SelectStartDateError, mesaj(son));
		a.findViewById(R.id.btnToWhere).performClick();
		// A destination picked before the departure pier gives a toast, not a dialog.
		assertEquals(Constants.SeferAra.SelectStartPositionError, ShadowToast.getTextOfLatestToast());

		// A past outbound date is refused with a toast.
		tarih(ilk, -1);
		assertEquals(Constants.SeferAra.InvalidDateError, ShadowToast.getTextOfLatestToast());
		tarih(ilk, 3);
		String gidis = ((Button) ilk).getText().toString();
		tarih(son, 2);
		// An early return date is refused when it is set, so the alert is already there and no
		// wait is needed.
		assertEquals(Constants.SeferAra.InvalidReturnDateError, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(Constants.SeferAra.SelectStartPositionError, mesaj(ara));

		sec(a.findViewById(R.id.btnFromWhere), 0);
		assertEquals(Constants.SeferAra.SelectEndPositionError, mesaj(ara));
		tarih(son, 4);
		// With a return date set, the same missing destination is reported with another message.
		assertEquals(Constants.SeferAra.SelectReturnPositionError, mesaj(ara));
		// Clearing the return date makes the search one-way again.
		a.findViewById(R.id.btnDeleteLastDate).performClick();
		sec(a.findViewById(R.id.btnToWhere), 0);
		sayi(a.pickerFullFare, 0);
		assertEquals(Constants.SeferAra.InvalidAdultCountError, mesaj(ara));

		// Free children beyond the adults: the notice, then the search with the excess as discounted passengers
		sayi(a.pickerDiscounted, 1);
		sayi(a.pickerFree, 3);
		AlertDialog d = dialog(ara::performClick);
		assertEquals(Constants.SeferAra.ChildrenOverCountMessage, shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(SeferSecActivity.class.getName(), sonraki(a).getComponent().getClassName());
		// 3 free children against 0 full-fare and 1 discounted: 3 - 1 = 2 go over as discounted.
		assertEquals(2, SeferAraActivity.countRemainder);
		assertEquals(gidis, SeferAraActivity.goTotDateStr);
		assertNull(SeferAraActivity.donusSeferList);
		// fewer free children, searched again from the same screen: no remainder is left over
		sayi(a.pickerFree, 1);
		// countRemainder is static, so this checks that a new search sets it back to 0 instead of
		// keeping 2.
		ara.performClick();
		assertEquals(SeferSecActivity.class.getName(), sonraki(a).getComponent().getClassName());
		assertEquals(0, SeferAraActivity.countRemainder);
	}
}
