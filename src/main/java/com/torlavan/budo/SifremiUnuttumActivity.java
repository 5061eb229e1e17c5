/*
 * Asks the server to send a password reset email to the address typed in. The send button trims
 * the input and, if it is not empty, calls the service on a new thread while a progress dialog
 * shows. The reply is handled back on the UI thread. "Email Not Found" shows a warning and leaves
 * the screen open. "ok" shows a notice whose button closes the activity. Any other reply only
 * removes the progress dialog.
 */
package com.torlavan.budo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlavan.budo.service.Services;
import com.torlavan.budo.tools.Constants;
import com.torlavan.budo.tools.UITools;

public class SifremiUnuttumActivity extends SherlockActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pass);	
		
		init();
	}
	
	// Initialize interactive elements
	private void init() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle("Şifremi Unuttum");
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));
		final EditText edtEmail = (EditText) findViewById(R.id.edtEmail);
		
		View btnSend = findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String emailInput = edtEmail.getText().toString().trim();
				
				// Input of only spaces is empty after trim and gets the alert.
				if (emailInput.length() < 1)
					UITools.showAlertDialog(SifremiUnuttumActivity.this, "", Constants.KullaniciGiris.EnterUsernameError);
				else
					requestRenewalEmail(emailInput);
			}
		});
	}
	
	// Services to send email (asynchronously)
	private void requestRenewalEmail(final String email) {
		// ProgressDialog.show already displays the dialog; the true argument makes it
		// indeterminate.
		final ProgressDialog dialog = ProgressDialog.show(this, "Kontrol Ediliyor", "Lütfen bekleyiniz...", true);
		dialog.show();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A blocking call, so it stays off the UI thread; dialogs are touched only inside
				// runOnUiThread.
				final String response = new Services().sendPassResetEmail(email);
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						
						// Matching ignores case, so "OK" also counts as success.
						if ( response.equalsIgnoreCase("Email Not Found") )
							showFailDialog();
						else if ( response.equalsIgnoreCase("ok") )
							showSuccessDialog();
					}
				});
			}
		}).start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	private void showSuccessDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Bilgi");
		// Not cancelable, so the button, which finishes the activity, is the only way out.
		alertDialogBuilder.setMessage("Şifre sıfırlama mailiniz tarafınıza gönderilmiştir").setCancelable(false).setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	private void showFailDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Uyarı");
		// The button only closes this dialog, leaving the form open for another address.
		alertDialogBuilder.setMessage("Mail adres bulunamadı").setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
