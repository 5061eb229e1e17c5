/*
 * Main menu screen, and static holder for the session id and the price and category lists.
 * onCreate pairs each button id with the activity at the same index, so the two arrays must keep
 * the same length and order. The membership button is wired separately because its target depends
 * on the stored login. When no push registration id is stored, onCreate requests registration with
 * the sender id. GetUserDetails runs the member lookup off the UI thread behind a cancelable
 * progress dialog and opens the member details screen only when the lookup returns an object.
 */
package com.torlavan.budo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gcm.GCMRegistrar;
import com.torlavan.budo.model.Fiyat;
import com.torlavan.budo.model.Kategori;
import com.torlavan.budo.preferences.PreferencesUtils;
import com.torlavan.budo.service.Services;
import com.torlavan.budo.tools.Constants;
import com.torlavan.budo.tools.RegisterDevice;
import com.torlavan.budo.tools.UITools;

import java.util.List;

/**
 * Main menu: one button per screen. Also holds the session id and the price and category lists
 * that Services and UITools share, and registers the device for push notices.
 */
public class MainActivity extends SherlockActivity {

	/**
	 * These are static, so every screen reads the same values for the life of the process; nothing
	 * in this class assigns them, so they stay null until other code does.
	 */
	public static String SessionId;
	public static List<Fiyat> PriceList;
	public static List<Kategori> CategoryList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle(RegisterDevice.appName);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));

		int[] buttons = { R.id.btnMainSeferAra, R.id.btnMainBiletlerim, R.id.btnMainDuyurular, R.id.btnMainFiyatlar,
				R.id.btnMainHakkinda, R.id.btnMainUlasim, R.id.btnMainIstekSikayet, R.id.btnMainSifremiUnuttum };
		Class<?>[] screens = { SeferAraActivity.class, KullaniciBiletleriActivity.class, DuyuruActivity.class, FiyatlarActivity.class,
				HakkindaActivity.class, UlasimActivity.class, IstekSikayetActivity.class, SifremiUnuttumActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// Copied to a final local so that each listener captures its own screen; the anonymous
			// class can't read the changing loop index.
			final Class<?> screen = screens[i];
			findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(MainActivity.this, screen));
				}
			});
		}

		findViewById(R.id.btnMainUyelikBilgilerim).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A signed-in member gets their details fetched first; anyone else lands on the
				// tickets screen, which holds the login form.
				if (new PreferencesUtils(getApplicationContext()).getIsActiveUser())
					new GetUserDetails().Run();
				else
					startActivity(new Intent(MainActivity.this, KullaniciBiletleriActivity.class));
			}
		});

		// An empty stored id means the device is not registered yet, so registration is requested
		// again on each launch until an id is stored.
		if (GCMRegistrar.getRegistrationId(this).equals(""))
			GCMRegistrar.register(this, RegisterDevice.senderId);
	}

	/**
	 * Fetches the member's details, which getUserDetails caches for UyelikBilgileriActivity, then
	 * opens that screen.
	 */
	private class GetUserDetails {

		AsyncTask<String, Void, Boolean> process;
		ProgressDialog prgDialog;

		@SuppressLint("NewApi")
		public void Run() {
			// executeOnExecutor exists only from Honeycomb on, where plain execute queues tasks on
			// a single serial thread; older devices fall back to execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				process = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			else
				process = new requestTask().execute("");
		}

		private class requestTask extends AsyncTask<String, Void, Boolean> {

			protected void onPreExecute() {
				prgDialog = new ProgressDialog(MainActivity.this);
				prgDialog.setMessage(Constants.LoadingMessage);
				// The Back key cancels the dialog, but a tap outside it does not.
				prgDialog.setCancelable(true);
				prgDialog.setCanceledOnTouchOutside(false);
				prgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						prgDialog.dismiss();
						// process holds the running task, so cancel(true) interrupts it; AsyncTask
						// then skips onPostExecute.
						process.cancel(true);
					}
				});
				prgDialog.show();
			}

			protected Boolean doInBackground(String... args) {
				try {
					PreferencesUtils prefs = new PreferencesUtils(getApplicationContext());
					// Success means only a non-null reply; any thrown error is printed and counted
					// as a failure.
					return new Services().new Kullanici().getUserDetails(getApplicationContext(), prefs.getActiveUserId()) != null;
				} catch (Exception ex) {
					ex.printStackTrace();
					return false;
				}
			}

			protected void onPostExecute(Boolean result) {
				// Guarded because the dialog may already have been dismissed.
				if (prgDialog.isShowing())
					prgDialog.dismiss();
				if (result)
					startActivity(new Intent(MainActivity.this, UyelikBilgileriActivity.class));
				else
					UITools.showServiceErrorToast(MainActivity.this);
			}
		}
	}
}
