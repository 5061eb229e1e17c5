/*
 * Checks the announcements screen against the test server: each case builds DuyuruActivity, waits
 * for its progress dialog to close, then reads the rows of announcementTableLayout. The first case
 * checks one plain-text row and one HTML row, then follows the HTML row's full-screen button into
 * WebViewActivity. The second case points Services' SOAP address at a closed port by reflection,
 * once with nothing cached and once after a good load has filled the cache. Each such change is
 * undone in a finally block so that later cases reach the server again; kapaliAdres and adres are
 * shared with FiyatlarTest.
 */
package com.torlavan.budo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlavan.budo.service.Services;
import com.torlavan.budo.tools.Constants;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the announcements, the HTML one full screen, and the cached list when the server is down. */
@RunWith(RobolectricTestRunner.class)
public class DuyuruTest {

	/**
	 * Only the start of the HTML announcement is pinned, so the checks use startsWith and the rest
	 * of the markup may change.
	 */
	private static final String HTML = "<table border=\"1\"><tr><th>Hat</th>";

	@Test
	public void announcementsThenHtmlOneFullScreen() throws Exception {
		// Reading a static field of Sunucu makes its class initialize before the activity sends
		// its first request.
		Sunucu.server.getPort();
		LinearLayout tablo = ac();
		assertEquals(2, tablo.getChildCount());
		// Row 0 is the plain announcement and row 1 the HTML one; each row has both a text layout
		// and a web layout, with the unused one GONE.
		View duz = tablo.getChildAt(0), html = tablo.getChildAt(1);
		assertEquals("Bayram boyunca Mudanya - Eminönü hattında ek seferler yapılacaktır.",
				((TextView) duz.findViewById(R.id.txtAnnouncementText)).getText().toString());
		assertEquals(View.GONE, duz.findViewById(R.id.webViewLayout).getVisibility());
		assertEquals(View.GONE, html.findViewById(R.id.textViewLayout).getVisibility());
		assertTrue(shadowOf((WebView) html.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.startsWith(HTML));

		html.findViewById(R.id.btnFullScreen).performClick();
		// Robolectric only records the started intent, so the test builds WebViewActivity from it
		// by hand.
		Intent tam = shadowOf((android.app.Activity) tablo.getContext()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), tam.getComponent().getClassName());
		WebViewActivity ekran = Robolectric.buildActivity(WebViewActivity.class, tam).setup().get();
		assertEquals("Duyurular", ekran.getSupportActionBar().getTitle());
		assertTrue(shadowOf((WebView) ekran.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.startsWith(HTML));
	}

	@Test
	public void serverDownShowsMessageAndCachedList() throws Exception {
		Sunucu.server.getPort();
		// adres returns the working address so both finally blocks can put it back.
		String eski = adres("SoapAddress", kapaliAdres());
		try {
			// On the first run nothing is cached, so a failed load leaves the table empty and only
			// the toast appears.
			assertEquals(0, ac().getChildCount()); // nothing cached yet
			assertEquals(Constants.CantConnectMessage, ShadowToast.getTextOfLatestToast());
		} finally {
			adres("SoapAddress", eski);
		}
		// A load with the working address fills the cache that the next down-server run reads
		// back.
		ac();
		// Clears the earlier toast, so the next check can only pass if this run shows the message
		// again.
		ShadowToast.reset();
		adres("SoapAddress", kapaliAdres());
		try {
			LinearLayout tablo = ac();
			assertEquals(Constants.CantConnectMessage, ShadowToast.getTextOfLatestToast());
			assertEquals(2, tablo.getChildCount());
			// The cached HTML row keeps its web layout visible, so the cache holds the HTML kind
			// and not only the text.
			assertEquals(View.VISIBLE, tablo.getChildAt(1).findViewById(R.id.webViewLayout).getVisibility());
		} finally {
			adres("SoapAddress", eski);
		}
	}

	private static LinearLayout ac() throws Exception {
		DuyuruActivity a = Robolectric.buildActivity(DuyuruActivity.class).setup().get();
		Sunucu.bekle(() -> !ShadowDialog.getLatestDialog().isShowing());
		return (LinearLayout) a.findViewById(R.id.announcementTableLayout);
	}

	/** An address on a port where nothing listens. */
	static String kapaliAdres() throws Exception {
		// Port 0 lets the system pick a free port; once the socket closes, nothing listens there
		// and a connection to it fails.
		ServerSocket s = new ServerSocket(0);
		s.close();
		return "http://127.0.0.1:" + s.getLocalPort() + "/mobil.asmx";
	}

	/** Sets one of Services' address fields, read once at class load; returns the old value. */
	static String adres(String alan, String deger) throws Exception {
		// The field is static, so f.get(null) and f.set(null, ...) act on the class itself, and
		// every later request reads the new value.
		Field f = Services.class.getDeclaredField(alan);
		f.setAccessible(true);
		String eski = (String) f.get(null);
		f.set(null, deger);
		return eski;
	}
}
