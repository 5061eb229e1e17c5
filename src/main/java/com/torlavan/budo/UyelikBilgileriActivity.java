package com.torlavan.budo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlavan.budo.cache.DbDataSource;
import com.torlavan.budo.enumtype.Gender;
import com.torlavan.budo.enumtype.NationalityType;
import com.torlavan.budo.model.Kullanici;
import com.torlavan.budo.preferences.PreferencesUtils;
import com.torlavan.budo.service.Services;
import com.torlavan.budo.tools.Constants;
import com.torlavan.budo.tools.UITools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class UyelikBilgileriActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uyelikbilgileri_activity);
		// All screen setup happens inside the constructor, and the instance is not kept.
		new PrepareActivity();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean callSuper = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
            callSuper = false;
			break;
		}
		// Returning true marks the home press as handled, so the superclass never sees it.
		return callSuper ? super.onOptionsItemSelected(item) : true;
	}
	
	private class PrepareActivity {
		
		private PrepareActivity() {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setTitle("Üyelik Bilgilerim");
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));
			// This keeps the keyboard closed on entry even though the form opens with filled text
			// fields.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			final PreferencesUtils prefs = new PreferencesUtils(getApplicationContext());
			DbDataSource db = new DbDataSource(UyelikBilgileriActivity.this, DbDataSource.DatabaseAction.Read);
			db.open();
			Kullanici.UserDetails userDetails = db.getKullanici();
			db.close();
			// If the local user row cannot be read, only a toast is shown. None of the listeners
			// below get registered, so the update button does nothing.
			if (userDetails == null) {
				Toast.makeText(getBaseContext(), Constants.DatabaseErrorMessage, Toast.LENGTH_LONG).show();
			} else {
				((EditText) findViewById(R.id.editUserName)).setText(userDetails.getName());
				((EditText) findViewById(R.id.editUserSurname)).setText(userDetails.getSurname());
				((EditText) findViewById(R.id.editUserNationNo)).setText(userDetails.getTcNumber());
				((EditText) findViewById(R.id.editUserTelephone)).setText(userDetails.getMobilePhone());
				((Button) findViewById(R.id.btnUserBirthdate)).setText(userDetails.getBirthdate());
				((Button) findViewById(R.id.btnUserBirthdate)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						UITools.showBirthdateDialog(UyelikBilgileriActivity.this, (Button) v);
					}
				});
				((Button) findViewById(R.id.btnUserCategory)).setText(userDetails.getUserCategoryName());
				((Button) findViewById(R.id.btnUserCategory)).setTag(userDetails.getUserCategoryId());
				((Button) findViewById(R.id.btnUserCategory)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						UITools.showCategoryList(UyelikBilgileriActivity.this, (Button) v);
					}
				});
				
				// The tag holds the category id set just above, and these blocks compare it with
				// fixed id strings. More than one block can match the same id, and each one that
				// matches shows its own alert.
				if(((Button) findViewById(R.id.btnUserCategory)).getTag().equals("694817c5-a617-e211-b299-b6b8d077f91a")){
					//Öğrenci
					try{
			    		// The age check subtracts two yyyyMMdd dates read as integers, so whole
			    		// years show up as multiples of 10000. For example, 20240315 - 20000316 =
			    		// 239999, which is just under 24 years. The 24th birthday itself gives
			    		// exactly 240000 and passes, and the next day gives 240001 and triggers
			    		// the alert.
			    		int birthdate = Integer.parseInt(DateFormat.format("yyyyMMdd", new Date().getTime()).toString()) - Integer.parseInt(DateFormat.format("yyyyMMdd", new SimpleDateFormat("dd.MM.yyyy").parse(((Button)findViewById(R.id.btnUserBirthdate)).getText().toString())).toString());
			    		// This only warns once, when the screen loads. It does not block saving. A
			    		// birthdate that fails to parse as dd.MM.yyyy lands in the catch and shows
			    		// no alert.
			    		if(birthdate > 240000)
			    		{
			    			UITools.showAlertDialog(UyelikBilgileriActivity.this, getSupportActionBar().getTitle().toString(), "Yolcunun Kategori seçimi yanlış.\nÖğrenci kategorisindeki yolcular 24 yaşından büyük olamaz.");
			    		}
			    	}catch(Exception ex) { ex.printStackTrace(); }
				}
				
				if(((Button) findViewById(R.id.btnUserCategory)).getTag().equals("694817c5-a617-e211-b299-b6b8d077f91a")){
				//Öğrenci
				try{
		    		int birthdate = Integer.parseInt(DateFormat.format("yyyyMMdd", new Date().getTime()).toString()) - Integer.parseInt(DateFormat.format("yyyyMMdd", new SimpleDateFormat("dd.MM.yyyy").parse(((Button)findViewById(R.id.btnUserBirthdate)).getText().toString())).toString());
		    		// Below 60000 means the sixth birthday has not been reached yet, as in
		    		// 20240315 - 20180316 = 59999.
		    		if(birthdate < 60000)
		    		{
		    			UITools.showAlertDialog(UyelikBilgileriActivity.this, getSupportActionBar().getTitle().toString(), "Yolcunun Kategori seçimi yanlış.\nÖğrenci kategorisindeki yolcular 6 yaşından küçük olamaz.");
		    		}
		    	}catch(Exception ex) { ex.printStackTrace(); }
				}
				
				if(((Button) findViewById(R.id.btnUserCategory)).getTag().equals("8b9453e3-e71c-e211-8d45-f34fc284fa1d")){
				//65 ve Üstü
				try{
		    		int birthdate = Integer.parseInt(DateFormat.format("yyyyMMdd", new Date().getTime()).toString()) - Integer.parseInt(DateFormat.format("yyyyMMdd", new SimpleDateFormat("dd.MM.yyyy").parse(((Button)findViewById(R.id.btnUserBirthdate)).getText().toString())).toString());
		    		// Below 650000 means the 65th birthday has not been reached yet. Turning
		    		// exactly 65 today gives 650000, which passes.
		    		if(birthdate < 650000)
		    		{
		    			UITools.showAlertDialog(UyelikBilgileriActivity.this, getSupportActionBar().getTitle().toString(), "Yolcunun Kategori seçimi yanlış.\n65 Yaş ve Üstü kategorisindeki yolcular 65 yaşından küçük olamaz.");
		    		}
		    	}catch(Exception ex) { ex.printStackTrace(); }
				}
				
				if(((Button) findViewById(R.id.btnUserCategory)).getTag().equals("43ddd4b2-fac9-e211-8b9c-a5836cf0ee2a") ||
						((Button) findViewById(R.id.btnUserCategory)).getTag().equals("b5cfdf89-fac9-e211-8b9c-a5836cf0ee2a") ||
						((Button) findViewById(R.id.btnUserCategory)).getTag().equals("a02fd5e5-a617-e211-b299-b6b8d077f91a")){
				//Ücretsiz veya Çocuk
				try{
		    		int birthdate = Integer.parseInt(DateFormat.format("yyyyMMdd", new Date().getTime()).toString()) - Integer.parseInt(DateFormat.format("yyyyMMdd", new SimpleDateFormat("dd.MM.yyyy").parse(((Button)findViewById(R.id.btnUserBirthdate)).getText().toString())).toString());
		    		// Above 60000 means one day or more past the sixth birthday. On the sixth
		    		// birthday itself the value is exactly 60000, which passes.
		    		if(birthdate > 60000)
		    		{
		    			UITools.showAlertDialog(UyelikBilgileriActivity.this, getSupportActionBar().getTitle().toString(), "Yolcunun Kategori seçimi yanlış.\nÜcresiz ve Çocuk kategorisindeki yolcular 6 yaşından büyük olamaz.");
		    		}
		    	}catch(Exception ex) { ex.printStackTrace(); }
				}
				
				((EditText) findViewById(R.id.editUserEmail)).setText(prefs.getActiveUserMail());
				((EditText) findViewById(R.id.editUserPassword)).setText(prefs.getActiveUserPassword());
				if(userDetails.getGender() == Gender.Female) ((RadioButton) findViewById(R.id.radioGenderFemale)).setChecked(true);
				if(userDetails.getGender() == Gender.Male) ((RadioButton) findViewById(R.id.radioGenderMale)).setChecked(true);
				if(userDetails.getNationality() == NationalityType.TC) ((RadioButton) findViewById(R.id.radioNationTC)).setChecked(true);
				if(userDetails.getNationality() == NationalityType.Yabanci) ((RadioButton) findViewById(R.id.radioNationForeign)).setChecked(true);
				((RadioButton) findViewById(R.id.radioNationForeign)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Choosing foreign clears the national number and locks the field. The
						// update check only requires that number when TC is checked.
						if(isChecked){
							((EditText) findViewById(R.id.editUserNationNo)).setText("");
							((EditText) findViewById(R.id.editUserNationNo)).setEnabled(false);
						}
						else{
							((EditText) findViewById(R.id.editUserNationNo)).setEnabled(true);
						}
					}
				});
				((Button) findViewById(R.id.btnUserSavedPassengers)).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(UyelikBilgileriActivity.this, KayitliYolcularActivity.class));
					}
				});
				((Button) findViewById(R.id.btnUserUpdate)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The checks run in order, and only the first failing one is reported. The
						// remaining checks are skipped.
						if(((EditText) findViewById(R.id.editUserName)).getText().toString().length() < 1){
							UITools.showAlertDialog(UyelikBilgileriActivity.this, "Üyelik Bilgileri", "İsim bilgisi eksik.");
						}
						else if(((EditText) findViewById(R.id.editUserSurname)).getText().toString().length() < 1){
							UITools.showAlertDialog(UyelikBilgileriActivity.this, "Üyelik Bilgileri", "Soyisim bilgisi eksik.");
						}
						else if(((EditText) findViewById(R.id.editUserNationNo)).getText().toString().length() < 1 && ((RadioButton) findViewById(R.id.radioNationTC)).isChecked()){
							UITools.showAlertDialog(UyelikBilgileriActivity.this, "Üyelik Bilgileri", "T.C. Kimlik No bilgisi eksik.");
						}
						else if(((Button) findViewById(R.id.btnUserBirthdate)).getText().toString().length() < 1){
							UITools.showAlertDialog(UyelikBilgileriActivity.this, "Üyelik Bilgileri", "Doğum Tarihi bilgisi eksik.");
						}
						else if(((Button) findViewById(R.id.btnUserCategory)).getText().toString().length() < 1){
							UITools.showAlertDialog(UyelikBilgileriActivity.this, "Üyelik Bilgileri", "Kategori bilgisi eksik.");
						}
						else if(((EditText) findViewById(R.id.editUserEmail)).getText().length() < 1){
							UITools.showAlertDialog(UyelikBilgileriActivity.this, "Ödeme Bilgileri", "E-Posta bilgisi eksik.");
						}
						else if(!Pattern.compile(Constants.EmailStringPattern).matcher(((EditText) findViewById(R.id.editUserEmail)).getText()).matches()){
							UITools.showAlertDialog(UyelikBilgileriActivity.this, "Üyelik Bilgileri", "E-Posta bilgisi geçersiz.");
						}
						else if(((EditText) findViewById(R.id.editUserTelephone)).getText().length() < 1){
							UITools.showAlertDialog(UyelikBilgileriActivity.this, "Üyelik Bilgileri", "Telefon Numarası bilgisi eksik.");
						}
						else if(((EditText) findViewById(R.id.editUserTelephone)).getText().length() < 7){
							UITools.showAlertDialog(UyelikBilgileriActivity.this, "Üyelik Bilgileri", "Telefon Numarası bilgisi geçersiz.");
						}
						else if(((EditText) findViewById(R.id.editUserPassword)).getText().length() < 1){
							UITools.showAlertDialog(UyelikBilgileriActivity.this, "Üyelik Bilgileri", "Şifre bilgisi eksik.");
						}
						else{
							String newPassword = ((EditText) findViewById(R.id.editUserPassword)).getText().toString();
							// UserDetails is an inner class, so it needs an enclosing Kullanici
							// instance.
							Kullanici.UserDetails newUserDetails = new Kullanici().new UserDetails();
							newUserDetails.setBirthdate(((Button) findViewById(R.id.btnUserBirthdate)).getText().toString());
							newUserDetails.setEmail(((EditText) findViewById(R.id.editUserEmail)).getText().toString());
							// Male is saved whenever female is not checked, including when neither
							// radio is checked.
							newUserDetails.setGender(((RadioButton) findViewById(R.id.radioGenderFemale)).isChecked() ? Gender.Female : Gender.Male);
							newUserDetails.setMobilePhone(((EditText) findViewById(R.id.editUserTelephone)).getText().toString());
							newUserDetails.setName(((EditText) findViewById(R.id.editUserName)).getText().toString());
							newUserDetails.setNationality(((RadioButton) findViewById(R.id.radioNationTC)).isChecked() ? NationalityType.TC : NationalityType.Yabanci);
							newUserDetails.setSurname(((EditText) findViewById(R.id.editUserSurname)).getText().toString());
							newUserDetails.setTcNumber(((EditText) findViewById(R.id.editUserNationNo)).getText().toString());
							// The category id is taken from the button tag, not its text, so the
							// tag must stay in step with the label.
							newUserDetails.setUserCategoryId(((Button) findViewById(R.id.btnUserCategory)).getTag().toString());
							newUserDetails.setUserCategoryName(((Button) findViewById(R.id.btnUserCategory)).getText().toString());
							new UpdateUser(newUserDetails, newPassword).Run();
						}
					}
				});
			}
		} 
	}
	
	private class UpdateUser {
		
		/**
		 * The task is kept here so the progress dialog's cancel listener can cancel it.
		 */
		AsyncTask<String, Void, Boolean> process;
		ProgressDialog prgDialog;
		Kullanici.UserDetails userDetail;
		String password;
		
		private UpdateUser(Kullanici.UserDetails userDetail, String password){
			this.userDetail = userDetail;
			this.password = password;
		}
		
		@SuppressLint("NewApi")
		public void Run() {
			// From Honeycomb on, execute() runs tasks one at a time, so the thread pool is chosen
			// to keep this update from queuing behind other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				process = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				process = new requestTask().execute("");
			}
		}
		
		private class requestTask extends AsyncTask<String, Void, Boolean>
		{
			public requestTask() {
			}

			protected void onPreExecute()
			{
				prgDialog = new ProgressDialog(UyelikBilgileriActivity.this);
				prgDialog.setMessage(Constants.KullaniciKayit.DoingUserUpdateMessage);
				prgDialog.setCancelable(true);
				// Back cancels the update, but touching outside the dialog does not. A cancelled
				// task skips onPostExecute, so nothing is saved locally even if the server already
				// applied the change.
				prgDialog.setCanceledOnTouchOutside(false);
				prgDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						prgDialog.dismiss();
						process.cancel(true);
					}
				});
				prgDialog.show();
			}
			
			protected Boolean doInBackground(String... args)
			{
				// Any exception during the call reports the update as failed rather than crashing
				// the task.
				Boolean isUpdated = false;
				try {
					PreferencesUtils prefs = new PreferencesUtils(getApplicationContext());
					// The user id comes from preferences, not from the form. The password is sent
					// separately from the details object.
					isUpdated = new Services().new Kullanici().updateUser(prefs.getActiveUserId(), userDetail.getName(), userDetail.getSurname(), userDetail.getNationality(), userDetail.getTcNumber(), userDetail.getBirthdate(), userDetail.getEmail(), userDetail.getMobilePhone(), userDetail.getGender(), password, userDetail.getUserCategoryId());
				} catch (Exception ex) {
					ex.printStackTrace();
					isUpdated = false;
				}
				return isUpdated;
			}
			
			protected void onPostExecute(Boolean result)
			{
				if(prgDialog.isShowing()) prgDialog.dismiss();
				if(result)
				{
					try{
						// The local copy is written only after the server reports success. If this
						// write fails, the error is logged and preferences are still updated
						// below.
						DbDataSource db = new DbDataSource(UyelikBilgileriActivity.this, DbDataSource.DatabaseAction.Write);
						db.open();
						db.saveKullanici(userDetail);
						db.close();
						
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
					PreferencesUtils prefs = new PreferencesUtils(getApplicationContext());
					// Only the mail and password change here. The stored user id and name are kept
					// as they were.
					prefs.setActiveUserDetail(userDetail.getEmail(), prefs.getActiveUserId(), prefs.getActiveUserName(), password);
					AlertDialog.Builder a_builder = new AlertDialog.Builder(UyelikBilgileriActivity.this);
					a_builder.create();
					a_builder.setTitle("Üyelik Bilgilerim");
					a_builder.setIcon(R.drawable.ic_info);
					a_builder.setMessage("Üyelik bilgileriniz başarı ile güncellenmiştir.");
					a_builder.setNeutralButton("Kapat", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					a_builder.show();
				}
				else
				{
					// When no ServiceError is set, a generic retry dialog is shown. Otherwise a
					// toast appears for each listed error kind, and any other kind shows nothing.
					if(Services.ServiceError == null){
						AlertDialog.Builder a_builder = new AlertDialog.Builder(UyelikBilgileriActivity.this);
						a_builder.create();
						a_builder.setTitle("Üyelik Bilgilerim");
						a_builder.setIcon(R.drawable.ic_alert);
						a_builder.setMessage("Üyelik bilgileriniz güncellenemiyor.\nLütfen tekrar deneyiniz.");
						a_builder.setNeutralButton("Tamam", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						a_builder.show();
					}
					else{
						if(Services.ServiceError == Services.Errors.CantConnect) Toast.makeText(UyelikBilgileriActivity.this, Constants.CantConnectMessage, Toast.LENGTH_LONG).show();
						if(Services.ServiceError == Services.Errors.InvalidXML) Toast.makeText(UyelikBilgileriActivity.this, Constants.ServerErrorMessage, Toast.LENGTH_LONG).show();
						if(Services.ServiceError == Services.Errors.ParseError) Toast.makeText(UyelikBilgileriActivity.this, Constants.ParseErrorMessage, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	
}
