/*
 * Checks the prices screen against the test server: the discount-conditions HTML, the route button
 * with its list dialog, and the price rows that each route fills in. The second case loads once
 * with the working address to fill the cache, then points Services' SOAP address at a closed port
 * through DuyuruTest's helpers and expects the cached prices for more than one route. The address
 * is restored in finally. assertFiyat reads one row's title and price from pricesTableLayout.
 */
package com.torlavan.budo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlavan.budo.tools.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9: prices with the discount conditions, the route picker, and the cached prices when the server is down. */
@RunWith(RobolectricTestRunner.class)
public class FiyatlarTest {

	@Test
	public void pricesConditionsAndRoutePicker() throws Exception {
		Sunucu.server.getPort();
		FiyatlarActivity a = ac();
		// The conditions are loaded as HTML into webView1, so only the heading at the start is
		// checked.
		assertTrue(shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data
				.startsWith("<h3>İndirim Koşulları</h3>"));
		Button rota = (Button) a.findViewById(R.id.btnPricesDirection);
		// After loading, the button shows the first route, and its price rows are already filled.
		assertEquals("Mudanya - Eminönü", rota.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tableLayout).getVisibility());
		assertFiyat(a, 0, "Tam", "60.00");
		assertFiyat(a, 2, "Öğrenci", "36.00");

		rota.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Three routes are offered; clickOnItem(2) picks the third, which redraws the table with
		// its own seven rows.
		assertEquals(3, d.getListView().getAdapter().getCount());
		shadowOf(d).clickOnItem(2);
		assertEquals("Armutlu - Yenikapı", rota.getText().toString());
		assertEquals(7, ((LinearLayout) a.findViewById(R.id.pricesTableLayout)).getChildCount());
		assertFiyat(a, 0, "Tam", "45.00");
		assertFiyat(a, 1, "Çocuk", "22.50");
	}

	@Test
	public void serverDownShowsCachedPrices() throws Exception {
		Sunucu.server.getPort();
		// A good load first, so the cache holds prices before the server is made unreachable.
		ac();
		String eski = DuyuruTest.adres("SoapAddress", DuyuruTest.kapaliAdres());
		try {
			FiyatlarActivity a = ac();
			assertEquals(Constants.CantConnectMessage, ShadowToast.getTextOfLatestToast());
			assertEquals("Mudanya - Eminönü", ((Button) a.findViewById(R.id.btnPricesDirection)).getText().toString());
			assertFiyat(a, 0, "Tam", "60.00");
			a.findViewById(R.id.btnPricesDirection).performClick();
			// Item 1 (the second route) still shows its own price of 55.00, so the cache keeps
			// every route and not only the one on show.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			assertFiyat(a, 0, "Tam", "55.00");
		} finally {
			DuyuruTest.adres("SoapAddress", eski);
		}
	}

	private static FiyatlarActivity ac() throws Exception {
		FiyatlarActivity a = Robolectric.buildActivity(FiyatlarActivity.class).setup().get();
		Sunucu.bekle(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/**
	 * satir is a child index in pricesTableLayout; prices are compared as text with two decimals.
	 */
	private static void assertFiyat(FiyatlarActivity a, int satir, String ad, String fiyat) {
		View v = ((LinearLayout) a.findViewById(R.id.pricesTableLayout)).getChildAt(satir);
		assertEquals(ad, ((TextView) v.findViewById(R.id.txtPricesCatTitle)).getText().toString());
		assertEquals(fiyat, ((TextView) v.findViewById(R.id.txtPricesCatPrice)).getText().toString());
	}
}
