/*
 * Collects contact and card details for changing an existing ticket, shows the change fees fetched
 * from the server, sends the replacement request and opens the result screen once payment settles.
 * onCreate builds PrepareActivity, which wires the form and loads the fees. The pay button runs
 * checkIfReadyForPayment, which fills the static ticketProcessData, and then MakePayment sends
 * that data through replaceBilet. A 12-field answer opens a 3D secure page under request code
 * 1900. The listener passed to replaceBilet also starts a polling loop, and isPaymentSettled lets
 * only one of the two paths finish the payment. On success, ResultTask loads the sale results into
 * paymentFinalResult and starts OdemeSonucActivity.
 */
package com.torlavan.budo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlavan.budo.enumtype.VoyageType;
import com.torlavan.budo.model.ModelTicket3D;
import com.torlavan.budo.model.SatisBilet;
import com.torlavan.budo.model.TicketFeeResultModel;
import com.torlavan.budo.preferences.PreferencesUtils;
import com.torlavan.budo.service.PaymentControlModel;
import com.torlavan.budo.service.PaymentResults;
import com.torlavan.budo.service.Processors;
import com.torlavan.budo.service.Services;
import com.torlavan.budo.service.Services.Errors;
import com.torlavan.budo.service.TaskListener;
import com.torlavan.budo.tools.Constants;
import com.torlavan.budo.tools.UITools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public class DegisimOdemeBilgileriActivity extends SherlockActivity {
	
	/**
	 * Set in PrepareActivity from DegisimSeferSecActivity.totalAmount each time the screen is
	 * prepared.
	 */
	public static double finalTotalTicketAmount = 0;
	public static double finalServiceFee = 0;
	public static boolean isBillRequested = false;
	
	/**
	 * Built by checkIfReadyForPayment only after every check passes, and read by MakePayment's
	 * request task, so validation must run before a payment starts.
	 */
	public static Processors.BiletKaydet ticketProcessData = null;
	/**
	 * Raw answer of the replacement call. A list of exactly 12 items is turned into a 3D page
	 * request. It is reset to null whenever the screen is prepared.
	 */
	public static List<String> paymentResultId = null;
	/**
	 * Written by ResultTask with the sale results of the first PNR and reset to null when the
	 * screen is prepared.
	 */
	public static List<SatisBilet> paymentFinalResult = null;
	
	/**
	 * When non-null, the polling callback finishes this activity on both "Success" and "Error".
	 */
	public static Activity activity;

	/** Set once the 3D page or the polling reports the payment's success, so only the first report is handled. */
	private boolean isPaymentSettled = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.odemebilgileri_activity);
		// All screen setup runs in the PrepareActivity constructor, so it must come after
		// setContentView because it calls findViewById. The instance itself is not kept.
		new PrepareActivity();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            this.finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
  
	}
	/**
	 * Holds one payment request task together with the progress dialog that the task opens and
	 * closes.
	 */
	private class MakePayment {
		AsyncTask<String, Void, ModelTicket3D> process;
		ProgressDialog prgDialog;

		@SuppressLint("NewApi")
		public void Run() {
			// From Honeycomb on, plain execute runs tasks one after another, so the thread pool
			// executor lets this request run beside other tasks such as the fee lookup.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				process = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			else
				process = new requestTask().execute("");
		}

		private class requestTask extends AsyncTask<String, Void, ModelTicket3D> {

			public requestTask() {
			}

			@Override
			protected void onPreExecute() {
				prgDialog = new ProgressDialog(DegisimOdemeBilgileriActivity.this);
				prgDialog.setMessage(Constants.DoingPaymenMessage);
				// The dialog cannot be dismissed by the user, so the form stays blocked until
				// onPostExecute closes it.
				prgDialog.setCancelable(false);
				prgDialog.setCanceledOnTouchOutside(false);
				prgDialog.show();
			}

			@Override
			protected ModelTicket3D doInBackground(String... args) {
				ModelTicket3D paymentCreateResponse = null;
				try {

					PreferencesUtils prefs = new PreferencesUtils(getApplicationContext());

					// The listener is handed to the service call and, when it fires, starts
					// polling the payment state through startControlPayment. This runs alongside
					// the 3D secure path taken below; whichever settles the payment first opens
					// the result screen.
					paymentResultId = (new Services()).new SeferAra().replaceBilet(
							prefs.getActiveUserId(), ticketProcessData, 
							KullaniciBiletleriActivity.selectedUserTicket.getId(), 
							new TaskListener<PaymentControlModel>() {
								@Override
								public void onFinish(PaymentControlModel result) {
									startControlPayment(result);
								}
							});

					// a complete 3D secure answer carries exactly 12 fields
					if(paymentResultId != null && paymentResultId.size() == 12) {
						// The third and last arguments are empty strings. Item 9 keeps only its
						// characters at index 2 and 3, so "ABCD" becomes "CD". An item shorter
						// than four characters throws, which the catch below turns into a null
						// result.
						paymentCreateResponse = new ModelTicket3D(
								paymentResultId.get(0),
								paymentResultId.get(1),
								"",
								paymentResultId.get(2),
								paymentResultId.get(3),
								paymentResultId.get(4),
								paymentResultId.get(5),
								paymentResultId.get(6),
								paymentResultId.get(7),
								paymentResultId.get(8),
								paymentResultId.get(9).substring(2, 4) ,
								paymentResultId.get(10),
								paymentResultId.get(11),
								""
								);}
				} catch (Exception ex) {
					// Any failure, including one from the service call, leaves the result null, so
					// onPostExecute shows an error toast instead of opening the 3D page.
					ex.printStackTrace();}

				return paymentCreateResponse;
			}

			@Override
			protected void onPostExecute(final ModelTicket3D result) {
				if(prgDialog.isShowing()) {
					prgDialog.dismiss();}
				// A non-null result opens the 3D page with request code 1900, which
				// onActivityResult answers. A null result picks its message from the shared
				// Services.ServiceError. A value other than the four cases tested shows no
				// message.
				if(result!=null){
					PaymentWebViewActivity.startActivityForResult(
							DegisimOdemeBilgileriActivity.this, 
							result, 
							1900);
				}
				else if(Services.ServiceError == null) {
					Toast.makeText(DegisimOdemeBilgileriActivity.this,Constants.GeneralErrorMessage ,Toast.LENGTH_LONG).show();
				}
				else if (Services.ServiceError == Errors.CantConnect){
					Toast.makeText(DegisimOdemeBilgileriActivity.this,Constants.CantConnectMessage ,Toast.LENGTH_LONG).show();}
				else if (Services.ServiceError == Errors.InvalidXML){
					Toast.makeText(DegisimOdemeBilgileriActivity.this,Constants.ServerErrorMessage ,Toast.LENGTH_LONG).show();}
				else if (Services.ServiceError == Errors.ParseError){
					Toast.makeText(DegisimOdemeBilgileriActivity.this,Constants.ParseErrorMessage ,Toast.LENGTH_LONG).show();}
			}
		}
	}
	/**
	 * The constructor prepares the whole screen. checkIfReadyForPayment validates the form and, on
	 * success, builds the request data.
	 */
	private class PrepareActivity {
		
		private class setupPricesTask extends AsyncTask<String, Void, TicketFeeResultModel>  {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected TicketFeeResultModel doInBackground(String... params) {
				// params[0] is the chosen voyage id and params[1] is the id of the ticket being
				// changed, matching the execute call in the constructor.
				return (new Services()).new Fiyatlar().getBiletDegisimFiyat(params[0], params[1]);
			}

			@Override
			protected void onPostExecute(TicketFeeResultModel result) {
				super.onPostExecute(result);
				// A null result leaves the fee labels as they are. The total adds the change fee,
				// the ticket amount and the service fee but not the return fee. For example, 50 +
				// 2.5 + 10 shows "62.50 TL". String.format uses the default locale, so the decimal
				// separator may be a comma.
				if (result != null) {
                    ((TextView)findViewById(R.id.txtPaymentPreTotal)).setText(String.format("%.2f", result.bilet)+ " TL");
                    ((TextView)findViewById(R.id.txtPaymentServiceFee)).setText(String.format("%.2f", result.hizmet)+ " TL");
                    ((TextView)findViewById(R.id.txtChangeFee)).setText(String.format("%.2f", result.degisim)+ " TL");
                    ((TextView)findViewById(R.id.txtReturnFee)).setText(String.format("%.2f", result.iade)+ " TL");
                    ((TextView)findViewById(R.id.txtPaymentAmount)).setText(String.format("%.2f", result.degisim + result.bilet + result.hizmet) + " TL");

				}
			}
		}
		
		private PrepareActivity() {

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setTitle("\u00d6deme Bilgileri");
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));

            // Runs with plain execute, so on Honeycomb and later it uses the serial executor.
            new setupPricesTask().execute(DegisimSeferSecActivity.gidisSeferId, KullaniciBiletleriActivity.selectedUserTicket.getId());

			// These fields are static and outlive the activity, so results from an earlier payment
			// are cleared here.
			paymentResultId = null;
			paymentFinalResult = null;

			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			finalTotalTicketAmount = DegisimSeferSecActivity.totalAmount;

			((RadioGroup)findViewById(R.id.radioGroup)).setVisibility(View.GONE);
			
			((TextView)findViewById(R.id.txtPaymentRules)).setText(Html.fromHtml("<u>"+"Ta\u015f\u0131ma kurallar\u0131n\u0131 okudum, onayl\u0131yorum"+"</u>")); 
			
			((RadioButton)findViewById(R.id.radioPaymentYes)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					LinearLayout layoutBillAddr = (LinearLayout)findViewById(R.id.layoutBill);
					
					// Unchecking hides the bill section and empties its fields, so no earlier
					// input stays in the hidden form.
					if(isChecked){
						layoutBillAddr.clearAnimation();
						layoutBillAddr.setVisibility(View.VISIBLE);
						layoutBillAddr.setAnimation(AnimationUtils.loadAnimation(DegisimOdemeBilgileriActivity.this, android.R.anim.fade_in));
					}
					else{
						layoutBillAddr.setVisibility(View.GONE);
						((EditText)findViewById(R.id.editBillAddress)).setText("");
						((EditText)findViewById(R.id.editBillFirmaName)).setText("");
						((EditText)findViewById(R.id.editBillVergiDaire)).setText("");
						((EditText)findViewById(R.id.editBillVergiNo)).setText("");
					}
				}
			});
			
			((Button)findViewById(R.id.btnPaymentCardMonth)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UITools.showSelectMonthDialog(DegisimOdemeBilgileriActivity.this, (Button)v);
				}
			});
			
			((Button)findViewById(R.id.btnPaymentCardYear)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UITools.showSelectYearDialog(DegisimOdemeBilgileriActivity.this, (Button)v);
				}
			});
			
			((Button)findViewById(R.id.btnDoPayment)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Validation also builds ticketProcessData as a side effect, and MakePayment
					// depends on it, so the payment starts only when validation returns true.
					if(checkIfReadyForPayment()) {
						(new MakePayment()).Run();}
				}
			});
		}
		
		/**
		 * Checks the fields in a fixed order. The first failure shows an alert and returns false.
		 * Only when every check passes does it build ticketProcessData and return true.
		 */
		private boolean checkIfReadyForPayment() {
			boolean result = false;
			if(((EditText)findViewById(R.id.editPaymentEMail)).getText().length() < 1) {
				UITools.showAlertDialog(DegisimOdemeBilgileriActivity.this,"\u00d6deme Bilgileri","E-Mail bilgisi eksik.");}
			else if(!Pattern.compile(Constants.EmailStringPattern).matcher(
					((EditText)findViewById(R.id.editPaymentEMail)).getText()).matches()) {
				UITools.showAlertDialog(DegisimOdemeBilgileriActivity.this
						,"\u00d6deme Bilgileri","E-Mail bilgisi ge\u00e7ersiz.");}
			else if(((EditText)findViewById(R.id.editPaymentTel)).getText().length() < 1) {
				UITools.showAlertDialog(DegisimOdemeBilgileriActivity.this,"\u00d6deme Bilgileri","Telefon Numaras\u0131 bilgisi eksik.");}
			else if(((EditText)findViewById(R.id.editPaymentTel)).getText().length() < 7) {
				UITools.showAlertDialog(DegisimOdemeBilgileriActivity.this
						,"\u00d6deme Bilgileri","Telefon Numaras\u0131 bilgisi ge\u00e7ersiz.");}
			else if(((EditText)findViewById(R.id.editPaymentCardOwner)).getText().length() < 1) {
				UITools.showAlertDialog(DegisimOdemeBilgileriActivity.this,"\u00d6deme Bilgileri","Kart Sahibi bilgisi eksik.");}
			else if(((EditText)findViewById(R.id.editPaymentCardNo)).getText().length() < 16) {
				UITools.showAlertDialog(DegisimOdemeBilgileriActivity.this,"\u00d6deme Bilgileri","Kart Numaras\u0131 bilgisi ge\u00e7ersiz.\nKart Numaras\u0131n\u0131n 16 haneli olmas\u0131na dikkat ediniz.");}
			else {
				try {
					// If a button still shows text that is not a number, parseInt throws and the
					// catch below reports the expiry date as missing.
					int cardmonth = Integer.parseInt(((Button)findViewById(R.id.btnPaymentCardMonth)).getText().toString());
					int cardyear = Integer.parseInt(((Button)findViewById(R.id.btnPaymentCardYear)).getText().toString());
					
					// Calendar.MONTH is zero-based, the card month is not
					if(cardyear == Calendar.getInstance().get(Calendar.YEAR) && cardmonth < Calendar.getInstance().get(Calendar.MONTH) + 1) {
						UITools.showAlertDialog(DegisimOdemeBilgileriActivity.this,"\u00d6deme Bilgileri","Kart Son Kullanma Tarihi bilgileri ge\u00e7ersiz.");
						return false;
					}
				}catch(Exception ex){
					UITools.showAlertDialog(DegisimOdemeBilgileriActivity.this,"\u00d6deme Bilgileri","Kart Son Kullanma Tarihi bilgileri eksik.");
					return false;
				}
				// Fewer than three characters is rejected.
				if(((EditText)findViewById(R.id.editPaymentCardCCV2)).getText().length() < 3) {
					UITools.showAlertDialog(DegisimOdemeBilgileriActivity.this,"\u00d6deme Bilgileri","CCV2 bilgisi ge\u00e7ersiz.");}
				else if(((RadioButton)findViewById(R.id.radioPaymentYes)).isChecked() && ((EditText)findViewById(R.id.editBillAddress)).getText().toString().length() < 1){
					UITools.showAlertDialog(DegisimOdemeBilgileriActivity.this,"\u00d6deme Bilgileri","Fatura Adresi bilgisi ge\u00e7ersiz.");
				}
				else if(!((CheckBox)findViewById(R.id.checkPaymentConfirm)).isChecked()) {
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(DegisimOdemeBilgileriActivity.this);
					alertDlg.create();
					alertDlg.setTitle("\u00d6deme Bilgileri");
					alertDlg.setIcon(R.drawable.ic_alert);
					alertDlg.setMessage("Ta\u015f\u0131ma kurallar\u0131n\u0131 onaylamad\u0131n\u0131z.");
					alertDlg.setPositiveButton("Onayla", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							((CheckBox)findViewById(R.id.checkPaymentConfirm)).setChecked(true);
							// The positive button ticks the box and runs the checks again, but the
							// result is ignored, so no payment starts from this dialog and the
							// user must press pay again.
							if(checkIfReadyForPayment()) {}
						}
					});
					alertDlg.setNegativeButton("\u0130ptal", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {}
					});
					alertDlg.show();
				}
				else {
					
					ticketProcessData = (new Processors()).new BiletKaydet();
					ticketProcessData.setGidisSeferId(DegisimSeferSecActivity.gidisSeferId);	
					ticketProcessData.setEmailAddress(((EditText)findViewById(R.id.editPaymentEMail)).getText().toString());
					ticketProcessData.setMobilePhone(((EditText)findViewById(R.id.editPaymentTel)).getText().toString());	
					// The bill request follows the radio button. The bill detail fields are not
					// copied into the request here.
					ticketProcessData.setFaturaRequested(((RadioButton)findViewById(R.id.radioPaymentYes)).isChecked());
					
					Processors.KrediKart creditCard = (new Processors()).new KrediKart(
							((EditText)findViewById(R.id.editPaymentCardNo)).getText().toString(),
							((Button)findViewById(R.id.btnPaymentCardMonth)).getText().toString(),
							((Button)findViewById(R.id.btnPaymentCardYear)).getText().toString(),
							((EditText)findViewById(R.id.editPaymentCardCCV2)).getText().toString(),
							((EditText)findViewById(R.id.editPaymentCardOwner)).getText().toString());
					
					ticketProcessData.setKrediKart(creditCard);
					// The voyage type is always TekYon for a change.
					ticketProcessData.setVoyageType(VoyageType.TekYon);
					
					result = true;
				}
			}
			return result;
		}
	}
	
	/**
	 * Polls the payment state until it settles or this screen is closed. "Success" closes the
	 * activity held in the static field and loads the result of the first PNR. "Error" closes it
	 * and shows the server message. Any other status, or no result at all, polls again.
	 */
	private void startControlPayment(final PaymentControlModel model) {
		(new Services()).new PaymentControlTask(model, new TaskListener<PaymentResults>() {
			@Override
			public void onFinish(PaymentResults result) {
				// Once the payment is settled or the screen is closing, the callback returns
				// without scheduling another check, which ends the polling loop.
				if (isPaymentSettled || isFinishing())
					return;
				if(result!=null){
					if (result.Status.equals("Success")){
						isPaymentSettled = true;
						if(activity != null)
							activity.finish();
						// Only the first PNR in the list is used to load the result.
						new ResultTask().execute(result.pnrs.get(0));	
					}
					else if (result.Status.equals("Error")){
						// The "Error" branch does not set isPaymentSettled, so a later 3D page
						// result can still be handled.
						if(activity != null)
							activity.finish();
						failedTransaction(result.ErrorMessage);
					}
					else{
						repeatPaymentCheck(model);}
				}
				else {
					repeatPaymentCheck(model);
				}
			}
		}).execute();
	}
	
	// polls the payment status again after three seconds
	private void repeatPaymentCheck(final PaymentControlModel model) {
		// Each call schedules exactly one new check, so the loop continues only through
		// startControlPayment.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				startControlPayment(model);
			}
		}, 3000);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1900:
			// A 3D page result that arrives after polling has already settled the payment is
			// ignored.
			if (isPaymentSettled)
				break;
			if (resultCode == Activity.RESULT_OK) {
				isPaymentSettled = true;
				// Takes the first PNR from the page result, the same way the polling path does.
				ArrayList<String> pnrs = PaymentWebViewActivity.getPNR(data);
				new ResultTask().execute(pnrs.get(0));
			}
			else {
				try {
					// A null intent or missing extras throws, and the catch falls back to the
					// generic message.
					String errorMessage = data.getExtras().getString("error");
					if(TextUtils.isEmpty(errorMessage))
						failedTransaction("\u00d6deme s\u0131ras\u0131nda hata olustu. L\u00fctfen tekrar deneyiniz.");
					else
						failedTransaction(errorMessage);
				}
				catch (Exception e){
					failedTransaction("\u00d6deme s\u0131ras\u0131nda hata olustu. L\u00fctfen tekrar deneyiniz.");
				}
			}
			break;
		}
	}

	/**
	 * Shows a dialog that cannot be cancelled. OK only closes it, so the form stays open and the
	 * user can try again.
	 */
	private void failedTransaction(String message) {
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.bir_hata_olustu))
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss();
			}
		})
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.show();
	}
	public class ResultTask extends
	AsyncTask<String, Void, List<SatisBilet>> {
		/**
		 * This dialog is replaced in onPreExecute by one bound to the activity before it is shown.
		 */
		ProgressDialog prgDialog = new ProgressDialog(getBaseContext());

		@Override
		protected void onPreExecute() {
			prgDialog = new ProgressDialog(DegisimOdemeBilgileriActivity.this);
			prgDialog.setMessage(Constants.PreparingMessage);
			prgDialog.setCancelable(false);
			prgDialog.setCanceledOnTouchOutside(false);
			prgDialog.show();
		}

		@Override
		protected List<SatisBilet> doInBackground(String... args) {
			try {
				// The list is also kept in the static paymentFinalResult, and the result screen is
				// started only when it is non-null.
				paymentFinalResult = (new Services()).new SeferAra().getBiletResult(args[0]);
				return paymentFinalResult;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final List<SatisBilet> result) {
			if (prgDialog.isShowing()) {
				prgDialog.dismiss();
			}

			if (result != null) {
				// Opens the result screen with the "Activity" extra set to
				// "DegisimOdemeSonucActivity". This activity is not finished here.
				startActivity(new Intent(
						DegisimOdemeBilgileriActivity.this, OdemeSonucActivity.class).putExtra("Activity","DegisimOdemeSonucActivity"));
			} else if (Services.ServiceError == null) {
				Toast.makeText(DegisimOdemeBilgileriActivity.this,Constants.GeneralErrorMessage, Toast.LENGTH_LONG).show();
			} else if (Services.ServiceError == Errors.CantConnect) {
				Toast.makeText(DegisimOdemeBilgileriActivity.this,Constants.CantConnectMessage, Toast.LENGTH_LONG).show();
			} else if (Services.ServiceError == Errors.InvalidXML) {
				Toast.makeText(DegisimOdemeBilgileriActivity.this,Constants.ServerErrorMessage, Toast.LENGTH_LONG).show();
			} else if (Services.ServiceError == Errors.ParseError) {
				Toast.makeText(DegisimOdemeBilgileriActivity.this,Constants.ParseErrorMessage, Toast.LENGTH_LONG).show();
			}
		}

	}
}
