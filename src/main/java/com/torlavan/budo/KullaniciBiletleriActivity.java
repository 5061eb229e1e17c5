/*
 * Shows the signed-in user's tickets in a list, or a login form when no user is marked active in
 * preferences. On create, the action bar and keyboard mode are set, and then either the login
 * panel is toggled visible or a background ticket fetch starts. A successful login stores the
 * user's details, hides the panel and starts the same ticket fetch. The fetch reads the stored
 * user id, so login must write preferences before it runs. Both background jobs show a cancellable
 * progress dialog and turn the shared Services.ServiceError value into a toast when they fail.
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
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlavan.budo.adapter.KullaniciBiletListAdapter;
import com.torlavan.budo.model.Kullanici;
import com.torlavan.budo.model.KullaniciBilet;
import com.torlavan.budo.preferences.PreferencesUtils;
import com.torlavan.budo.service.Services;
import com.torlavan.budo.tools.Constants;
import com.torlavan.budo.tools.UITools;

import java.util.List;

public class KullaniciBiletleriActivity extends SherlockActivity {

	/**
	 * Static, so other screens can read the chosen ticket. It is cleared on every resume so that a
	 * selection from an earlier visit does not survive coming back here.
	 */
	public static KullaniciBilet selectedUserTicket = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kullanicibilet_activity);
		
		// Must run after setContentView, because the setup looks up views from the loaded layout.
		new PrepareActivity().PrepareActivityStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		selectedUserTicket = null;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The Up arrow just closes this screen rather than starting a parent activity.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Groups the one-time screen setup and the list binding. It holds no state, so a fresh
	 * instance can be created wherever either step is needed.
	 */
	private class PrepareActivity {
		private void PrepareActivityStart() {
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
	        getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setTitle("Biletlerim");
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));
			
			// Keeps the soft keyboard closed on entry even though the login form has text fields.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			PreferencesUtils prefs = new PreferencesUtils(getApplicationContext());
			// Only the stored active-user flag picks the path. In this file it is set true only
			// after a login with remember-me checked, so without that box a later launch shows the
			// login form again.
			if (!prefs.getIsActiveUser())
				new LayoutController().loginLayoutController();
			else
				new GetUserTickets().Run();
			
			
			((ImageButton) findViewById(R.id.btnLoginRequest)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Empty fields are rejected locally with an alert and no request is sent. Only
					// the length is checked, so a value made of spaces passes.
					if (((EditText) findViewById(R.id.editLoginEMail)).getText().toString().length() < 1) {
						UITools.showAlertDialog(KullaniciBiletleriActivity.this, "Üye Girişi", Constants.KullaniciGiris.EnterUsernameError);
						return;
					}
					if (((EditText) findViewById(R.id.editLoginPassword)).getText().toString().length() < 1) {
						UITools.showAlertDialog(KullaniciBiletleriActivity.this, "Üye Girişi", Constants.KullaniciGiris.EnterPasswordError);
						return;
					}
					
					// Each tap builds a new GetLogin from the current field text.
					new GetLogin(((EditText) findViewById(R.id.editLoginEMail)).getText().toString(), ((EditText) findViewById(R.id.editLoginPassword)).getText().toString())
							.Run();
				}
					
			});
			
		
		}
		
		/**
		 * Sets a new adapter, so a later fetch replaces the shown tickets rather than appending to
		 * them.
		 */
		private void PrepareList(final List<KullaniciBilet> userTickets) {
			((ListView) findViewById(R.id.listView)).setAdapter(new KullaniciBiletListAdapter().new SetupListSimpleAdapter(KullaniciBiletleriActivity.this, userTickets));
		}
	}	

	private class LayoutController {

		/**
		 * Flips the login panel. If it is shown, it fades out and becomes GONE; otherwise the
		 * fields are emptied and it fades in. Callers rely on its current state: at start-up the
		 * panel is expected hidden, so the call shows it, and after a successful login it is
		 * expected shown, so the call hides it.
		 */
		private void loginLayoutController() {
			RelativeLayout loginLayout = (RelativeLayout) findViewById(R.id.loginLayout);
			// Stops any running fade first, so an earlier animation cannot override the new one.
			loginLayout.clearAnimation();

			// isShown is true only when this view and all of its ancestors are visible.
			if (loginLayout.isShown()) {
				loginLayout.setAnimation(AnimationUtils.loadAnimation(KullaniciBiletleriActivity.this.getBaseContext(),
						android.R.anim.fade_out));
				loginLayout.setVisibility(View.GONE);
			} else {
				((EditText) findViewById(R.id.editLoginEMail)).setText("");
				((EditText) findViewById(R.id.editLoginPassword)).setText("");
				// The fields were emptied just above, so a reopened form never shows the previous
				// credentials.
				loginLayout.setVisibility(View.VISIBLE);
				loginLayout.setAnimation(AnimationUtils.loadAnimation(KullaniciBiletleriActivity.this.getBaseContext(), android.R.anim.fade_in));
				
				((Button) findViewById(R.id.btnLoginNewUser)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Opens the registration screen. The listener is attached each time the
						// panel is shown, replacing the earlier one.
						startActivity(new Intent(KullaniciBiletleriActivity.this, YeniUyelikActivity.class));
					}
				});

			}
		}
	}

	/**
	 * Runs one credential check off the UI thread. The background step and the UI-thread
	 * completion step share the credentials and the server reply through these fields.
	 */
	private class GetLogin {

		private String username;
		private String password;

		/**
		 * Kept so the dialog's cancel listener can cancel exactly the task that was started.
		 */
		private AsyncTask<String, Void, Boolean> process;
		ProgressDialog prgDialog;
		Kullanici.Login loginResult;

		private GetLogin(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@SuppressLint("NewApi")
		public void Run() {
			// From Honeycomb on, plain execute() runs tasks one at a time on a single thread, so
			// the thread pool executor is named to let this request run beside others. The ""
			// argument is ignored by doInBackground.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				// Honeycomb
				process = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			else
				process = new requestTask().execute("");
		}

		private class requestTask extends AsyncTask<String, Void, Boolean> {

			public requestTask() {
			}

			@Override
			protected void onPreExecute() {
				prgDialog = new ProgressDialog(KullaniciBiletleriActivity.this);
				prgDialog.setMessage(Constants.KullaniciGiris.SigninInMessage);
				// Back cancels the dialog, which dismisses it and cancels the task. The screen
				// stays open so the user can try again.
				prgDialog.setCancelable(true);
				prgDialog.setCanceledOnTouchOutside(false);
				prgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						prgDialog.dismiss();
						// After cancel(true), AsyncTask calls onCancelled instead of
						// onPostExecute, so no login result is applied.
						process.cancel(true);
					}

				});
				prgDialog.show();
			}

			@Override
			protected Boolean doInBackground(String... args) {
				// Stays false if the service call throws, which sends onPostExecute down the
				// error-toast path.
				Boolean result = false;
				try {
					// A null reply counts as failure. A non-null reply is judged afterwards by its
					// id.
					loginResult = new Services().new Kullanici().getLogin(username, password);
					if (loginResult != null)
						result = true;
					else
						result = false;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (prgDialog.isShowing()) {
					prgDialog.dismiss();
				}
				PreferencesUtils prefs = new PreferencesUtils(getApplicationContext());
				if (result) {

					// A reply whose id is "0" is treated as invalid credentials: an alert is shown
					// and the active flag is cleared.
					if (loginResult.getId().equals("0")) {
						UITools.showAlertDialog(KullaniciBiletleriActivity.this, "Üye Girişi", Constants.KullaniciGiris.InvalidSignInError);
						prefs.setIsActiveUser(false);
					} else {
						// Details are stored on every successful login, so the ticket fetch below
						// can read the user id even when remember-me is off. Only the persistent
						// active flag depends on the checkbox.
						prefs.setActiveUserDetail(username, loginResult.getId(), loginResult.getName(), password);
						if (((CheckBox) findViewById(R.id.chkLoginRememberMe)).isChecked()) {
							prefs.setIsActiveUser(true);
						}
						
						// The panel is visible at this point, so the toggle hides it.
						new LayoutController().loginLayoutController();
						new PrepareActivity();
						new GetUserTickets().Run();
					}
				} else {
					// On failure the active flag is cleared. A null ServiceError gets the general
					// message, and each of the three known error values gets its own toast; any
					// other value shows nothing.
					prefs.setIsActiveUser(false);
					if (Services.ServiceError == null)
						Toast.makeText(KullaniciBiletleriActivity.this, Constants.GeneralErrorMessage, Toast.LENGTH_LONG).show();
					else {
						if (Services.ServiceError == Services.Errors.CantConnect)
							Toast.makeText(KullaniciBiletleriActivity.this, Constants.CantConnectMessage, Toast.LENGTH_LONG).show();
						if (Services.ServiceError == Services.Errors.InvalidXML)
							Toast.makeText(KullaniciBiletleriActivity.this, Constants.ServerErrorMessage, Toast.LENGTH_LONG).show();
						if (Services.ServiceError == Services.Errors.ParseError)
							Toast.makeText(KullaniciBiletleriActivity.this, Constants.ParseErrorMessage, Toast.LENGTH_LONG).show();
					}
				}
			}

		}

	}

	/**
	 * Loads the tickets for the stored user id in the background, then fills the list or reports
	 * why it could not.
	 */
	private class GetUserTickets {

		List<KullaniciBilet> userTickets;
		private AsyncTask<String, Void, Boolean> process;
		ProgressDialog prgDialog;

		@SuppressLint("NewApi")
		public void Run() {
			// Uses the same executor choice as GetLogin.Run, so this fetch does not queue behind
			// other tasks on newer platforms.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				// Honeycomb
				process = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			else
				process = new requestTask().execute("");
		}

		private class requestTask extends AsyncTask<String, Void, Boolean> {

			public requestTask() {
			}

			@Override
			protected void onPreExecute() {
				prgDialog = new ProgressDialog(KullaniciBiletleriActivity.this);
				prgDialog.setMessage(Constants.LoadingMessage);
				// Unlike the login dialog, cancelling here also closes the screen.
				prgDialog.setCancelable(true);
				prgDialog.setCanceledOnTouchOutside(false);
				prgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						prgDialog.dismiss();
						process.cancel(true);
						finish();
					}

				});
				prgDialog.show();
			}

			@Override
			protected Boolean doInBackground(String... args) {
				Boolean result = false;
				try {
					PreferencesUtils prefs = new PreferencesUtils(getApplicationContext());

					// The user id comes from preferences written by a login in this screen or by
					// an earlier session.
					userTickets = new Services().new Biletlerim().getBiletler(prefs.getActiveUserId());
					if (userTickets != null)
						result = true;
					else
						result = false;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (prgDialog.isShowing()) {
					prgDialog.dismiss();
				}
				PreferencesUtils prefs = new PreferencesUtils(getApplicationContext());
				if (result) {
					// A non-empty list is bound. An empty list with no recorded service error
					// shows the no-result toast, while a recorded error picks its own message.
					// These are separate ifs, but at most one can match because ServiceError holds
					// a single value.
					if (userTickets.size() > 0)
						new PrepareActivity().PrepareList(userTickets);
					else {
						if (Services.ServiceError == null)
							Toast.makeText(KullaniciBiletleriActivity.this, Constants.KullaniciBilet.NoResultFound, Toast.LENGTH_LONG).show();
						if (Services.ServiceError == Services.Errors.CantConnect)
							Toast.makeText(KullaniciBiletleriActivity.this, Constants.CantConnectMessage, Toast.LENGTH_LONG).show();
						if (Services.ServiceError == Services.Errors.InvalidXML)
							Toast.makeText(KullaniciBiletleriActivity.this, Constants.ServerErrorMessage, Toast.LENGTH_LONG).show();
						if (Services.ServiceError == Services.Errors.ParseError)
							Toast.makeText(KullaniciBiletleriActivity.this, Constants.ParseErrorMessage, Toast.LENGTH_LONG).show();
					}
				} else {
					// A failed fetch also clears the active flag, so the next visit shows the
					// login form.
					prefs.setIsActiveUser(false);
					if (Services.ServiceError == null)
						Toast.makeText(KullaniciBiletleriActivity.this, Constants.GeneralErrorMessage, Toast.LENGTH_LONG).show();
					else {
						if (Services.ServiceError == Services.Errors.CantConnect)
							Toast.makeText(KullaniciBiletleriActivity.this, Constants.CantConnectMessage, Toast.LENGTH_LONG).show();
						if (Services.ServiceError == Services.Errors.InvalidXML)
							Toast.makeText(KullaniciBiletleriActivity.this, Constants.ServerErrorMessage, Toast.LENGTH_LONG).show();
						if (Services.ServiceError == Services.Errors.ParseError)
							Toast.makeText(KullaniciBiletleriActivity.this, Constants.ParseErrorMessage, Toast.LENGTH_LONG).show();
					}
				}
			}

		}
	}
}
