/*
 * Checks the About screen: the travel rules in a WebView, then the ship list that replaces them,
 * then a ship's saloons in SalonActivity. The saloon step pauses background tasks to show that
 * loading finishes off the main thread before the list changes. The second case drives
 * HakkindaListAdapter directly, reusing one row view across ships, to check that a reused row
 * shows only the current ship's saloons.
 */
package com.torlavan.budo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torlavan.budo.adapter.HakkindaListAdapter;
import com.torlavan.budo.model.Gemi;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 10: the travel rules; the ships, then a ship's saloons. */
@RunWith(RobolectricTestRunner.class)
public class HakkindaTest {

	@Test
	public void rulesThenShipsThenSaloons() throws Exception {
		Sunucu.server.getPort();
		HakkindaActivity a = Robolectric.buildActivity(HakkindaActivity.class).setup().get();
		Sunucu.bekle(() -> !ShadowDialog.getLatestDialog().isShowing());
		WebView web = (WebView) a.findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<h3>Yolculuk Kuralları</h3>"));

		// btnGemi swaps the same screen from the WebView to list2 instead of starting a new
		// activity.
		a.findViewById(R.id.btnGemi).performClick();
		Sunucu.bekle(() -> !ShadowDialog.getLatestDialog().isShowing());
		ListView gemiler = (ListView) a.findViewById(R.id.list2);
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.VISIBLE, gemiler.getVisibility());
		assertEquals(2, gemiler.getAdapter().getCount());
		// Lays out the list's rows so getChildAt returns real views.
		shadowOf(gemiler).populateItems();
		View satir = gemiler.getChildAt(1);
		assertEquals("Orhangazi-2", ((TextView) satir.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("Yolcu Sayısı: 250", ((TextView) satir.findViewById(R.id.txtCount)).getText().toString());

		shadowOf(gemiler).performItemClick(0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(SalonActivity.class.getName(), i.getComponent().getClassName());
		// With the paused executor installed, SalonActivity's background task waits until the test
		// runs it.
		PausedExecutorService arka = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(arka);
		SalonActivity s = Robolectric.buildActivity(SalonActivity.class, i).setup().get();
		ListView salonlar = (ListView) s.findViewById(R.id.list);
		// runAll runs the background work on this thread, while the result is still queued for the
		// main looper, so the adapter stays empty.
		arka.runAll(); // loaded, but the list's data changes only on the main thread
		assertEquals(0, salonlar.getAdapter().getCount());
		// Puts the default executor back, so later tasks in this and other cases run as usual.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Waiting here lets the main looper deliver the queued result, and then the three saloons
		// appear.
		Sunucu.bekle(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, salonlar.getAdapter().getCount());
		shadowOf(salonlar).populateItems();
		satir = salonlar.getChildAt(2);
		assertEquals("VIP Salon", ((TextView) satir.findViewById(R.id.txtTitleSalon)).getText().toString());
		assertEquals("Koltuklar: 351 - 400", ((TextView) satir.findViewById(R.id.txtSalonKoltuklar)).getText().toString());

		a.findViewById(R.id.btnYolculuk).performClick();
		Sunucu.bekle(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, gemiler.getVisibility());

		// the ships again: each shows once
		a.findViewById(R.id.btnGemi).performClick();
		Sunucu.bekle(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, gemiler.getAdapter().getCount());
	}

	@Test
	public void recycledShipRowShowsOnlyItsOwnSaloons() {
		// No server is needed: the ships and saloons are built here and fed straight to the
		// adapter.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Gemi g1 = new Gemi("G1", "Osmangazi-1", "400"), g2 = new Gemi("G2", "Orhangazi-2", "250");
		// Salon is an inner class of Gemi, so each saloon is created through its ship instance.
		g1.setSalonList(Arrays.asList(g1.new Salon("S11", "Alt Salon", "1", "200")));
		g2.setSalonList(Arrays.asList(g2.new Salon("S21", "Ana Salon", "1", "180")));
		BaseAdapter liste = new HakkindaListAdapter().new SetupListSimpleAdapter(a,
				Arrays.asList(g1, g2, new Gemi("G3", "Gemlik", "100")));
		View satir = liste.getView(0, null, null);
		// Puts the row in a window, as a list would, before it is reused.
		a.setContentView(satir);
		// The same view is passed back as convertView: first G2 over G1's saloons, then G3 with no
		// saloon list, then G2 again.
		for (int i : new int[] { 1, 2, 1 }) // G2 over G1's shown saloons, then over a row hidden for G3
			satir = liste.getView(i, satir, null);
		LinearLayout salonlar = (LinearLayout) satir.findViewById(R.id.salonItemsLayout);
		// Two children with G2's single saloon first shows the row holds no saloon left from G1 or
		// from the earlier G2 pass.
		assertEquals(2, salonlar.getChildCount());
		assertEquals("Ana Salon", ((TextView) salonlar.getChildAt(0)).getText().toString());
	}
}
