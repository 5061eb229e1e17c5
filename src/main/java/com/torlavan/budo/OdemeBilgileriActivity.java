/*
 * Shows the payment screen for a ticket purchase. It lists the totals computed on the passenger
 * screen, checks the contact, card and optional invoice inputs, and sends the sale to the service.
 * PrepareActivity wires every view at creation, and the pay button runs checkIfReadyForPayment,
 * which fills the static ticketProcessData. Only after that does MakePayment save the ticket in
 * the background and, on success, open PaymentWebViewActivity with a model built from the save's
 * response. The save's listener also starts polling the payment status every 3 seconds. On
 * Success, ResultTask fetches each PNR's tickets into lastPnrs and then opens OdemeSonucActivity;
 * on Error, a dialog shows the message.
 */
package com.torlavan.budo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlavan.budo.enumtype.VoyageType;
import com.torlavan.budo.model.ModelTicket3D;
import com.torlavan.budo.model.SatisBilet;
import com.torlavan.budo.preferences.PreferencesUtils;
import com.torlavan.budo.service.PaymentControlModel;
import com.torlavan.budo.service.PaymentResults;
import com.torlavan.budo.service.Processors;
import com.torlavan.budo.service.Services;
import com.torlavan.budo.service.TaskListener;
import com.torlavan.budo.tools.Constants;
import com.torlavan.budo.tools.UITools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Odeme bilgilerinin girildigi aktivite.
 */
public class OdemeBilgileriActivity extends SherlockActivity {

	/**
	 * When the poll reports Success or Error, the Activity held here is finished if the field is
	 * not null. Nothing in this class assigns it.
	 */
	public static Activity activity = null;

	public static double finalTotalTicketAmount = 0.0, finalServiceFee = 0.0;
	public static boolean isBillRequested = false;
	/**
	 * Built anew by each checkIfReadyForPayment call that passes every check, and read by
	 * MakePayment's background task. It must be filled before the pay task runs.
	 */
	public static Processors.BiletKaydet ticketProcessData = null;
	/**
	 * Holds the string list returned by saveBilet. It is cleared in PrepareActivity because static
	 * fields keep values from an earlier visit to this screen.
	 */
	public static List<String> paymentResultId = null;
	public static List<SatisBilet> paymentFinalResult = null;
	/**
	 * Collects the tickets fetched by the chain of ResultTasks. It is reset only in onCreate, so
	 * every task in one chain appends to the same list.
	 */
	public static List<SatisBilet> lastPnrs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.odemebilgileri_activity);

		// Starts each visit with an empty list, so tickets from an earlier purchase don't reach
		// the result screen.
		lastPnrs = new ArrayList<SatisBilet>();

		// The constructor does all the view setup; creating the object is enough, and the instance
		// is not kept.
		new PrepareActivity();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		// The home entry is the up arrow enabled in PrepareActivity, and it simply closes this
		// screen.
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

	private void showProgressDialog(boolean show) {
	}
	
	/**
	 * The listener runs with the poll result. Success fetches the tickets, Error shows the
	 * message, and any other status, or a null result, polls again while this screen is open.
	 */
	private void startControlPayment(final PaymentControlModel model) {
		Services.PaymentControlTask task = (new Services()).new PaymentControlTask(model, new TaskListener<PaymentResults>() {
			
			@Override
			public void onFinish(PaymentResults object) {
				// Once the screen is finishing, the result is dropped and no further poll is
				// scheduled, which is what ends the polling loop.
				if (isFinishing())
					return;
				if(object!=null){
					if(object.Status.equals("Success")){
						if(activity != null){
							activity.finish();
						}
						(new ResultTask(object.pnrs)).execute("0");
					}else if(object.Status.equals("Error")){
						if(activity != null){
							activity.finish();
						}
						String message = object.ErrorMessage;
						// Any error text containing "any" is replaced by a fixed Turkish failure
						// message; other texts are shown as they came from the service.
						if(message.contains("any")){
							message = "Ödeme Başarısız";
						}
						failedTransaction(message);
					}else{
						repeatPaymentCheck(model);
					}
				}else{
					repeatPaymentCheck(model);
				}
			}
		});
		
		task.execute();
	}
	
	// Polls the payment status again after a short delay
	private void repeatPaymentCheck(final PaymentControlModel model) {
		// The Handler is bound to the looper of the thread that calls this method, and the
		// Runnable runs there after 3000 ms.
		Handler handler = new Handler();
		// There is no retry limit, so a status that is never Success or Error keeps polling every
		// 3 seconds until the activity is closed.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				startControlPayment(model);
			}
		}, 3000);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1900 from the payment web view arrives here but is only passed on; the
		// outcome is learned through polling instead.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A non-cancelable dialog, so the user has to press OK to dismiss the error.
	 */
	private void failedTransaction(String message) {
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(OdemeBilgileriActivity.this);
		
		dialog.setTitle(getString(R.string.bir_hata_olustu))
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
	}

	/**
	 * Setup helper whose constructor runs inside onCreate after setContentView, so every
	 * findViewById here finds the inflated layout.
	 */
	private class PrepareActivity {

		/**
		 * Configures the action bar and the rules dialog, then writes the totals from
		 * YolcuBilgileriActivity with two decimals and " TL". The payable amount is ticket +
		 * service + change fees; for example 100 + 5 + 10 gives "115.00 TL". The return fee is
		 * shown but not added.
		 */
		private PrepareActivity() {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setTitle("Ödeme Bilgileri");
			getSupportActionBar().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.top_bar));

			paymentResultId = null;
			paymentFinalResult = null;

			// Keeps the keyboard hidden when the screen opens, even though the first field can
			// take focus.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			((TextView) findViewById(R.id.txtPaymentRules)).setText(Html
					.fromHtml("<u>Taşıma kurallarını okudum, onaylıyorum</u>"));
			((TextView) findViewById(R.id.txtPaymentRules))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							final Dialog dialog = new Dialog(
									OdemeBilgileriActivity.this);
							// Tapping the agreement text itself dismisses the dialog, since no
							// close button is wired.
							dialog.setContentView(R.layout.dialog_sozlesme);
							dialog.setTitle("Taşıma kuralları");
							TextView text = (TextView) dialog.findViewById(R.id.sozlesme);
							text.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
										dialog.dismiss();
								}
							});
							dialog.show();
						}
					});

			((TextView) findViewById(R.id.txtPaymentPreTotal))
					.setText(String
							.format("%.2f",
									(YolcuBilgileriActivity.totalTicketPrices)) + " TL");
			((TextView) findViewById(R.id.txtPaymentServiceFee))
					.setText(String
							.format("%.2f", (YolcuBilgileriActivity.totalHizmetPrices))
							+ " TL");
			((TextView) findViewById(R.id.txtChangeFee))
					.setText(String
							.format("%.2f", (YolcuBilgileriActivity.totalDegisimPrices))
							+ " TL");
			((TextView) findViewById(R.id.txtReturnFee))
					.setText(String
							.format("%.2f", (YolcuBilgileriActivity.totalIadePrices)) + " TL");
			((TextView) findViewById(R.id.txtPaymentAmount))
					.setText(String
							.format("%.2f",
									YolcuBilgileriActivity.totalTicketPrices
											+ YolcuBilgileriActivity.totalHizmetPrices +
											+YolcuBilgileriActivity.totalDegisimPrices)
							+ " TL");

			((RadioButton) findViewById(R.id.radioPaymentYes))
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Choosing the invoice option fades the invoice block in. Clearing it
							// hides the block and empties the four invoice fields, so they start
							// blank if it is shown again.
							LinearLayout layoutBillAddr = (LinearLayout) findViewById(R.id.layoutBill);

							if (isChecked) {
								layoutBillAddr.clearAnimation();
								layoutBillAddr.setVisibility(View.VISIBLE);
								AnimationUtils ani = new AnimationUtils();
								layoutBillAddr.setAnimation(AnimationUtils
										.loadAnimation(
												OdemeBilgileriActivity.this,
												android.R.anim.fade_in));
							} else {
								layoutBillAddr.setVisibility(View.GONE);

								((EditText) findViewById(R.id.editBillAddress))
										.setText("");
								((EditText) findViewById(R.id.editBillFirmaName))
										.setText("");
								((EditText) findViewById(R.id.editBillVergiDaire))
										.setText("");
								((EditText) findViewById(R.id.editBillVergiNo))
										.setText("");
							}
						}
					});

			((Button) findViewById(R.id.btnPaymentCardMonth))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The button's text is what checkIfReadyForPayment later parses as the
							// expiry month; the same holds for the year button below.
							UITools.showSelectMonthDialog(
									OdemeBilgileriActivity.this, (Button) v);
						}
					});

			((Button) findViewById(R.id.btnPaymentCardYear))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							UITools.showSelectYearDialog(
									OdemeBilgileriActivity.this, (Button) v);
						}
					});

			((Button) findViewById(R.id.btnDoPayment))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// Payment starts only when every check passes; a failed check has
							// already shown its own alert.
							if (checkIfReadyForPayment()) {
								Log.d("BUDO DEBUG", "ODEME BUTONUNA BASILDI");
								new MakePayment().Run();
							}
						}
					});
		}

		/**
		 * Runs the checks in a fixed order and stops at the first failure with an alert and false.
		 * When all checks pass, it builds ticketProcessData from the fields as a side effect, so a
		 * true result also means the payment data is ready.
		 */
		private boolean checkIfReadyForPayment() {
			RadioButton radioBill = (RadioButton) findViewById(R.id.radioPaymentYes);
			if (radioBill.isChecked()) {
				String firmaname = ((EditText) findViewById(R.id.editBillFirmaName))
						.getText().toString().trim();
				if (firmaname.length() < 1) {
					UITools.showAlertDialog(OdemeBilgileriActivity.this,
							"Ödeme Bilgileri", "Firma ad bilgisi eksik.");
					return false;
				}

				String vergiDaire = ((EditText) findViewById(R.id.editBillVergiDaire))
						.getText().toString().trim();
				if (vergiDaire.length() < 1) {
					UITools.showAlertDialog(OdemeBilgileriActivity.this,
							"Ödeme Bilgileri", "Vergi dairesi bilgisi eksik.");
					return false;
				}

				String vergiNo = ((EditText) findViewById(R.id.editBillVergiNo))
						.getText().toString().trim();
				// The tax number must be exactly 10 characters after trimming; 9 or 11 both fail.
				if (vergiNo.length() != 10) {
					UITools.showAlertDialog(OdemeBilgileriActivity.this,
							"Ödeme Bilgileri", "Vergi numarası bilgisi eksik.");
					return false;
				}
			}

			if (((EditText) findViewById(R.id.editPaymentEMail)).getText()
					.length() < 1) {
				UITools.showAlertDialog(OdemeBilgileriActivity.this,
						"Ödeme Bilgileri", "E-Mail bilgisi eksik.");
				return false;
			} else {
				Pattern p = Pattern.compile(Constants.EmailStringPattern);
				if (!p.matcher(
						((EditText) findViewById(R.id.editPaymentEMail))
								.getText()).matches()) {
					UITools.showAlertDialog(OdemeBilgileriActivity.this,
							"Ödeme Bilgileri", "E-Mail bilgisi geçersiz.");
					return false;
				}
			}

			if (((EditText) findViewById(R.id.editPaymentTel)).getText()
					.length() < 1) {
				UITools.showAlertDialog(OdemeBilgileriActivity.this,
						"Ödeme Bilgileri", "Telefon Numarası bilgisi eksik.");
				return false;
			} else {
				// The phone must have at least 11 characters and begin with "0", for example
				// "05xxxxxxxxx". A number without the leading zero fails even if it is long
				// enough.
				if ((((EditText) findViewById(R.id.editPaymentTel)).getText()
						.length() < 11)
						|| (!((EditText) findViewById(R.id.editPaymentTel))
								.getText().toString().startsWith("0"))) {
					UITools.showAlertDialog(OdemeBilgileriActivity.this,
							"Ödeme Bilgileri",
							"Telefon Numarası bilgisi geçersiz.\n"
									+ "Alan kodunun başında sıfır ve Telefon Numarasının 11 haneli olmasına dikkat ediniz.");
					return false;
				}
			}

			if (((EditText) findViewById(R.id.editPaymentCardOwner)).getText()
					.length() < 1) {
				UITools.showAlertDialog(OdemeBilgileriActivity.this,
						"Ödeme Bilgileri", "Kart Sahibi bilgisi eksik.");
				return false;
			} else if (((EditText) findViewById(R.id.editPaymentCardNo))
					.getText().length() < 16) {
				UITools.showAlertDialog(OdemeBilgileriActivity.this,
						"Ödeme Bilgileri", "Kart Numarası bilgisi geçersiz."
								+ "\nKart Numarasının 16 haneli olmasına dikkat ediniz.");
				return false;
			} else {
				try {
					int cardmonth = Integer
							.parseInt(((Button) findViewById(R.id.btnPaymentCardMonth))
									.getText().toString());
					int cardyear = Integer
							.parseInt(((Button) findViewById(R.id.btnPaymentCardYear))
									.getText().toString());
					// The expiry is compared with the current date only when the year matches. For
					// example, if Calendar.MONTH is 4, the minimum is 5, so card month 4 fails and
					// 5 passes.
					if (cardyear == Calendar.getInstance().get(Calendar.YEAR)) {
						// Calendar.MONTH is zero-based, card month is 1-12
						if (cardmonth < Calendar.getInstance().get(
								Calendar.MONTH) + 1) {
							UITools.showAlertDialog(
									OdemeBilgileriActivity.this,
									"Ödeme Bilgileri",
									"Kart Son Kullanma Tarihi bilgileri geçersiz.");
							return false;
						}
					}
				} catch (Exception ex) {
					UITools.showAlertDialog(OdemeBilgileriActivity.this,
							"Ödeme Bilgileri",
							"Kart Son Kullanma Tarihi bilgileri eksik.");
					return false;
				}
			}

			if (((EditText) findViewById(R.id.editPaymentCardCCV2)).getText()
					.length() < 3) {
				UITools.showAlertDialog(OdemeBilgileriActivity.this,
						"Ödeme Bilgileri", "CCV2 bilgisi geçersiz.");
				return false;
			}

			// The invoice address is checked after the card fields, so card errors are reported
			// before this one.
			if (((RadioButton) findViewById(R.id.radioPaymentYes)).isChecked()) {
				if (((EditText) findViewById(R.id.editBillAddress)).getText()
						.toString().length() < 1) {
					UITools.showAlertDialog(OdemeBilgileriActivity.this,
							"Ödeme Bilgileri",
							"Fatura Adresi bilgisi geçersiz.");
					return false;
				}
			}

			// A missing confirmation returns false right away and offers a dialog that ticks the
			// box for the user.
			if (!((CheckBox) findViewById(R.id.checkPaymentConfirm))
					.isChecked()) {
				AlertDialog.Builder alertDlg = new AlertDialog.Builder(
						OdemeBilgileriActivity.this);
				alertDlg.create();
				alertDlg.setTitle("Ödeme Bilgileri");
				alertDlg.setIcon(R.drawable.ic_alert);
				alertDlg.setMessage("Taşıma kurallarını onaylamadınız.");
				alertDlg.setPositiveButton("Onayla",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								((CheckBox) findViewById(R.id.checkPaymentConfirm))
										.setChecked(true);
								// This reruns the checks, which shows any remaining alert or fills
								// ticketProcessData, but it does not start the payment. The user
								// still has to press the pay button.
								if (checkIfReadyForPayment()) {

								}
							}
						});
				alertDlg.setNegativeButton("İptal",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				alertDlg.show();

				return false;
			}

			// A fresh object per successful check, so data from an earlier attempt never mixes
			// into this one.
			ticketProcessData = (new Processors()).new BiletKaydet();
			ticketProcessData.setEmailAddress(((EditText) findViewById(R.id.editPaymentEMail))
					.getText().toString());
			ticketProcessData.setMobilePhone(((EditText) findViewById(R.id.editPaymentTel))
					.getText().toString());
			ticketProcessData
					.setFaturaRequested(((RadioButton) findViewById(R.id.radioPaymentYes))
							.isChecked());

			Processors.KrediKart creditCard = (new Processors()).new KrediKart(
					((EditText) findViewById(R.id.editPaymentCardNo))
							.getText().toString(),
					((Button) findViewById(R.id.btnPaymentCardMonth))
							.getText().toString(),
					((Button) findViewById(R.id.btnPaymentCardYear)).getText()
							.toString(),
					((EditText) findViewById(R.id.editPaymentCardCCV2))
							.getText().toString(),
					((EditText) findViewById(R.id.editPaymentCardOwner))
							.getText().toString());
			ticketProcessData.setKrediKart(creditCard);

			// Invoice data is attached only when the invoice option is chosen; otherwise no Fatura
			// is set.
			if (ticketProcessData.isFaturaRequested()) {
				Processors.Fatura bill = (new Processors()).new Fatura(
						((EditText) findViewById(R.id.editBillFirmaName))
								.getText().toString(),
						((EditText) findViewById(R.id.editBillVergiDaire))
								.getText().toString(),
						((EditText) findViewById(R.id.editBillVergiNo))
								.getText().toString(),
						((EditText) findViewById(R.id.editBillAddress))
								.getText().toString());
				ticketProcessData.setFatura(bill);
			}

			// The voyage type chosen on SeferSecActivity decides later whether the save response
			// must have 11 or 13 entries.
			ticketProcessData.setVoyageType(SeferSecActivity.currentSeferType);
			ticketProcessData.setGidisSeferId(SeferSecActivity.gidisSeferId);
			ticketProcessData.setDonusSeferId(SeferSecActivity.donusSeferId);

			return true;
		}
	}

	/**
	 * Fetches the tickets for each PNR and opens the result screen once every PNR is fetched.
	 */
	public class ResultTask extends AsyncTask<String, Void, List<SatisBilet>> {

		/**
		 * Replaced in onPreExecute by a dialog tied to the activity before it is ever shown.
		 */
		ProgressDialog prgDialog = new ProgressDialog(getBaseContext());
		private ArrayList<String> pnrs;
		private int index;

		public ResultTask(ArrayList<String> pnrs) {
			this.pnrs = pnrs;
		}

		// Can access UI thread in onPreExecute
		@Override
		protected void onPreExecute() {
			prgDialog = new ProgressDialog(OdemeBilgileriActivity.this);
			prgDialog.setMessage(Constants.PreparingMessage);
			prgDialog.setCancelable(false);
			prgDialog.setCanceledOnTouchOutside(false);
			prgDialog.show();
		}

		@Override
		protected List<SatisBilet> doInBackground(String... args) {

			try {
				// The argument is the index of the PNR to fetch. pnrs holds one entry per ticket,
				// so a PNR with several tickets is fetched at its first entry only.
				index = Integer.parseInt(args[0]);

				// Only the first occurrence of a PNR is fetched. With pnrs ["A","A","B"], index 0
				// fetches A, index 1 skips because indexOf("A") is 0, and index 2 fetches B. An
				// empty list throws here and ends in the null result.
				if (pnrs.indexOf(pnrs.get(index)) == index) {
					List<SatisBilet> tempBiletler = (new Services()).new SeferAra().getBiletResult(pnrs.get(index));
				
					// Results add up in the static lastPnrs across chained tasks.
					lastPnrs.addAll(tempBiletler);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
			// Returns the whole accumulated list, not just this PNR's tickets, so a skipped index
			// still yields a non-null result.
			return lastPnrs;
		}

		@Override
		protected void onPostExecute(List<SatisBilet> result) {

			if (prgDialog.isShowing()) {
				prgDialog.dismiss();
			}
			// A null result stops the chain, and the result screen is not opened.
			if (result != null) {
				// The result screen opens after the last entry of pnrs. Until then the task runs
				// again for the next index.
				if(index == pnrs.size() - 1){
					// With three PNR entries, the tasks run for indexes 0, 1 and 2, and only the
					// third one opens OdemeSonucActivity.
					startActivity(new Intent(OdemeBilgileriActivity.this, OdemeSonucActivity.class).putExtra("Activity", "OdemeSonucActivity"));
				}else{
					ResultTask task = new ResultTask(pnrs);
					task.execute(String.valueOf(index + 1));
				}
			} else {
				// The message follows the static Services.ServiceError. If it holds a value other
				// than these three, no toast appears.
				if (Services.ServiceError == null)
					Toast.makeText(OdemeBilgileriActivity.this,
							Constants.GeneralErrorMessage, Toast.LENGTH_LONG)
							.show();
				else {
					if (Services.ServiceError == Services.Errors.CantConnect)
						Toast.makeText(OdemeBilgileriActivity.this,
								Constants.CantConnectMessage, Toast.LENGTH_LONG)
								.show();
					if (Services.ServiceError == Services.Errors.InvalidXML)
						Toast.makeText(OdemeBilgileriActivity.this,
								Constants.ServerErrorMessage,
								Toast.LENGTH_LONG).show();
					if (Services.ServiceError == Services.Errors.ParseError)
						Toast.makeText(OdemeBilgileriActivity.this,
								Constants.ParseErrorMessage, Toast.LENGTH_LONG)
								.show();
				}
			}
		}
	}

	/**
	 * Wraps the background save. Run must only be called after checkIfReadyForPayment has filled
	 * ticketProcessData.
	 */
	private class MakePayment {
		ProgressDialog prgDialog;
		AsyncTask<String, Void, ModelTicket3D> process;

		@SuppressLint("NewApi")
		public void Run() {
			// From Honeycomb on, executeOnExecutor runs the task on the thread pool instead of the
			// serial default queue.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				process = new requestTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				process = new requestTask().execute("");
			}
		}

		private class requestTask extends AsyncTask<String, Void, ModelTicket3D> {

			public requestTask() {
			}

			// Can access UI thread in onPreExecute
			@Override
			protected void onPreExecute() {
				prgDialog = new ProgressDialog(OdemeBilgileriActivity.this);
				prgDialog.setMessage(Constants.DoingPaymenMessage);
				prgDialog.setCancelable(false);
				prgDialog.setCanceledOnTouchOutside(false);
				prgDialog.show();
			}

			@Override
			protected ModelTicket3D doInBackground(String... args) {

				try {
					PreferencesUtils prefs = new PreferencesUtils(getApplicationContext());
					// Saves the sale with the active user, the form data and the passenger list.
					// The listener given here starts the status polling, which runs independently
					// of this task's result.
					paymentResultId = (new Services()).new SeferAra().saveBilet(
							prefs.getActiveUserId(), ticketProcessData,
							YolcuBilgileriActivity.passengerDataList, new TaskListener<PaymentControlModel>() {
								
								@Override
								public void onFinish(PaymentControlModel object) {
									startControlPayment(object);
								}
							});
					// A null response goes to onPostExecute as null and ends in the error dialog.
					if (paymentResultId == null) {
						return null;
					}

					paymentFinalResult = new Vector<SatisBilet>();
					ModelTicket3D tempResult = null;

					// The response entries are mapped by position. One-way trips need exactly 11
					// entries and return trips 13, and any other count leaves tempResult null,
					// which leads to the error dialog.
					if (ticketProcessData.getVoyageType() == VoyageType.TekYon) {
						// substring(2, 4) keeps the characters at indexes 2 and 3 of entry 8, so
						// "1234" becomes "34"; a shorter string throws and is caught below.
						if (paymentResultId.size() == 11) {
							tempResult = new ModelTicket3D("", paymentResultId
									.get(0), "", paymentResultId.get(1),
									paymentResultId.get(2), paymentResultId.get(3), 
									paymentResultId.get(4), paymentResultId.get(5), 
									paymentResultId.get(6), paymentResultId.get(7), 
									paymentResultId.get(8).substring(2, 4), 
									paymentResultId.get(9), paymentResultId.get(10), "");
						}
					} else {
						// The return layout has one more leading entry than the one-way layout,
						// which shifts every later index by one and fills the final argument from
						// entry 12.
						if (paymentResultId.size() == 13) {
							tempResult = new ModelTicket3D("", paymentResultId.get(0),
									paymentResultId.get(1), paymentResultId.get(2),
									paymentResultId.get(3), paymentResultId.get(4), 
									paymentResultId.get(5), paymentResultId.get(6), 
									paymentResultId.get(7), paymentResultId.get(8), 
									paymentResultId.get(9).substring(2, 4), 
									paymentResultId.get(10), paymentResultId.get(11), 
									paymentResultId.get(12));
						}
					}

					return tempResult;

				} catch (Exception ex) {
					ex.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(ModelTicket3D result) {
				if (prgDialog.isShowing()) {
					prgDialog.dismiss();
				}
				if (result != null) {
					// Request code 1900 identifies this launch when onActivityResult is called.
					PaymentWebViewActivity.startActivityForResult(
							OdemeBilgileriActivity.this, result, 1900);
				} else {
					// Each error is reported through the same dialog as a failed payment, chosen
					// by the static ServiceError.
					if (Services.ServiceError == null)
						failedTransaction(Constants.GeneralErrorMessage);
					else {
						if (Services.ServiceError == Services.Errors.CantConnect)
							failedTransaction(Constants.CantConnectMessage);
						if (Services.ServiceError == Services.Errors.InvalidXML)
							failedTransaction(Constants.ServerErrorMessage);
						if (Services.ServiceError == Services.Errors.ParseError)
							failedTransaction(Constants.ParseErrorMessage);
					}
				}
			}
		}

	}

}
