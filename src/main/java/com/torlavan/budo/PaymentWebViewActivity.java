/*
 * Runs the 3D payment step in a WebView. The ticket model from the intent is turned into a string,
 * encoded as UTF-8 and POSTed to Services.Payment_Endpoint, and page loads are then watched. When
 * a page URL names a result or 3D error page, the page HTML is passed back through the HTMLOUT
 * JavaScript bridge. If that HTML holds the success markers, the PNR codes are parsed and returned
 * with RESULT_OK. While this screen is open, it registers itself in static fields of two payment
 * screens and clears them on destroy.
 */
package com.torlavan.budo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlavan.budo.model.ModelTicket3D;
import com.torlavan.budo.service.Services;
import com.torlavan.budo.tools.Constants;
import com.torlavan.budo.tools.PNRParser;

import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

public class PaymentWebViewActivity extends SherlockActivity {

	private static final String TAG = "WebViewActivity";

	private ProgressDialog pDialog;

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Lets those screens reach this one while it exists; both fields are reset in onDestroy.
		OdemeBilgileriActivity.activity = this;
		DegisimOdemeBilgileriActivity.activity = this;

		webView = new WebView(this);
		pDialog = new ProgressDialog(this);
		setContentView(webView);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));

		// JavaScript is needed both by the payment pages and by the processHTML call injected
		// after a result page loads.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new CustomJavaScriptInterface(this), "HTMLOUT");
		webView.setWebViewClient(new BudoWebViewClient());

		ModelTicket3D paymentCreateResponse = (ModelTicket3D) getIntent().getSerializableExtra("ModelTicket3D");

		byte[] postData = generatePostData(paymentCreateResponse);
		webView.postUrl(Services.Payment_Endpoint, postData);

	}

	/**
	 * Callers start the payment here and read the PNRs back with getPNR on RESULT_OK, so the
	 * "ModelTicket3D" and "pnrs" keys must match those used in this class.
	 */
	public static void startActivityForResult(SherlockActivity self, ModelTicket3D model, int requestCode) {
		Intent i = new Intent(self, PaymentWebViewActivity.class);
		i.putExtra("ModelTicket3D", model);
		self.startActivityForResult(i, requestCode);
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<String> getPNR(Intent data) {
		// Returns null when the result intent carries no "pnrs" extra, as in a cancelled result.
		return (ArrayList<String>) data.getSerializableExtra("pnrs");
	}

	/**
	 * Closes the progress dialog shown by onPageFinished before handing the PNR list back to the
	 * caller.
	 */
	private void finishActivityWithOK(ArrayList<String> pnrNo) {
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
		Intent i = new Intent();
		i.putExtra("pnrs", pnrNo);
		setResult(RESULT_OK, i);
		finish();
	}

	private void finishActivityWithCancelled(String error) {
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
		Intent i = new Intent();
		i.putExtra("error", error);
		setResult(RESULT_CANCELED, i);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up cancels with an empty error string, so the caller gets RESULT_CANCELED and no
			// PNRs.
			finishActivityWithCancelled("");
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Builds the body that is POSTed to the payment page.
	 * 
	 * @return POST data
	 */
	private byte[] generatePostData(ModelTicket3D paymentCreateResponse) {
		String postData = paymentCreateResponse.toString();
		Log.i(TAG, "generatePostData()");
		return EncodingUtils.getBytes(postData, "UTF-8");
	}

	private class BudoWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(TAG, "shouldOverrideUrlLoading(" + view + ", " + url + ")");

			Log.i(TAG, "shouldOverrideUrlLoading(" + view + ", " + url + ")");

			Log.i(TAG, "shouldOverrideUrlLoading(" + view + ", " + url + ")");
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.i(TAG, "onPageFinished(" + view + ", " + url + ")");
			// A plain substring test, so any URL containing one of these names starts extraction.
			// The 3D error page is handled the same way and is judged later from its HTML.
			if (url.contains("SuccessMobil") || url.contains("OdemeBasariliMobil.aspx") || url.contains("DegisimBasariliMobil.aspx") || url.contains("DegisimBasariliMobil.aspx")
					|| url.contains("Error3DMobil")) {
				pDialog.setMessage(Constants.PreparingMessage);
				// Not cancelable, so the user cannot dismiss it while the page HTML is being
				// processed.
				pDialog.setCancelable(false);
				pDialog.show();

				Log.i(TAG, "onPageFinished(" + view + ", " + url + ") -- odeme basarili");

				// hand the rendered result page to CustomJavaScriptInterface.processHTML
				view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");

			}
		}
	}

	public class CustomJavaScriptInterface {

		private Context ctx;

		CustomJavaScriptInterface(Context ctx) {
			this.ctx = ctx;
		}

		/**
		 * The annotation is required on API 17 and later for JavaScript to be able to call this
		 * method.
		 */
		@JavascriptInterface
		public void processHTML(String html) {
			Log.i(TAG, "processHTML(" + html + ")");

			// Only a page that contains IsSucces and PNRGidis and does not contain Hata finishes
			// with OK. Any other page leaves this activity as it is.
			if (html.contains("IsSucces") && !html.contains("Hata") && html.contains("PNRGidis")) {
				finishActivityWithOK(PNRParser.getAllPnrs(normalize(html)));
			}
		}

		/**
		 * Line breaks are removed so PNRParser receives the HTML as one line.
		 */
		private String normalize(String html) {
			// strip line feeds and carriage returns
			return html.replace("\n", "").replace("\r", "");
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static references so those screens no longer point at a destroyed activity.
		super.onDestroy();
		OdemeBilgileriActivity.activity = null;
		DegisimOdemeBilgileriActivity.activity = null;
	}
}
