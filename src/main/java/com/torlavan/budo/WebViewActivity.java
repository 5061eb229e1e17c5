/*
 * Displays an HTML string taken from the intent's extras, with the title extra on the action bar.
 * The page is loaded from memory with no base URL, as UTF-8 text/html. The Up arrow closes the
 * screen.
 */
package com.torlavan.budo;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Shows the HTML of the "html" extra full screen, under the "title" extra.
 */
public class WebViewActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));

		((WebView) findViewById(R.id.webView)).loadDataWithBaseURL(null,
				getIntent().getStringExtra("html"), "text/html", "utf-8", null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up is enabled in onCreate; handling it here with finish returns to the calling screen.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
