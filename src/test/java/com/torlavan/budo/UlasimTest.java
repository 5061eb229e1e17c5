/*
 * Checks the screen that lists sales points and card dealers loaded from the local server. After
 * each load the test waits for the loading dialog to close. It then fills the list rows with
 * populateItems so that getChildAt returns views. It reads each row's title, phone and the geo
 * intent its map button starts. The dealer switch runs once on a paused executor, so the disabled
 * button and the unchanged adapter can be seen before the main thread applies the new data.
 */
package com.torlavan.budo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torlavan.budo.model.Ulasim;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 11: the sales points and the card dealers, and the map intent. */
@RunWith(RobolectricTestRunner.class)
public class UlasimTest {

	@Test
	public void salesPointsDealersAndMap() throws Exception {
		Sunucu.server.getPort();
		UlasimActivity a = Robolectric.buildActivity(UlasimActivity.class).setup().get();
		// Loading counts as done once the latest dialog, the one shown at setup, is no longer
		// showing.
		Sunucu.bekle(() -> !ShadowDialog.getLatestDialog().isShowing());
		ListView liste = (ListView) a.findViewById(R.id.list);
		assertEquals(2, liste.getAdapter().getCount());
		// The list does not lay out its rows on its own here, so without this call getChildAt(0)
		// would be null.
		shadowOf(liste).populateItems();
		View satir = liste.getChildAt(0);
		assertEquals("Mudanya İskelesi Gişe", ((TextView) satir.findViewById(R.id.txtTitleUl)).getText().toString());
		assertEquals("0224 544 00 01", ((TextView) satir.findViewById(R.id.txtTelephone)).getText().toString());
		satir.findViewById(R.id.btnMap).performClick();
		Intent harita = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, harita.getAction());
		// The geo URI takes the row's coordinates and its title in parentheses.
		assertEquals("geo:0,0?q=40.3755,28.8846 (Mudanya İskelesi Gişe)", harita.getData().toString());

		// With the paused executor, the background load runs only at runAll, so the button can be
		// checked while loading is pending.
		PausedExecutorService arka = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(arka);
		a.findViewById(R.id.btnBilet).performClick();
		assertFalse(a.findViewById(R.id.btnBilet).isEnabled());
		arka.runAll(); // loaded, but the shown list's data changes only on the main thread
		// The adapter still holds the sales points at this point.
		assertEquals("Mudanya İskelesi Gişe", ((Ulasim) liste.getAdapter().getItem(0)).getName());
		// Removes the override before waiting, so the queued main-thread update can run.
		ShadowPausedAsyncTask.overrideExecutor(null);
		Sunucu.bekle(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, liste.getAdapter().getCount());
		shadowOf(liste).populateItems();
		satir = liste.getChildAt(1);
		assertEquals("Çarşı Kırtasiye", ((TextView) satir.findViewById(R.id.txtTitleUl)).getText().toString());
		satir.findViewById(R.id.btnMap).performClick();
		assertEquals("geo:0,0?q=40.2130,28.9720 (Çarşı Kırtasiye)", shadowOf(a).getNextStartedActivity().getData().toString());

		// Switches back to the sales points; its second row is read after the reload.
		a.findViewById(R.id.btnSatis).performClick();
		Sunucu.bekle(() -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(liste).populateItems();
		assertEquals("Kent Meydanı Satış Noktası",
				((TextView) liste.getChildAt(1).findViewById(R.id.txtTitleUl)).getText().toString());
	}
}
