/*
 * Runs a new-member sign-up form. On creation, a background check asks the identity service
 * whether its TC check works, and the answer can hide the gender and birthdate fields. The sign-up
 * button validates the form. For a TC national it then sends number, name and surname to the
 * identity service; an OK reply fills the form, validation runs again, and then the save runs.
 * Foreign members go straight to the save. The startup task sets the shared isTcWorking flag,
 * which validation reads, and every task reads the form directly from its views.
 */
package com.torlavan.budo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlavan.budo.enumtype.Gender;
import com.torlavan.budo.enumtype.NationalityType;
import com.torlavan.budo.model.TcRequest;
import com.torlavan.budo.service.Services;
import com.torlavan.budo.tools.Constants;
import com.torlavan.budo.tools.UITools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class YeniUyelikActivity extends SherlockActivity {
	/**
	 * Set by IsTcWorking.onPostExecute to the negation of the service answer, so it is true when
	 * isTCWorking() returned false or threw. When true, gender and birthdate are hidden and
	 * validation skips the missing-birthdate check. It stays false until that task finishes.
	 */
	private boolean isTcWorking = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yeniuyelik_activity);
		// All view setup, listeners and the startup service check are done by the inner
		// PrepareActivity helper.
		new PrepareActivity().PrepareActivityFirst();
	}

	/**
	 * Handles menu click events.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// The action bar home arrow closes the screen; any other item goes to the default
		// handling.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	/**
	 * Inner, non-static helper, so it and its nested tasks call the activity's findViewById and
	 * finish directly and share the isTcWorking field.
	 */
	private class PrepareActivity {
		private void PrepareActivityFirst() {
			// AsyncTask.execute runs onPreExecute right away on this thread, so the non-cancelable
			// progress dialog is up before the listeners below are wired and stays until the
			// service answers.
			new IsTcWorking().execute();
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setTitle("Yeni Üyelik");
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));
			// Keeps the soft keyboard closed when the form first opens.
			getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			((TextView)findViewById(R.id.txtRulesConfirm)).setText(Html.fromHtml("<u>Üyelik sözleşmesini okudum, onaylıyorum</u>"));
			((Button)findViewById(R.id.btnUserBirthdate)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UITools.showBirthdateDialog(YeniUyelikActivity.this, (Button)v);
				}
			});
			((Button)findViewById(R.id.btnUserCategory)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UITools.showCategoryList(YeniUyelikActivity.this, (Button)v);
				}
			});
			((Button)findViewById(R.id.btnUserSignUp)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For TC nationals the identity lookup runs first, and its onPostExecute
					// validates again before saving. Other members are saved at once.
					if (checkIfReadyForSignUp()) {
						RadioButton rad = (RadioButton)findViewById(R.id.radioNationTC);
						if (rad.isChecked()) {
							new TcRequestTask().execute();
						} else {
							new SignUp().Run();
						}
					}
				}
			});
			((RadioButton)findViewById(R.id.radioNationForeign)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Choosing foreign nationality disables and clears the number field, so an
					// empty number is sent on save. The number checks in validation also require
					// the TC radio, so they do not fire. Unchecking enables the field again.
					if (isChecked) {
						((EditText)findViewById(R.id.editUserNationNo)).setEnabled(false);
						((EditText)findViewById(R.id.editUserNationNo)).setText("");
					} else {
						((EditText)findViewById(R.id.editUserNationNo)).setEnabled(true);
					}
				}
			});
		}
		/**
		 * Checks fields in a fixed order and stops at the first failure, showing its alert.
		 * Returns true only when every check passes and the rules box is ticked. The age checks
		 * return false directly instead of going through ready.
		 */
		private boolean checkIfReadyForSignUp() {
			boolean ready = false;
			if (((EditText)findViewById(R.id.editUserName)).getText().toString().length() < 1) {
				UITools.showAlertDialog(YeniUyelikActivity.this, "Yeni Üyelik", "İsim bilgisi eksik.");
				ready = false;
			} else 
			if (((EditText)findViewById(R.id.editUserSurname)).getText().toString().length() < 1) {
				UITools.showAlertDialog(YeniUyelikActivity.this, "Yeni Üyelik", "Soyisim bilgisi eksik.");
				ready = false;
			} else 
			if (((EditText)findViewById(R.id.editUserNationNo)).getText().toString().length() < 1
					&& ((RadioButton)findViewById(R.id.radioNationTC)).isChecked()) {
				UITools.showAlertDialog(YeniUyelikActivity.this, "Yeni Üyelik", "T.C. Kimlik No bilgisi eksik.");
				ready = false;
			} else if (((Button)findViewById(R.id.btnUserCategory)).getText().toString().length() < 1) {
				UITools.showAlertDialog(YeniUyelikActivity.this, "Yeni Üyelik", "Kategori bilgisi eksik.");
				ready = false;
			} else 
			if (((EditText)findViewById(R.id.editUserEmail)).getText().length() < 1) {
				UITools.showAlertDialog(YeniUyelikActivity.this, "Ödeme Bilgileri", "E-Posta bilgisi eksik.");
				ready = false;
			} else {							
				// Check e-mail address
				Pattern pattern = Pattern.compile(Constants.EmailStringPattern);

				// matches() requires the whole e-mail text to fit Constants.EmailStringPattern,
				// not just a part of it.
				if (!pattern.matcher(((EditText)findViewById(R.id.editUserEmail)).getText()).matches()) {
					UITools.showAlertDialog(YeniUyelikActivity.this, "Yeni Üyelik", "E-Posta bilgisi geçersiz.");
					ready = false;
				} else 
				if (((EditText)findViewById(R.id.editUserTelephone)).getText().length() < 1) {
					UITools.showAlertDialog(YeniUyelikActivity.this, "Yeni Üyelik", "Telefon Numarası bilgisi eksik.");
					ready = false;
				} else
				if (((EditText)findViewById(R.id.editUserTelephone)).getText().length() < 7) {
					UITools.showAlertDialog(YeniUyelikActivity.this, "Yeni Üyelik", "Telefon Numarası bilgisi geçersiz.");
					ready = false;
				} else
				if (((EditText)findViewById(R.id.editUserPassword)).getText().length() < 1) {
					UITools.showAlertDialog(YeniUyelikActivity.this, "Yeni Üyelik", "Şifre bilgisi eksik.");
					ready = false;
				} else 
				if (!(((EditText)findViewById(R.id.editUserPassword)).getText().toString()
						.equals(((EditText)findViewById(R.id.editUserPassword2)).getText().toString()))) {
					UITools.showAlertDialog(YeniUyelikActivity.this, "Yeni Üyelik", "Girilen iki şifre aynı değil.\nLütfen kontrol ediniz.");
					ready = false;
				} else
				if (!Constants.CheckTcNo(((EditText)findViewById(R.id.editUserNationNo)).getText().toString()) 
						&& ((RadioButton)findViewById(R.id.radioNationTC)).isChecked()) {
					UITools.showAlertDialog(YeniUyelikActivity.this, "Üye Bilgileri", "Üyenin T.C. Kimlik No bilgisi geçersiz.");
					ready = false;
				} else
				if (!isTcWorking && ((Button)findViewById(R.id.btnUserBirthdate)).getText().toString().length() < 1) { 
					UITools.showAlertDialog(YeniUyelikActivity.this, "Üye Bilgileri", "Üyenin Doğum Tarihi bilgisi eksik.");
					ready = false;
				} else {
					// Each age rule formats today and the birthdate as yyyyMMdd integers and
					// subtracts them. The year part moves the result by 10000 per year and the
					// MMdd part differs by less than 10000, so a difference of at least N0000
					// means at least N full years. Example: a 65-year gap with today's MMdd 0315
					// against a birth MMdd of 0316 gives 650000 - 1 = 649999, one day short. Each
					// branch compares the category button tag with a fixed identifier.
					try {
						// Eğer kayan bert kategorisi 65 Ya geçerliyse ve birthday 65 den küçükse
						if (((Button)findViewById(R.id.btnUserCategory)).getTag().equals("8b9453e3-e71c-e211-8d45-f34fc284fa1d") &&
								Integer.parseInt(DateFormat.format("yyyyMMdd", new Date().getTime()).toString()) -
								Integer.parseInt(DateFormat.format("yyyyMMdd", new SimpleDateFormat("dd.MM.yyyy").parse(((TextView)findViewById(R.id.btnUserBirthdate)).getText().toString()).getTime()).toString()) < 650000) {
							// Under 65 on today's date with the 65-and-over category selected.
							UITools.showAlertDialog(YeniUyelikActivity.this, "Üye Bilgileri", "Üyenin Kategori seçimi yanlış.\n65 Yaş ve Üstü kategorisindeki yolcular 65 yaşından küçük olamaz.");
							return false;
						} else
							// Eğer kayan bert kategorisi tam geçerliyse ve birthday 6 dan küçükse
							if (((Button)findViewById(R.id.btnUserCategory)).getTag().equals("0e54c9b9-a617-e211-b299-b6b8d077f91a") &&
									Integer.parseInt(DateFormat.format("yyyyMMdd", new Date().getTime()).toString()) -
									Integer.parseInt(DateFormat.format("yyyyMMdd", new SimpleDateFormat("dd.MM.yyyy").parse(((TextView)findViewById(R.id.btnUserBirthdate)).getText().toString()).getTime()).toString()) < 60000) {
								// Under 6 with the full-fare category selected.
								UITools.showAlertDialog(YeniUyelikActivity.this, "Üye Bilgileri", "Üyenin Kategori seçimi yanlış.\nTam kategorisindeki yolcular 6 yaşından küçük olamaz.");
								return false;
							} else
								// Eğer kayan bert kategorisi öğrenci geçerliyse ve birthday 6 dan küçükse
								if (((Button)findViewById(R.id.btnUserCategory)).getTag().equals("694817c5-a617-e211-b299-b6b8d077f91a") &&
										Integer.parseInt(DateFormat.format("yyyyMMdd", new Date().getTime()).toString()) -
										Integer.parseInt(DateFormat.format("yyyyMMdd", new SimpleDateFormat("dd.MM.yyyy").parse(((TextView)findViewById(R.id.btnUserBirthdate)).getText().toString()).getTime()).toString()) < 60000) {
									// Under 6 with the student category selected.
									UITools.showAlertDialog(YeniUyelikActivity.this, "Üye Bilgileri", "Üyenin Kategori seçimi yanlış.\nÖğrenci kategorisindeki yolcular 6 yaşından küçük olamaz.");
									return false;
								} else
									// Eğer kayan bert kategorisi öğrenci geçerliyse ve birthday 24 den büyükse
									if (((Button)findViewById(R.id.btnUserCategory)).getTag().equals("694817c5-a617-e211-b299-b6b8d077f91a") &&
											Integer.parseInt(DateFormat.format("yyyyMMdd", new Date().getTime()).toString()) -
											Integer.parseInt(DateFormat.format("yyyyMMdd", new SimpleDateFormat("dd.MM.yyyy").parse(((TextView)findViewById(R.id.btnUserBirthdate)).getText().toString()).getTime()).toString()) > 240000) {
										// Student rule: exactly 240000 (the 24th birthday itself)
										// passes, while the next day gives a positive MMdd part
										// and is rejected.
										UITools.showAlertDialog(YeniUyelikActivity.this, "Üye Bilgileri", "Üyenin Kategori seçimi yanlış.\nÖğrenci kategorisindeki yolcular 24 yaşından büyük olamaz.");
										return false;
									} else
										// Eğer kayan bert kategorisi ücretsiz geçerliyse ve birthday 6 dan büyükse
										if (((Button)findViewById(R.id.btnUserCategory)).getTag().equals("6f14d9ef-a617-e211-b299-b6b8d077f91a") &&
												Integer.parseInt(DateFormat.format("yyyyMMdd", new Date().getTime()).toString()) -
												Integer.parseInt(DateFormat.format("yyyyMMdd", new SimpleDateFormat("dd.MM.yyyy").parse(((TextView)findViewById(R.id.btnUserBirthdate)).getText().toString()).getTime()).toString()) > 60000) {
											// Free category: rejected from the day after the 6th
											// birthday, when the difference first exceeds 60000.
											UITools.showAlertDialog(YeniUyelikActivity.this, "Üye Bilgileri", "Üyenin Kategori seçimi yanlış.\n Ücretsiz kategorisindeki yolcular 6 yaşından büyük olamaz.");
											return false;
										}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					
					// Without the rules box ticked, a dialog offers to tick it, but this call
					// still returns false, so the user must press sign-up again.
					if (!((CheckBox)findViewById(R.id.chkRulesConfirm)).isChecked()) {
						AlertDialog.Builder alertDlg = new AlertDialog.Builder(YeniUyelikActivity.this);
						alertDlg.create();
						alertDlg.setTitle("Ödeme Bilgileri");
						alertDlg.setIcon(R.drawable.ic_alert);
						alertDlg.setMessage("Üyelik sözleşmesini onaylamadınız.");
						alertDlg.setPositiveButton("Onayla", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((CheckBox)findViewById(R.id.chkRulesConfirm)).setChecked(true);
							}
						});
						alertDlg.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						alertDlg.show();
						
						ready = false;
					} else {
						ready = true;
					}
				}
			}
			
				
				
				return ready;
		}
		
		/**
		 * Sends the number, name and surname, plus two empty strings, to the identity service. On
		 * an OK reply it fills the form and leads into the save.
		 */
		private class TcRequestTask extends AsyncTask<Void, Void, TcRequest> {
			private int position;
			private ProgressDialog prgDialog;

			@Override
			protected void onPreExecute() {
				// Each sign-up click builds a new task with a null dialog, so the first branch
				// creates and shows it.
				if (prgDialog == null) {
					prgDialog = new ProgressDialog(YeniUyelikActivity.this);
					prgDialog.setMessage(Constants.PreparingMessage);
					prgDialog.setCancelable(false);
					prgDialog.show();			
				} else if (!prgDialog.isShowing()) {
					prgDialog.show();
				}
			}

			@Override
			protected TcRequest doInBackground(Void... params) {
				TcRequest result;
				try {

					Services.TCControl service = new Services().new TCControl();
					// The form text is read from the views at the moment the background work runs.
					result = service.getTcRequest(((EditText)findViewById(R.id.editUserNationNo)).getText().toString(),
							((EditText)findViewById(R.id.editUserName)).getText().toString(),
							((EditText)findViewById(R.id.editUserSurname)).getText().toString(),
							"",
							"");

				} catch (Exception e) {
					// Any failure becomes null, which onPostExecute reports with the service error
					// toast.
					result = null;
					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(TcRequest result) {
				if (result != null) {
					// Only an "OK" status fills the form from the service reply. Any other status,
					// or a null result after an exception, leaves the form unchanged and tells the
					// user why.
					if (result.getServiceStatus().trim().equals("OK")) {
						((EditText)findViewById(R.id.editUserName)).setText(result.getName());
						((EditText)findViewById(R.id.editUserSurname)).setText(result.getLastName());
						// A false gender flag selects female and true selects male.
						if (!result.isGender())
							((RadioButton)findViewById(R.id.radioGenderFemale)).setChecked(true);
						else
							((RadioButton)findViewById(R.id.radioGenderMale)).setChecked(true);
						((Button)findViewById(R.id.btnUserBirthdate)).setText(result.getBirthDay());
						
						// The form now holds the service values, so validation runs again. It can
						// still stop, for example on the rules box or an age rule, and then
						// nothing is saved.
						if (checkIfReadyForSignUp()) {
							new SignUp().Run();
						}
					} 
					else if (result.getServiceStatus().equals("Checked")) {
					}
					else
						UITools.showAlertDialog(YeniUyelikActivity.this, "Üye Bilgileri", "Hatalı ad, soyad veya TC kimlik numarası girdiniz.");
				}
				else
					UITools.showServiceErrorToast(YeniUyelikActivity.this);

				// Dismissed last, after any validation alert or the save dialog has already been
				// shown.
				if (prgDialog.isShowing()) prgDialog.dismiss();
			}	
		}

		/**
		 * Runs the save in a background task and shows the result. The task shares prgDialog with
		 * this holder.
		 */
		private class SignUp {
			AsyncTask<String, Void, Boolean> process;
			ProgressDialog prgDialog;
	
			@SuppressLint("NewApi")
			public void Run() {
				// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool
				// executor lets the save run beside other tasks. The "" argument is not used by
				// doInBackground.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					process = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				} else {
					process = new requestTask().execute("");    
				}
			}
	
			private class requestTask extends AsyncTask<String, Void, Boolean> {
				@Override
				protected void onPreExecute() {
					// A fresh dialog is built for each save; it cannot be cancelled by back or by
					// touching outside.
					prgDialog = new ProgressDialog(YeniUyelikActivity.this);
					prgDialog.setMessage(Constants.KullaniciKayit.DoingSignUpMessage);
					prgDialog.setCancelable(false);
					prgDialog.setCanceledOnTouchOutside(false);
					prgDialog.show();
				}
	
				@Override
				protected Boolean doInBackground(String... params) {
					Boolean result;
					try {
						Services.Kullanici kService = new Services().new Kullanici();
						// The category is sent as the button tag, not its visible text.
						// Nationality and gender come from the radios, so an unchecked female
						// radio means male.
						result = kService.saveNewUser(
								((EditText)findViewById(R.id.editUserName)).getText().toString(),
								((EditText)findViewById(R.id.editUserSurname)).getText().toString(),
								((RadioButton)findViewById(R.id.radioNationTC)).isChecked() ? NationalityType.TC : NationalityType.Yabanci,
										((EditText)findViewById(R.id.editUserNationNo)).getText().toString(),
										((Button)findViewById(R.id.btnUserBirthdate)).getText().toString(),
										((EditText)findViewById(R.id.editUserEmail)).getText().toString(),
										((EditText)findViewById(R.id.editUserTelephone)).getText().toString(),										
										((RadioButton)findViewById(R.id.radioGenderFemale)).isChecked() ? Gender.Female : Gender.Male,
												((EditText)findViewById(R.id.editUserPassword)).getText().toString(),
												((Button)findViewById(R.id.btnUserCategory)).getTag().toString());                                                             
					} catch (Exception e) {
						// Any exception is treated as a failed save and falls into the error
						// branch below.
						result = false;
						e.printStackTrace();
					}
	
					return result;
				}
	
				@Override
				protected void onPostExecute(Boolean result) {
					if (prgDialog.isShowing()) prgDialog.dismiss();
					// On success the user sees a dialog whose only button closes the whole
					// activity.
					if (result) {	
						AlertDialog.Builder alertDlg = new AlertDialog.Builder(YeniUyelikActivity.this);
						alertDlg.create();
						alertDlg.setTitle("Yeni Üyelik");
						alertDlg.setIcon(R.drawable.ic_info);					
						alertDlg.setMessage("Üyelik başvurunuz başarı ile kaydedilmiştir.");
						alertDlg.setNeutralButton("Kapat", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						alertDlg.show();
					} else							
						if (Services.ServiceError == null) {
							AlertDialog.Builder alertDlg = new AlertDialog.Builder(YeniUyelikActivity.this);
							alertDlg.create();
							alertDlg.setTitle("Yeni Üyelik");
							alertDlg.setIcon(R.drawable.ic_alert);
							alertDlg.setMessage("Üyelik başvurunuz kaydedilemiyor.\nLütfen tekrar deneyiniz.");
							alertDlg.setNeutralButton("Tamam", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							alertDlg.show();
						} else {							
							if (Services.ServiceError == Services.Errors.CantConnect) {
								Toast.makeText(YeniUyelikActivity.this, Constants.CantConnectMessage, Toast.LENGTH_LONG).show();;
							}
							if (Services.ServiceError == Services.Errors.InvalidXML) {
								Toast.makeText(YeniUyelikActivity.this, Constants.ServerErrorMessage, Toast.LENGTH_LONG).show();;
							}
							if (Services.ServiceError == Services.Errors.ParseError) {
								Toast.makeText(YeniUyelikActivity.this, Constants.ParseErrorMessage, Toast.LENGTH_LONG).show();;
							}
						}
				}
			}
		}

		/**
		 * Startup check of the identity service; its answer sets isTcWorking and can hide the
		 * gender and birthdate fields.
		 */
		private class IsTcWorking extends AsyncTask<Void, Void, Boolean> {
			ProgressDialog prgDialog;
			
			public IsTcWorking() {
			}
			
			@Override
			protected void onPreExecute() {
				prgDialog = new ProgressDialog(YeniUyelikActivity.this);
				prgDialog.setMessage(Constants.PreparingMessage);
				prgDialog.setCancelable(false);
				prgDialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean result;
				try {
					Services service = new Services();
					Services.TCControl tcService = service.new TCControl();
					result = tcService.isTCWorking();
				} catch (Exception e) {
					// A failed call counts as false, which makes isTcWorking true and hides the
					// fields.
					result = false;
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				prgDialog.dismiss();
				// Inverted on purpose of the code as written: a true answer leaves all fields
				// visible, and false hides them.
				isTcWorking = !result;
				if (isTcWorking) {						
					// Hides the gender and birthdate inputs and the two text views around them;
					// nothing makes them visible again on this screen.
					findViewById(R.id.textView7).setVisibility(View.GONE);
					findViewById(R.id.radioGrpUserGender).setVisibility(View.GONE);
					findViewById(R.id.textView6).setVisibility(View.GONE);
					findViewById(R.id.btnUserBirthdate).setVisibility(View.GONE);
				}
			}
		}
	}
}
