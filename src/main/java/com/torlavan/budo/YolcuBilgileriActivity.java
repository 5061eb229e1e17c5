/*
 * Collects and validates the details of each passenger on a booking, optionally confirms them with
 * an identity service, then fetches the fare totals and opens the payment screen. onCreate reads
 * whether identity checking is on and builds one input row per passenger, grouped by the counts
 * set on the search screen. The main button's label picks the step: with "Kontrol Et" the rows are
 * collected and a chain of TcRequestTask calls checks them one at a time, after which
 * PrepareActivity(false) writes confirmed data back into the rows, locks them and moves on; with
 * "Devam" the rows are collected and CollectTicketPrices sums the fares. Row views, their types
 * and the checked, error and foreign flags are parallel lists indexed by row position, while
 * passengerDataList and the price totals are static fields.
 */
package com.torlavan.budo;

import static com.torlavan.budo.SeferAraActivity.countDiscountedPassenger;
import static com.torlavan.budo.SeferAraActivity.countFreePassenger;
import static com.torlavan.budo.SeferAraActivity.countFullFarePassenger;
import static com.torlavan.budo.SeferAraActivity.countRemainder;
import static com.torlavan.budo.SeferSecActivity.donusSeferId;
import static com.torlavan.budo.SeferSecActivity.gidisSeferId;
import static com.torlavan.budo.tools.Constants.CantConnectMessage;
import static com.torlavan.budo.tools.Constants.GeneralErrorMessage;
import static com.torlavan.budo.tools.Constants.ParseErrorMessage;
import static com.torlavan.budo.tools.Constants.PreparingMessage;
import static com.torlavan.budo.tools.Constants.ServerErrorMessage;
import static com.torlavan.budo.tools.UITools.clearAllPassengerView;
import static com.torlavan.budo.tools.UITools.showAlertDialog;
import static com.torlavan.budo.tools.UITools.showBirthdateDialog;
import static com.torlavan.budo.tools.UITools.showDiscountedCategoryList;
import static com.torlavan.budo.tools.UITools.showSavedPassengersList;
import static com.torlavan.budo.tools.UITools.showSelectParentDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlavan.budo.enumtype.Gender;
import com.torlavan.budo.enumtype.NationalityType;
import com.torlavan.budo.enumtype.PassengerType;
import com.torlavan.budo.enumtype.VoyageType;
import com.torlavan.budo.model.TcRequest;
import com.torlavan.budo.model.TicketFeeResultModel;
import com.torlavan.budo.model.Yolcu;
import com.torlavan.budo.service.Services;
import com.torlavan.budo.service.Services.Errors;
import com.torlavan.budo.tools.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class YolcuBilgileriActivity extends SherlockActivity {

	/**
	 * Single progress dialog shared by the price task and the identity requests; created on first
	 * use, not cancelable, and reshown rather than recreated by later tasks.
	 */
	private ProgressDialog prgDialog;
	/**
	 * Inflated row views in passenger order; the same index selects the row's type, its flags and,
	 * once collected, its entry in passengerDataList.
	 */
	private List<View> passengerListViews;
	/**
	 * Type of each row, filled in the same loops that inflate the rows so the two lists stay
	 * aligned.
	 */
	private List<PassengerType> passengerListTypes;
	/**
	 * Static list rebuilt from the rows by collectPassengerData; the identity requests read it by
	 * position and write confirmed values back into it.
	 */
	public static List<Yolcu> passengerDataList;
	/**
	 * Static running totals read by later screens. collectPassengerData resets them and each price
	 * fetch adds to them.
	 */
	public static double totalTicketPrices = 0, totalHizmetPrices = 0, totalIadePrices = 0, totalDegisimPrices = 0;
	/**
	 * The main button's label is also the step flag: the click handler compares it with "Devam",
	 * so any other label runs the identity check path.
	 */
	private Button btnRequest, indirimTuru;
	/**
	 * Counts free-child rows as they are built; its value before the increment labels and tags
	 * that row's parent button.
	 */
	private int countOfFreePassangers = 0;
	/**
	 * Whether identity checking is on, from the starting intent; it picks the initial button
	 * label, hides or shows the manual birth date and gender fields, and relaxes the birth date
	 * and age rules.
	 */
	private boolean isTcWorking = false;
	/**
	 * Per row, true once the identity service confirmed it; a confirmed row is passed by on later
	 * check passes and locked by editPassengerData.
	 */
	private List<Boolean> checkedList;
	/**
	 * Per row, true when its identity request threw; such a row is given the manual fields instead
	 * of being rejected.
	 */
	private List<Boolean> errorList;
	/**
	 * Per row, true when foreign nationality was chosen while identity checking is on; such a row
	 * is not sent to the service and is not rejected for being unconfirmed.
	 */
	private List<Boolean> foreignList;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yolcubilgileri_activity);

		// A missing extra counts as identity checking off, which starts the screen at the pricing
		// step.
		isTcWorking = getIntent().getBooleanExtra("isWorking", false);

		// All setup happens in the PrepareActivity constructor; true selects the first-load path
		// that builds the rows and the button handler.
		new PrepareActivity(true);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
		// The action bar's up button closes this screen.
		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Wraps the price request so the button handlers can start it with Run(); the task reads
	 * passengerDataList and the trip ids and adds to the static totals.
	 */
	private class CollectTicketPrices {

		AsyncTask<String, Void, Boolean> process;

		@SuppressLint("NewApi")
		public void Run() {

			// From Honeycomb on, the task is put on the thread pool executor explicitly; older
			// versions use plain execute. The single empty string argument is not read by
			// doInBackground.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				process = new requestTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				process = new requestTask().execute("");
			}

		}

		/**
		 * Runs the fare request off the main thread and, on success, opens the payment screen.
		 */
		private class requestTask extends AsyncTask<String, Void, Boolean> {

			@Override
			protected void onPreExecute() {
				// Reuses the shared dialog if an earlier task created it, showing it again only
				// when it is hidden.
				if (prgDialog == null) {
					prgDialog = new ProgressDialog(YolcuBilgileriActivity.this);
					prgDialog.setMessage(PreparingMessage);
					prgDialog.setCancelable(false);
					prgDialog.show();
				} else {
					if (!prgDialog.isShowing()) {
						prgDialog.show();
					}
				}
			}

			@Override
			protected Boolean doInBackground(final String... arg0) {

				try {
					Services srv = new Services();

					// First request: totals for all collected passengers on the outbound trip id
					// chosen on the trip selection screen.
					TicketFeeResultModel result = srv.new Fiyatlar()
							.getToplamKategoriFiyat(passengerDataList,
									gidisSeferId);

					// A null result stops the fetch with false, and onPostExecute picks the toast
					// from Services.ServiceError.
					if (result != null) {
						// Adds to the totals, which collectPassengerData reset to zero.
						totalTicketPrices += result.bilet;
						totalHizmetPrices += result.hizmet;
						totalIadePrices += result.iade;
						totalDegisimPrices += result.degisim;
					} else {
						return false;
					}

					// For a round trip a second request with the return trip id adds its totals on
					// top, so the totals cover both legs; a null second result fails the whole
					// fetch even though the first leg's amounts were already added.
					if (SeferSecActivity.currentSeferType == VoyageType.GidisDonus) {
						result = new Services().new Fiyatlar().getToplamKategoriFiyat(
								passengerDataList, donusSeferId);

						if (result != null) {
							totalTicketPrices += result.bilet;
							totalHizmetPrices += result.hizmet;
							totalIadePrices += result.iade;
							totalDegisimPrices += result.degisim;

							return true;
						} else {
							return false;
						}

					}

					// One-way trips succeed after the first request alone.
					return true;
				} catch (Exception e) {
					// Any exception, including one thrown from the service call, is printed and
					// reported as failure.
					e.printStackTrace();

					return false;
				}

			}

			@Override
			protected void onPostExecute(final Boolean result) {
				// The dialog is dismissed before either outcome is shown.
				if (prgDialog.isShowing())
					prgDialog.dismiss();

				if (result) {
					// Clearing every confirmed flag means a later identity check on this screen
					// queries each row again instead of passing it by.
					for (int i = 0; i < checkedList.size(); i++) {
						checkedList.set(i, false);
					}
					// This activity is not finished, so coming back from the payment screen shows
					// the rows as they were.
					startActivity(new Intent(YolcuBilgileriActivity.this,
							OdemeBilgileriActivity.class));

				} else {

					// With no service error recorded a general message is shown; otherwise the
					// toast matches the recorded error value.
					if (Services.ServiceError == null) {

						Toast.makeText(YolcuBilgileriActivity.this,
								GeneralErrorMessage, Toast.LENGTH_LONG).show();

					} else {

						if (Services.ServiceError == Errors.CantConnect) {
							Toast.makeText(YolcuBilgileriActivity.this,
									CantConnectMessage, Toast.LENGTH_LONG)
									.show();
						}

						if (Services.ServiceError == Errors.InvalidXML) {
							Toast.makeText(YolcuBilgileriActivity.this,
									ServerErrorMessage, Toast.LENGTH_LONG)
									.show();
						}

						if (Services.ServiceError == Errors.ParseError) {
							Toast.makeText(YolcuBilgileriActivity.this,
									ParseErrorMessage, Toast.LENGTH_LONG)
									.show();
						}
					}

				}
			}

		}

	}

	/**
	 * Checks one passenger, by position, against the identity service and then starts the task for
	 * the next position, so a single execute walks the whole list in order.
	 */
	private class TcRequestTask extends AsyncTask<Void, Void, TcRequest> {

		/**
		 * Index into passengerDataList and the parallel flag lists.
		 */
		private int position;

		public TcRequestTask(final int position) {

			this.position = position;
		}

		@Override
		protected void onPreExecute() {

			// Each task in the chain reshows the shared dialog, since the previous task dismissed
			// it in onPostExecute.
			if (prgDialog == null) {
				prgDialog = new ProgressDialog(YolcuBilgileriActivity.this);
				prgDialog.setMessage(PreparingMessage);
				prgDialog.setCancelable(false);
				prgDialog.show();
			} else {
				if (!prgDialog.isShowing()) {
					prgDialog.show();
				}
			}

		}

		@Override
		protected TcRequest doInBackground(final Void... arg0) {

			try {
				if (!prgDialog.isShowing()) {
					prgDialog.show();
				}

				// Read by position from the list collectPassengerData just rebuilt; the click
				// handler starts the chain only after that returned true, which means every row
				// was added.
				Yolcu passenger = passengerDataList.get(position);

				// An already confirmed row is not sent again; the Checked status lets
				// onPostExecute keep its flag.
				if (checkedList.get(position)) {
					return new TcRequest("", "", false, "", "", "Checked");
				}

				// A foreign row has no national number to check, so it gets a Foreign status
				// without a request.
				if (foreignList.get(position)) {
					return new TcRequest("", "", false, "", "", "Foreign");
				}

				// The service is given the national number, name and surname as collected, plus
				// two empty strings.
				return new Services().new TCControl().getTcRequest(
						passenger.getNationalityNo(), passenger.getName(),
						passenger.getSurname(), "", "");

			} catch (Exception e) {
				e.printStackTrace();
				// A null result is how onPostExecute tells a request that threw from a negative
				// answer.
				return null;
			}

		}

		@Override
		protected void onPostExecute(final TcRequest result) {

			if (prgDialog.isShowing()) {
				prgDialog.dismiss();
			}

			// A request that threw marks the row as errored, which makes editPassengerData offer
			// the manual birth date and gender fields for it.
			if (result == null) {
				checkedList.set(position, false);
				errorList.set(position, true);
			} else {

				// Only a status of OK, ignoring surrounding spaces, marks the row confirmed; its
				// name, surname, gender and birth date are then replaced by the service's values,
				// which editPassengerData later writes into the row's fields.
				if (result.getServiceStatus().trim().equals("OK")) {
					checkedList.set(position, true);
					passengerDataList.get(position).setName(result.getName());
					passengerDataList.get(position)
							.setSurname(result.getLastName());
					// The boolean gender from the service maps true to male and false to female.
					passengerDataList.get(position).setPassengerGender(
							result.isGender() ? Gender.Male : Gender.Female);
					passengerDataList.get(position).setBirthDate(
							result.getBirthDay());
				} else {
					// Any other status clears the flag except the Checked marker from
					// doInBackground, so a row confirmed on an earlier pass stays confirmed; the
					// Foreign marker lands here, and editPassengerData passes such a row by
					// through foreignList.
					if (!result.getServiceStatus().equals("Checked"))
						checkedList.set(position, false);
				}

			}

			// Requests run strictly one after another. Example with three passengers: the tasks
			// for 0, 1 and 2 run in turn, and after 2 the chain goes to PrepareActivity(false).
			if (position != passengerDataList.size() - 1) {
				new TcRequestTask(position + 1).execute();
			} else {
				if (prgDialog.isShowing()) {
					prgDialog.dismiss();
				}
				// After the last position the results are applied to the rows through the
				// non-first-load path.
				new PrepareActivity(false);
			}

		}

	}

	/**
	 * Builds the screen on first load and, after an identity check pass, applies its results; the
	 * constructor does the work and the instance is not kept.
	 */
	private class PrepareActivity {

		/**
		 * True on the onCreate call; false after the identity chain, where it lets
		 * checkPassengerItemsData apply the category age rules.
		 */
		boolean isFirstLoad;

		private PrepareActivity(final boolean isFirstLoad) {
			this.isFirstLoad = isFirstLoad;
			if (this.isFirstLoad) {
				btnRequest = (Button) findViewById(R.id.btnRequest);
				// The initial label picks the first step: "Kontrol Et" starts with the identity
				// check, "Devam" goes straight to pricing.
				if (isTcWorking) {
					btnRequest.setText("Kontrol Et");
				} else {
					btnRequest.setText("Devam");
				}

				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(false);
				getSupportActionBar().setTitle("Yolcu Bilgileri");
				getSupportActionBar().setBackgroundDrawable(
						getResources().getDrawable(R.drawable.top_bar));

				// Keeps the soft keyboard hidden when the screen opens.
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

				// Fresh parallel lists; each loop below adds one entry to each list per row, so an
				// index means the same passenger in all of them.
				passengerListTypes = new Vector<PassengerType>();

				checkedList = new Vector<Boolean>();
				errorList = new Vector<Boolean>();
				foreignList = new Vector<Boolean>();

				// Rows are laid out in fixed groups from the search screen's counts: full fare,
				// discounted, free children, then paid children. Example: 2 full, 1 discounted and
				// 3 children with a remainder of 1 give rows 0-1 full, 2 discounted, 3-4 free and
				// 5 paid, six rows in all.
				for (int i = 0; i < countFullFarePassenger; i++) {
					// The flags are added before layoutInflator runs because, with identity
					// checking on, it sets foreignList at this position.
					checkedList.add(false);
					errorList.add(false);
					foreignList.add(false);
					layoutInflator(i, R.layout.yolcubilgileri_item,
							PassengerType.Tam);

					passengerListTypes.add(PassengerType.Tam);
				}

				for (int i = countFullFarePassenger; i < countFullFarePassenger
						+ countDiscountedPassenger; i++) {
					checkedList.add(false);
					errorList.add(false);
					foreignList.add(false);
					layoutInflator(i, R.layout.yolcubilgileri_item,
							PassengerType.Indirimli);

					passengerListTypes.add(PassengerType.Indirimli);
				}

				// Free-child rows number the child count minus the remainder and use the separate
				// free-child layout.
				for (int i = countFullFarePassenger + countDiscountedPassenger; i < countFullFarePassenger
						+ countDiscountedPassenger + countFreePassenger
						- countRemainder; i++) {
					checkedList.add(false);
					errorList.add(false);
					foreignList.add(false);
					layoutInflator(i, R.layout.yolcubilgileri_ucretsiz_item,
							PassengerType.UcretsizCocuk);

					passengerListTypes.add(PassengerType.UcretsizCocuk);
				}

				// The last countRemainder children get the standard layout and are typed as paid
				// children.
				for (int i = countFullFarePassenger + countDiscountedPassenger
						+ countFreePassenger - countRemainder; i < countFullFarePassenger
						+ countDiscountedPassenger + countFreePassenger; i++) {
					checkedList.add(false);
					errorList.add(false);
					foreignList.add(false);
					layoutInflator(i, R.layout.yolcubilgileri_item,
							PassengerType.UcretliCocuk);

					passengerListTypes.add(PassengerType.UcretliCocuk);
				}

				// The click handler first collects and validates every row, then starts the step
				// named by the button's label.
				btnRequest.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {

						boolean isValid;
						// On the identity-check path collection passes true as isFirstLoad, which
						// holds back the category age rules until the service has filled in birth
						// dates.
						if (btnRequest.getText().toString().equals("Devam")) {
							isValid = collectPassengerData(passengerListViews,
									passengerListTypes, false);

						} else {
							isValid = collectPassengerData(passengerListViews,
									passengerListTypes, true);
						}

						// Nothing is started when validation fails; checkPassengerItemsData has
						// already shown the alert.
						if (isValid) {
							if (btnRequest.getText().toString().equals("Devam")) {
								new CollectTicketPrices().Run();
							} else {
								new TcRequestTask(0).execute();
							}
						}

					}
				});

			} else {
				// After the identity chain, confirmed data is written into the rows and checked;
				// only if that passes is the button moved to "Devam" and the prices fetched, after
				// a fresh collection so passengerDataList holds what the rows now show.
				if (editPassengerData(passengerListViews, passengerListTypes)) {
					btnRequest.setText("Devam");
					if (collectPassengerData(passengerListViews,
							passengerListTypes, false))
						new CollectTicketPrices().Run();
				}

			}
		}

		/**
		 * Inflates one passenger row, wires its buttons and nationality radio according to the
		 * passenger type, and adds it to the layout and to passengerListViews at position.
		 */
		private void layoutInflator(final int position, final int layoutID,
				final PassengerType type) {

			// The list is created on the first row and then shared by all later rows.
			if (passengerListViews == null) {
				passengerListViews = new Vector<View>();
			}

			final LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent; it is attached to the layoutInflate container at the end
			// of this method.
			final View view = mInflater.inflate(layoutID, null);

			ImageView btnClearAll = (ImageView) view
					.findViewById(R.id.imgClearAll);

			// Clearing a row drops its confirmed, error and foreign flags and puts the button back
			// to the identity-check label, so the emptied row is handled as new.
			btnClearAll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {

					checkedList.set(position, false);
					errorList.set(position, false);
					foreignList.set(position, false);
					btnRequest.setText("Kontrol Et");

					clearAllPassengerView(type, view);
				}
			});

			// Second clear control on the row with the same effect.
			Button btnClearAll2 = (Button) view.findViewById(R.id.btnClearAll);
			btnClearAll2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {

					checkedList.set(position, false);
					errorList.set(position, false);
					foreignList.set(position, false);
					btnRequest.setText("Kontrol Et");

					clearAllPassengerView(type, view);

				}
			});

			TextView position_Txt = (TextView) view
					.findViewById(R.id.txtPassengerPosition);
			// Shows the one-based row number, so row index 0 is labelled 1.
			position_Txt.setText(new StringBuilder(String.valueOf(position + 1))
					.append(". Yolcu").toString());

			final Button btnPassengerBirthdate = (Button) view
					.findViewById(R.id.btnPassengerBirthdate);
			// The birth date dialog writes into the clicked button; collectPassengerData later
			// reads the button's text as the birth date.
			btnPassengerBirthdate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					showBirthdateDialog(YolcuBilgileriActivity.this,
							(Button) v, type);
				}
			});

			// Full-fare and discounted rows share this nationality listener.
			if (type == PassengerType.Tam || type == PassengerType.Indirimli) {
				RadioButton radioButton = (RadioButton) view
						.findViewById(R.id.radioNationForeign);
				radioButton
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									final CompoundButton buttonView,
									final boolean isChecked) {

								// Choosing foreign disables and empties the national number field.
								if (isChecked) {
									((EditText) view
											.findViewById(R.id.editPassengerNationNo))
											.setEnabled(false);
									((EditText) view
											.findViewById(R.id.editPassengerNationNo))
											.setText("");

									// A foreign passenger cannot be checked by national number.
									// Without the identity check the button goes straight to
									// pricing; with it, the check passes foreign rows by and still
									// checks the others.
									if (!isTcWorking)
										btnRequest.setText("Devam");

									// With identity checking on, the foreign row is flagged and
									// its birth date, gender and their labels are shown, since the
									// service will not supply them.
									if (isTcWorking) {
										try {
											foreignList.set(position, true);

											btnPassengerBirthdate
													.setVisibility(View.VISIBLE);
											((TextView) view
													.findViewById(R.id.textView6))
													.setVisibility(View.VISIBLE);
											((TextView) view
													.findViewById(R.id.textView7))
													.setVisibility(View.VISIBLE);
											((RadioGroup) view
													.findViewById(R.id.radioGrpPassengerGender))
													.setVisibility(View.VISIBLE);
										} catch (Exception e) {
										}
									}

								} else {

									((EditText) view
											.findViewById(R.id.editPassengerNationNo))
											.setEnabled(true);

									// Going back to national resets the button to the
									// identity-check label, so the next press checks again.
									btnRequest.setText("Kontrol Et");

									// The flag is cleared and the manual fields hidden again,
									// matching a national row whose data the service will supply.
									if (isTcWorking) {
										try {
											foreignList.set(position, false);

											btnPassengerBirthdate
													.setVisibility(View.GONE);
											((TextView) view
													.findViewById(R.id.textView6))
													.setVisibility(View.GONE);
											((TextView) view
													.findViewById(R.id.textView7))
													.setVisibility(View.GONE);
											((RadioGroup) view
													.findViewById(R.id.radioGrpPassengerGender))
													.setVisibility(View.GONE);
										} catch (Exception e) {
										}
									}

								}
							}
						});
			}

			// Free-child rows get a parent button; its label is the next free-child number and its
			// tag, read later by collectPassengerData as an integer, starts as this row's index
			// among free children.
			if (type == PassengerType.UcretsizCocuk) {
				((Button) view.findViewById(R.id.btnPassengerParent))
						.setText(new StringBuilder(String
								.valueOf(countOfFreePassangers + 1))
								.append(". Yolcu").toString());
				((Button) view.findViewById(R.id.btnPassengerParent))
						.setTag(countOfFreePassangers);
				((Button) view.findViewById(R.id.btnPassengerParent))
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(final View v) {
								// The dialog receives the clicked button and the number of
								// full-fare and discounted rows together.
								showSelectParentDialog(
										YolcuBilgileriActivity.this,
										(Button) v,
										countFullFarePassenger
												+ countDiscountedPassenger);
							}
						});

				// Free-child nationality listener; it toggles the number field and, with identity
				// checking on, the foreign flag and manual fields, but leaves the button label as
				// it is.
				RadioButton radioButton = (RadioButton) view
						.findViewById(R.id.radioNationForeign);
				radioButton
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									final CompoundButton buttonView,
									final boolean isChecked) {
								if (isChecked) {
									((EditText) view
											.findViewById(R.id.editPassengerNationNo))
											.setEnabled(false);
									((EditText) view
											.findViewById(R.id.editPassengerNationNo))
											.setText("");

									if (isTcWorking) {
										try {
											foreignList.set(position, true);

											btnPassengerBirthdate
													.setVisibility(View.VISIBLE);
											((TextView) view
													.findViewById(R.id.textView6))
													.setVisibility(View.VISIBLE);
											((TextView) view
													.findViewById(R.id.textView7))
													.setVisibility(View.VISIBLE);
											((RadioGroup) view
													.findViewById(R.id.radioGrpPassengerGender))
													.setVisibility(View.VISIBLE);
										} catch (Exception e) {
										}
									}

								} else {

									((EditText) view
											.findViewById(R.id.editPassengerNationNo))
											.setEnabled(true);

									if (isTcWorking) {
										try {
											foreignList.set(position, false);

											btnPassengerBirthdate
													.setVisibility(View.GONE);
											((TextView) view
													.findViewById(R.id.textView6))
													.setVisibility(View.GONE);
											((TextView) view
													.findViewById(R.id.textView7))
													.setVisibility(View.GONE);
											((RadioGroup) view
													.findViewById(R.id.radioGrpPassengerGender))
													.setVisibility(View.GONE);
										} catch (Exception e) {
										}
									}

								}
							}
						});

				// Advanced only for free-child rows, so the next one gets the next number.
				countOfFreePassangers++;
			}

			// The category list dialog fills the clicked button; collectPassengerData reads that
			// button's text and tag as the discount type and category id.
			if (type == PassengerType.Indirimli) {
				// Holds only the category button of the last discounted row built.
				indirimTuru = (Button) view
						.findViewById(R.id.btnPassengerCategory);

				((Button) view.findViewById(R.id.btnPassengerCategory))
						.setText("İndirim Türü Seçiniz");
				((Button) view.findViewById(R.id.btnPassengerCategory))
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(final View v) {
								showDiscountedCategoryList(
										YolcuBilgileriActivity.this, (Button) v);

							}
						});
			}
			// Paid-child rows get a fixed label and a fixed category id in the tag, and are later
			// built with makeDiscountedPassenger like discounted rows, so they go through the same
			// category checks.
			if (type == PassengerType.UcretliCocuk) {
				((Button) view.findViewById(R.id.btnPassengerCategory))
						.setText("Çocuk");
				((Button) view.findViewById(R.id.btnPassengerCategory))
						.setTag("a02fd5e5-a617-e211-b299-b6b8d077f91a");

				// Same nationality handling as for free children.
				RadioButton radioButton = (RadioButton) view
						.findViewById(R.id.radioNationForeign);
				radioButton
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									final CompoundButton buttonView,
									final boolean isChecked) {

								if (isChecked) {
									((EditText) view
											.findViewById(R.id.editPassengerNationNo))
											.setEnabled(false);
									((EditText) view
											.findViewById(R.id.editPassengerNationNo))
											.setText("");

									if (isTcWorking) {
										try {
											foreignList.set(position, true);

											btnPassengerBirthdate
													.setVisibility(View.VISIBLE);
											((TextView) view
													.findViewById(R.id.textView6))
													.setVisibility(View.VISIBLE);
											((TextView) view
													.findViewById(R.id.textView7))
													.setVisibility(View.VISIBLE);
											((RadioGroup) view
													.findViewById(R.id.radioGrpPassengerGender))
													.setVisibility(View.VISIBLE);
										} catch (Exception e) {
										}
									}

								} else {

									((EditText) view
											.findViewById(R.id.editPassengerNationNo))
											.setEnabled(true);

									if (isTcWorking) {
										try {
											foreignList.set(position, false);

											btnPassengerBirthdate
													.setVisibility(View.GONE);
											((TextView) view
													.findViewById(R.id.textView6))
													.setVisibility(View.GONE);
											((TextView) view
													.findViewById(R.id.textView7))
													.setVisibility(View.GONE);
											((RadioGroup) view
													.findViewById(R.id.radioGrpPassengerGender))
													.setVisibility(View.GONE);
										} catch (Exception e) {
										}
									}

								}
							}
						});
			}

			((Button) view.findViewById(R.id.btnKayitliKullanici))
					.setOnClickListener(new OnClickListener() {

						// The saved-passenger picker receives the button, the whole row and its
						// type, with null as the first argument.
						@Override
						public void onClick(final View v) {
							showSavedPassengersList(null,
									YolcuBilgileriActivity.this, (Button) v,
									view, type);
						}
					});

			// With identity checking on, a new row starts as national: not flagged foreign, with
			// the birth date and gender fields hidden until needed.
			if (isTcWorking) {
				try {
					foreignList.set(position, false);

					btnPassengerBirthdate.setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.textView6))
							.setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.textView7))
							.setVisibility(View.GONE);
					((RadioGroup) view.findViewById(R.id.radioGrpPassengerGender))
							.setVisibility(View.GONE);
				} catch (Exception e) {
				}
			}

			// Rows are built in ascending order from an empty list, so here size - 1 is below
			// position and the view is appended; the other branch inserts at position in both the
			// layout and the list to keep them aligned.
			if (passengerListViews.size() - 1 < position) {
				((LinearLayout) findViewById(R.id.layoutInflate))
						.addView(view);
				passengerListViews.add(view);
			} else {
				((LinearLayout) findViewById(R.id.layoutInflate))
						.addView(view, position);
				passengerListViews.add(position, view);
			}

		}

		/**
		 * Applies the identity results in two passes over the rows and returns false with an alert
		 * at the first row that fails.
		 */
		private boolean editPassengerData(final List<View> views,
				final List<PassengerType> types) {
			totalTicketPrices = 0;

			// First pass: only confirmed rows are touched, getting the service's name, surname,
			// number, birth date and gender, with these fields and the foreign radio disabled.
			for (int i = 0; i < views.size(); i++) {
				Yolcu passenger = passengerDataList.get(i);
				boolean isChecked = checkedList.get(i);
				boolean isError = errorList.get(i);

				View view = views.get(i);

				EditText txtPassengerName = ((EditText) view
						.findViewById(R.id.editPassengerName));
				EditText txtPassengerSurname = ((EditText) view
						.findViewById(R.id.editPassengerSurname));
				EditText txtPassengerNationNo = ((EditText) view
						.findViewById(R.id.editPassengerNationNo));

				// The four type branches below do the same thing for confirmed rows.
				if (types.get(i) == PassengerType.Tam) {

					if (isChecked) {

						txtPassengerName.setText(passenger.getName());
						txtPassengerSurname.setText(passenger.getSurname());
						txtPassengerNationNo.setText(passenger
								.getNationalityNo());

						((Button) view.findViewById(R.id.btnPassengerBirthdate))
								.setText(passenger.getBirthDate());
						// Exactly one gender radio is set: male when the stored gender is Male,
						// female otherwise.
						if (passenger.getPassengerGender() == Gender.Male) {
							((RadioButton) view
									.findViewById(R.id.radioGenderFemale))
									.setChecked(false);
							((RadioButton) view
									.findViewById(R.id.radioGenderMale))
									.setChecked(true);
						} else {
							((RadioButton) view
									.findViewById(R.id.radioGenderFemale))
									.setChecked(true);
							((RadioButton) view
									.findViewById(R.id.radioGenderMale))
									.setChecked(false);
						}

						// Locking the fields keeps the service-confirmed values from being edited
						// before collectPassengerData reads them back.
						txtPassengerName.setEnabled(false);
						txtPassengerSurname.setEnabled(false);
						txtPassengerNationNo.setEnabled(false);
						((Button) view.findViewById(R.id.btnPassengerBirthdate))
								.setEnabled(false);
						((RadioButton) view
								.findViewById(R.id.radioGenderFemale))
								.setEnabled(false);
						((RadioButton) view.findViewById(R.id.radioGenderMale))
								.setEnabled(false);
						((RadioButton) view
								.findViewById(R.id.radioNationForeign))
								.setEnabled(false);

					}

				}

				// Same filling and locking as the full-fare branch.
				if (types.get(i) == PassengerType.Indirimli) {

					if (isChecked) {

						txtPassengerName.setText(passenger.getName());
						txtPassengerSurname.setText(passenger.getSurname());
						txtPassengerNationNo.setText(passenger
								.getNationalityNo());

						((Button) view.findViewById(R.id.btnPassengerBirthdate))
								.setText(passenger.getBirthDate());
						if (passenger.getPassengerGender() == Gender.Male) {
							((RadioButton) view
									.findViewById(R.id.radioGenderFemale))
									.setChecked(false);
							((RadioButton) view
									.findViewById(R.id.radioGenderMale))
									.setChecked(true);
						} else {
							((RadioButton) view
									.findViewById(R.id.radioGenderFemale))
									.setChecked(true);
							((RadioButton) view
									.findViewById(R.id.radioGenderMale))
									.setChecked(false);
						}

						txtPassengerName.setEnabled(false);
						txtPassengerSurname.setEnabled(false);
						txtPassengerNationNo.setEnabled(false);
						((Button) view.findViewById(R.id.btnPassengerBirthdate))
								.setEnabled(false);
						((RadioButton) view
								.findViewById(R.id.radioGenderFemale))
								.setEnabled(false);
						((RadioButton) view.findViewById(R.id.radioGenderMale))
								.setEnabled(false);
						((RadioButton) view
								.findViewById(R.id.radioNationForeign))
								.setEnabled(false);

					}

				}

				if (types.get(i) == PassengerType.UcretsizCocuk) {

					if (isChecked) {

						txtPassengerName.setText(passenger.getName());
						txtPassengerSurname.setText(passenger.getSurname());
						txtPassengerNationNo.setText(passenger
								.getNationalityNo());

						((Button) view.findViewById(R.id.btnPassengerBirthdate))
								.setText(passenger.getBirthDate());
						if (passenger.getPassengerGender() == Gender.Male) {
							((RadioButton) view
									.findViewById(R.id.radioGenderFemale))
									.setChecked(false);
							((RadioButton) view
									.findViewById(R.id.radioGenderMale))
									.setChecked(true);
						} else {
							((RadioButton) view
									.findViewById(R.id.radioGenderFemale))
									.setChecked(true);
							((RadioButton) view
									.findViewById(R.id.radioGenderMale))
									.setChecked(false);
						}

						txtPassengerName.setEnabled(false);
						txtPassengerSurname.setEnabled(false);
						txtPassengerNationNo.setEnabled(false);
						((Button) view.findViewById(R.id.btnPassengerBirthdate))
								.setEnabled(false);
						((RadioButton) view
								.findViewById(R.id.radioGenderFemale))
								.setEnabled(false);
						((RadioButton) view.findViewById(R.id.radioGenderMale))
								.setEnabled(false);
						((RadioButton) view
								.findViewById(R.id.radioNationForeign))
								.setEnabled(false);

					}

				}

				if (types.get(i) == PassengerType.UcretliCocuk) {

					if (isChecked) {

						txtPassengerName.setText(passenger.getName());
						txtPassengerSurname.setText(passenger.getSurname());
						txtPassengerNationNo.setText(passenger
								.getNationalityNo());

						((Button) view.findViewById(R.id.btnPassengerBirthdate))
								.setText(passenger.getBirthDate());
						if (passenger.getPassengerGender() == Gender.Male) {
							((RadioButton) view
									.findViewById(R.id.radioGenderFemale))
									.setChecked(false);
							((RadioButton) view
									.findViewById(R.id.radioGenderMale))
									.setChecked(true);
						} else {
							((RadioButton) view
									.findViewById(R.id.radioGenderFemale))
									.setChecked(true);
							((RadioButton) view
									.findViewById(R.id.radioGenderMale))
									.setChecked(false);
						}

						txtPassengerName.setEnabled(false);
						txtPassengerSurname.setEnabled(false);
						txtPassengerNationNo.setEnabled(false);
						((Button) view.findViewById(R.id.btnPassengerBirthdate))
								.setEnabled(false);
						((RadioButton) view
								.findViewById(R.id.radioGenderFemale))
								.setEnabled(false);
						((RadioButton) view.findViewById(R.id.radioGenderMale))
								.setEnabled(false);
						((RadioButton) view
								.findViewById(R.id.radioNationForeign))
								.setEnabled(false);

					}

				}

			}

			// Second pass: an unconfirmed row is rejected unless its request threw or it is
			// foreign, and each row that gets past that goes through checkPassengerItemsData
			// before the next row is looked at.
			for (int i = 0; i < views.size(); i++) {
				Yolcu passenger = passengerDataList.get(i);
				boolean isChecked = checkedList.get(i);
				boolean isError = errorList.get(i);
				boolean isForeign = foreignList.get(i);

				View view = views.get(i);

				if (types.get(i) == PassengerType.Tam) {

					if (!isChecked) {

						// A row whose request threw is given the manual birth date and gender
						// fields instead of being rejected.
						if (isError) {
							((Button) view.findViewById(R.id.btnPassengerBirthdate))
									.setVisibility(View.VISIBLE);
							((TextView) view.findViewById(R.id.textView6))
									.setVisibility(View.VISIBLE);
							((TextView) view.findViewById(R.id.textView7))
									.setVisibility(View.VISIBLE);
							((RadioGroup) view
									.findViewById(R.id.radioGrpPassengerGender))
									.setVisibility(View.VISIBLE);
						} else {
							// An unconfirmed national row whose request returned means the service
							// did not accept the name, surname or number, so the whole step stops
							// here.
							if (!isForeign) {
								showAlertDialog(
										YolcuBilgileriActivity.this,
										"Yolcu Bilgileri",
										new StringBuilder(
												String.valueOf(i + 1))
												.append(". yolcu için hatalı ad, soyad veya TC kimlik numarası girdiniz.")
												.toString());
								return false;
							}
						}
					}

				}

				// Discounted rows follow the same rule.
				if (types.get(i) == PassengerType.Indirimli) {

					if (!isChecked) {
						if (isError) {
							((Button) view.findViewById(R.id.btnPassengerBirthdate))
									.setVisibility(View.VISIBLE);
							((TextView) view.findViewById(R.id.textView6))
									.setVisibility(View.VISIBLE);
							((TextView) view.findViewById(R.id.textView7))
									.setVisibility(View.VISIBLE);
							((RadioGroup) view
									.findViewById(R.id.radioGrpPassengerGender))
									.setVisibility(View.VISIBLE);
						} else {
							if (!isForeign) {
								showAlertDialog(
										YolcuBilgileriActivity.this,
										"Yolcu Bilgileri",
										new StringBuilder(
												String.valueOf(i + 1))
												.append(". yolcu için hatalı ad, soyad veya TC kimlik numarası girdiniz.")
												.toString());
								return false;

							}
						}
					}

				}

				// Free-child rows follow the same rule.
				if (types.get(i) == PassengerType.UcretsizCocuk) {

					if (!isChecked) {
						if (isError) {
							((Button) view.findViewById(R.id.btnPassengerBirthdate))
									.setVisibility(View.VISIBLE);
							((TextView) view.findViewById(R.id.textView6))
									.setVisibility(View.VISIBLE);
							((TextView) view.findViewById(R.id.textView7))
									.setVisibility(View.VISIBLE);
							((RadioGroup) view
									.findViewById(R.id.radioGrpPassengerGender))
									.setVisibility(View.VISIBLE);
						} else {
							if (!isForeign) {
								showAlertDialog(
										YolcuBilgileriActivity.this,
										"Yolcu Bilgileri",
										new StringBuilder(
												String.valueOf(i + 1))
												.append(". yolcu için hatalı ad, soyad veya TC kimlik numarası girdiniz.")
												.toString());
								return false;
							}
						}
					}

				}

				// Paid-child rows follow the same rule.
				if (types.get(i) == PassengerType.UcretliCocuk) {

					if (!isChecked) {
						if (isError) {
							((Button) view.findViewById(R.id.btnPassengerBirthdate))
									.setVisibility(View.VISIBLE);
							((TextView) view.findViewById(R.id.textView6))
									.setVisibility(View.VISIBLE);
							((TextView) view.findViewById(R.id.textView7))
									.setVisibility(View.VISIBLE);
							((RadioGroup) view
									.findViewById(R.id.radioGrpPassengerGender))
									.setVisibility(View.VISIBLE);
						} else {
							if (!isForeign) {
								showAlertDialog(
										YolcuBilgileriActivity.this,
										"Yolcu Bilgileri",
										new StringBuilder(
												String.valueOf(i + 1))
												.append(". yolcu için hatalı ad, soyad veya TC kimlik numarası girdiniz.")
												.toString());
								return false;
							}
						}
					}

				}

				// Uses the PrepareActivity field, false on this path, so category age rules apply;
				// the passenger object is the one the identity requests updated.
				if (!checkPassengerItemsData(passenger, i, isFirstLoad)) {
					return false;
				}

			}

			// True when no row was rejected.
			return true;

		}

		/**
		 * Rebuilds passengerDataList from the rows in order, validating each passenger as it is
		 * built; the first invalid row stops it with false, leaving the list holding only the rows
		 * before it.
		 */
		private boolean collectPassengerData(final List<View> views,
				final List<PassengerType> types, final boolean isFirstLoad) {

			passengerDataList = new Vector<Yolcu>();

			totalTicketPrices = totalHizmetPrices = totalIadePrices = totalDegisimPrices = 0;

			for (int i = 0; i < views.size(); i++) {

				Yolcu passenger = new Yolcu();

				View view = views.get(i);

				// Full-fare row: trimmed name and surname, TC nationality from the national radio,
				// trimmed number, birth date from the button text, and the female radio's state as
				// the gender argument.
				if (types.get(i) == PassengerType.Tam) {
					passenger.makeFullFarePassenger(
							((EditText) view
									.findViewById(R.id.editPassengerName))
									.getText().toString().trim(),
							((EditText) view
									.findViewById(R.id.editPassengerSurname))
									.getText().toString().trim(),
							((RadioButton) view.findViewById(R.id.radioNationTC))
									.isChecked(),
							((EditText) view
									.findViewById(R.id.editPassengerNationNo))
									.getText().toString().trim(),
							((Button) view.findViewById(R.id.btnPassengerBirthdate))
									.getText().toString().trim(),
							((RadioButton) view
									.findViewById(R.id.radioGenderFemale))
									.isChecked());
				}

				if (types.get(i) == PassengerType.Indirimli) {
					passenger.makeDiscountedPassenger(
							((Button) view.findViewById(R.id.btnPassengerCategory))
									.getText().toString(),
							(String) ((Button) view.findViewById(R.id.btnPassengerCategory))
									.getTag(),
							((EditText) view
									.findViewById(R.id.editPassengerName))
									.getText().toString().trim(),
							((EditText) view
									.findViewById(R.id.editPassengerSurname))
									.getText().toString().trim(),
							((RadioButton) view.findViewById(R.id.radioNationTC))
									.isChecked(),
							((EditText) view
									.findViewById(R.id.editPassengerNationNo))
									.getText().toString().trim(),
							((Button) view.findViewById(R.id.btnPassengerBirthdate))
									.getText().toString().trim(),
							((RadioButton) view
									.findViewById(R.id.radioGenderFemale))
									.isChecked());
				}

				// Free children take the parent button's tag parsed as an int; a tag that is not a
				// number makes parseInt throw a NumberFormatException out of this method.
				if (types.get(i) == PassengerType.UcretsizCocuk) {
					passenger.makeFreePassenger(
							((EditText) view
									.findViewById(R.id.editPassengerName))
									.getText().toString().trim(),
							((EditText) view
									.findViewById(R.id.editPassengerSurname))
									.getText().toString().trim(),
							Integer.parseInt(((Button) view
									.findViewById(R.id.btnPassengerParent))
									.getTag().toString()),
							((Button) view.findViewById(R.id.btnPassengerBirthdate))
									.getText().toString().trim(),
							((RadioButton) view.findViewById(R.id.radioNationTC))
									.isChecked(),
							((EditText) view
									.findViewById(R.id.editPassengerNationNo))
									.getText().toString().trim(),
							((RadioButton) view
									.findViewById(R.id.radioGenderFemale))
									.isChecked());

				}

				// Paid children use the discounted builder, reading the fixed label and id set in
				// layoutInflator.
				if (types.get(i) == PassengerType.UcretliCocuk) {
					passenger.makeDiscountedPassenger(
							((Button) view.findViewById(R.id.btnPassengerCategory))
									.getText().toString(),
							(String) ((Button) view.findViewById(R.id.btnPassengerCategory))
									.getTag(),
							((EditText) view
									.findViewById(R.id.editPassengerName))
									.getText().toString().trim(),
							((EditText) view
									.findViewById(R.id.editPassengerSurname))
									.getText().toString().trim(),
							((RadioButton) view.findViewById(R.id.radioNationTC))
									.isChecked(),
							((EditText) view
									.findViewById(R.id.editPassengerNationNo))
									.getText().toString().trim(),
							((Button) view.findViewById(R.id.btnPassengerBirthdate))
									.getText().toString().trim(),
							((RadioButton) view
									.findViewById(R.id.radioGenderFemale))
									.isChecked());
				}

				// Validation runs before the add, so a rejected passenger never enters the list.
				if (!checkPassengerItemsData(passenger, i, isFirstLoad)) {
					return false;
				}

				passengerDataList.add(passenger);

			}

			return true;

		}

		/**
		 * Checks one passenger by its category and shows an alert naming the one-based row on the
		 * first problem. Birth date rules are relaxed while identity checking is on, and
		 * isFirstLoad true also skips the category age limits.
		 */
		private boolean checkPassengerItemsData(final Yolcu passenger,
				final int position, final boolean isFirstLoad) {

			if (passenger.getPassengerCategory() == PassengerType.Tam) {

				// An empty trimmed name is rejected before the digit check.
				if (passenger.getName().length() < 1) {
					showAlertDialog(
							YolcuBilgileriActivity.this,
							"Yolcu Bilgileri",
							new StringBuilder(String.valueOf(position + 1))
									.append(". yolcunun isim bilgisi eksik.")
									.toString());
					return false;
				}

				// A digit anywhere rejects the name; for example "Ali2" fails on the "2" test.
				if (passenger.getName().contains("0")
						|| passenger.getName().contains("1")
						|| passenger.getName().contains("2")
						|| passenger.getName().contains("3")
						|| passenger.getName().contains("4")
						|| passenger.getName().contains("5")
						|| passenger.getName().contains("6")
						|| passenger.getName().contains("7")
						|| passenger.getName().contains("8")
						|| passenger.getName().contains("9")) {
					showAlertDialog(
							YolcuBilgileriActivity.this,
							"Yolcu Bilgileri",
							new StringBuilder(String.valueOf(position + 1))
									.append(". yolcunun isim bilgisi geçersiz.")
									.toString());
					return false;
				}

				if (passenger.getSurname().length() < 1) {
					showAlertDialog(
							YolcuBilgileriActivity.this,
							"Yolcu Bilgileri",
							new StringBuilder(String.valueOf(position + 1))
									.append(". yolcunun soyisim bilgisi eksik.")
									.toString());
					return false;
				}

				if (passenger.getSurname().contains("0")
						|| passenger.getSurname().contains("1")
						|| passenger.getSurname().contains("2")
						|| passenger.getSurname().contains("3")
						|| passenger.getSurname().contains("4")
						|| passenger.getSurname().contains("5")
						|| passenger.getSurname().contains("6")
						|| passenger.getSurname().contains("7")
						|| passenger.getSurname().contains("8")
						|| passenger.getSurname().contains("9")) {
					showAlertDialog(
							YolcuBilgileriActivity.this,
							"Yolcu Bilgileri",
							new StringBuilder(String.valueOf(position + 1))
									.append(". yolcunun soyisim bilgisi geçersiz.")
									.toString());
					return false;
				}

				// Only TC-nationality rows have their number checked; for a foreign row the
				// number, emptied by the radio listener, is not looked at.
				if (!Constants.CheckTcNo(passenger.getNationalityNo())
						&& passenger.getPassengerNationality() == NationalityType.TC) {
					showAlertDialog(
							YolcuBilgileriActivity.this,
							"Yolcu Bilgileri",
							new StringBuilder(String.valueOf(position + 1))
									.append(". yolcunun T.C. Kimlik No bilgisi geçersiz.")
									.toString());
					return false;
				}

				// With the identity check on, the birth date may be empty because the service
				// supplies it, except for a foreign passenger, whom the service does not check.
				if (!isTcWorking || passenger.getPassengerNationality() == NationalityType.Yabanci) {
					if (passenger.getBirthDate().length() < 1) {
						showAlertDialog(
								YolcuBilgileriActivity.this,
								"Yolcu Bilgileri",
								new StringBuilder(String.valueOf(position + 1))
										.append(". yolcunun Doğum Tarihi bilgisi eksik.")
										.toString());
						return false;
					}
				}

				try {

					// Subtracting two dates written as yyyyMMdd integers gives full years times
					// 10000 plus a month-and-day part between -1130 and 1130, so comparing with
					// 60000 asks whether six full years have passed. Example: a birthday six years
					// back but one day later in the same month gives 60000 - 1 = 59999.
					int difference = Integer.parseInt(DateFormat.format(
							"yyyyMMdd", new Date().getTime()).toString())
							- Integer.parseInt(DateFormat.format("yyyyMMdd",
									new SimpleDateFormat("dd.MM.yyyy")
											.parse(passenger.getBirthDate())
											.getTime())
									.toString());

					// A difference of 60000 or more passes; exactly 60000, the sixth birthday
					// itself, is allowed.
					if (difference < 60000) {

						showAlertDialog(
								YolcuBilgileriActivity.this,
								"Yolcu Bilgileri",
								new StringBuilder(String.valueOf(position + 1))
										.append(". yolcunun Kategori seçimi yanlış.\nTam kategorisindeki yolcular 6 yaşından küçük olamaz.")
										.toString());
						return false;

					}

				} catch (Exception e) {
					// An empty or unparseable birth date makes parse throw; the catch prints it
					// and the age rule is passed by, so the method goes on to its later checks.
					e.printStackTrace();
				}

			}

			// Free children follow the same name and surname rules, then need a parent, a birth
			// date and an age of at most six.
			if (passenger.getPassengerCategory() == PassengerType.UcretsizCocuk) {

				if (passenger.getName().length() < 1) {
					showAlertDialog(
							YolcuBilgileriActivity.this,
							"Yolcu Bilgileri",
							new StringBuilder(String.valueOf(position + 1))
									.append(". yolcunun isim bilgisi eksik.")
									.toString());
					return false;
				}

				if (passenger.getName().contains("0")
						|| passenger.getName().contains("1")
						|| passenger.getName().contains("2")
						|| passenger.getName().contains("3")
						|| passenger.getName().contains("4")
						|| passenger.getName().contains("5")
						|| passenger.getName().contains("6")
						|| passenger.getName().contains("7")
						|| passenger.getName().contains("8")
						|| passenger.getName().contains("9")) {
					showAlertDialog(
							YolcuBilgileriActivity.this,
							"Yolcu Bilgileri",
							new StringBuilder(String.valueOf(position + 1))
									.append(". yolcunun isim bilgisi geçersiz.")
									.toString());
					return false;
				}

				if (passenger.getSurname().length() < 1) {
					showAlertDialog(
							YolcuBilgileriActivity.this,
							"Yolcu Bilgileri",
							new StringBuilder(String.valueOf(position + 1))
									.append(". yolcunun Soyisim bilgisi eksik.")
									.toString());
					return false;
				}

				if (passenger.getSurname().contains("0")
						|| passenger.getSurname().contains("1")
						|| passenger.getSurname().contains("2")
						|| passenger.getSurname().contains("3")
						|| passenger.getSurname().contains("4")
						|| passenger.getSurname().contains("5")
						|| passenger.getSurname().contains("6")
						|| passenger.getSurname().contains("7")
						|| passenger.getSurname().contains("8")
						|| passenger.getSurname().contains("9")) {
					showAlertDialog(
							YolcuBilgileriActivity.this,
							"Yolcu Bilgileri",
							new StringBuilder(String.valueOf(position + 1))
									.append(". yolcunun Soyisim bilgisi geçersiz.")
									.toString());
					return false;
				}

				// -1 from getParent is treated as no parent chosen.
				if (passenger.getParent() == -1) {
					showAlertDialog(
							YolcuBilgileriActivity.this,
							"Yolcu Bilgileri",
							new StringBuilder(String.valueOf(position + 1))
									.append(". yolcunun Ebeveyn bilgisi eksik.")
									.toString());
					return false;
				}

				// The birth date may be left empty only while identity checking is on and the
				// child is of TC nationality.
				if (!isTcWorking
						|| passenger.getPassengerNationality() != NationalityType.TC) {
					if (passenger.getBirthDate().length() < 1) {
						showAlertDialog(
								YolcuBilgileriActivity.this,
								"Yolcu Bilgileri",
								new StringBuilder(String.valueOf(position + 1))
										.append(". yolcunun Doğum Tarihi bilgisi eksik.")
										.toString());
						return false;
					}
				}

				if (!Constants.CheckTcNo(passenger.getNationalityNo())
						&& passenger.getPassengerNationality() == NationalityType.TC) {
					showAlertDialog(
							YolcuBilgileriActivity.this,
							"Yolcu Bilgileri",
							new StringBuilder(String.valueOf(position + 1))
									.append(". yolcunun T.C. Kimlik No bilgisi geçersiz.")
									.toString());
					return false;
				}

				try {

					// Same yyyyMMdd difference as for full-fare passengers.
					int difference = Integer.parseInt(DateFormat.format(
							"yyyyMMdd", new Date().getTime()).toString())
							- Integer.parseInt(DateFormat.format("yyyyMMdd",
									new SimpleDateFormat("dd.MM.yyyy")
											.parse(passenger.getBirthDate())
											.getTime())
									.toString());

					// Here the bound runs the other way: exactly 60000, the sixth birthday, still
					// passes as free, while one day later in the same month gives 60001 and is
					// rejected.
					if (difference > 60000) {

						showAlertDialog(
								YolcuBilgileriActivity.this,
								"Yolcu Bilgileri",
								new StringBuilder(String.valueOf(position + 1))
										.append(". yolcunun Kategori seçimi yanlış.\n Ücretsiz kategorisindeki yolcular 6 yaşından büyük olamaz.")
										.toString());
						return false;

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// Discounted and paid-child passengers are checked together: category, names, number,
			// birth date, a category id, then age limits for particular category ids.
			if (passenger.getPassengerCategory() == PassengerType.Indirimli
					|| passenger.getPassengerCategory() == PassengerType.UcretliCocuk) {

				// An empty discount type is rejected first.
				if (passenger.getDiscountType().length() < 1) {
					showAlertDialog(
							YolcuBilgileriActivity.this,
							"Yolcu Bilgileri",
							new StringBuilder(String.valueOf(position + 1))
									.append(". yolcunun Kategori bilgisi eksik.")
									.toString());
					return false;
				}

				if (passenger.getName().length() < 1) {
					showAlertDialog(
							YolcuBilgileriActivity.this,
							"Yolcu Bilgileri",
							new StringBuilder(String.valueOf(position + 1))
									.append(". yolcunun İsim bilgisi eksik.")
									.toString());
					return false;
				}

				if (passenger.getName().contains("0")
						|| passenger.getName().contains("1")
						|| passenger.getName().contains("2")
						|| passenger.getName().contains("3")
						|| passenger.getName().contains("4")
						|| passenger.getName().contains("5")
						|| passenger.getName().contains("6")
						|| passenger.getName().contains("7")
						|| passenger.getName().contains("8")
						|| passenger.getName().contains("9")) {
					showAlertDialog(
							YolcuBilgileriActivity.this,
							"Yolcu Bilgileri",
							new StringBuilder(String.valueOf(position + 1))
									.append(". yolcunun İsim bilgisi geçersiz.")
									.toString());
					return false;
				}

				if (passenger.getSurname().length() < 1) {
					showAlertDialog(
							YolcuBilgileriActivity.this,
							"Yolcu Bilgileri",
							new StringBuilder(String.valueOf(position + 1))
									.append(". yolcunun Soyisim bilgisi eksik.")
									.toString());
					return false;
				}

				if (passenger.getSurname().contains("0")
						|| passenger.getSurname().contains("1")
						|| passenger.getSurname().contains("2")
						|| passenger.getSurname().contains("3")
						|| passenger.getSurname().contains("4")
						|| passenger.getSurname().contains("5")
						|| passenger.getSurname().contains("6")
						|| passenger.getSurname().contains("7")
						|| passenger.getSurname().contains("8")
						|| passenger.getSurname().contains("9")) {
					showAlertDialog(
							YolcuBilgileriActivity.this,
							"Yolcu Bilgileri",
							new StringBuilder(String.valueOf(position + 1))
									.append(". yolcunun Soyisim bilgisi geçersiz.")
									.toString());
					return false;
				}

				// This alert also reminds the user about the number's length.
				if (!Constants.CheckTcNo(passenger.getNationalityNo())
						&& passenger.getPassengerNationality() == NationalityType.TC) {
					showAlertDialog(
							YolcuBilgileriActivity.this,
							"Yolcu Bilgileri",
							new StringBuilder(String.valueOf(position + 1))
									.append(". yolcunun T.C. Kimlik No bilgisi geçersiz.\nT.C. Kimlik No bilgisinin 11 haneli olmasına dikkat ediniz.")
									.toString());
					return false;
				}

				// As for full-fare passengers, an empty birth date passes only for a non-foreign
				// passenger while identity checking is on.
				if (!isTcWorking || passenger.getPassengerNationality() == NationalityType.Yabanci) {
					if (passenger.getBirthDate().length() < 1) {
						showAlertDialog(
								YolcuBilgileriActivity.this,
								"Yolcu Bilgileri",
								new StringBuilder(String.valueOf(position + 1))
										.append(". yolcunun Doğum Tarihi bilgisi eksik.")
										.toString());
						return false;
					}
				}

				// A null category id means no category was picked. The error goes on this
				// passenger's category button.
				if (passenger.getPassengerCatId() == null) {
					((Button) passengerListViews.get(position).findViewById(R.id.btnPassengerCategory)).setError("Seçiniz");
					return false;
				}

				// For the category id compared here, the alert sets an upper age of 24.
				if (passenger.getPassengerCatId().equals(
						"694817c5-a617-e211-b299-b6b8d077f91a")) {
					try {

						// The age limits run when identity checking is off or on the pass after
						// the service filled in birth dates, not on the first collection before
						// the check.
						if (!isTcWorking || !isFirstLoad) {
							// The difference is over 240000 from the day after the 24th birthday;
							// on the birthday itself it is exactly 240000 and passes.
							if (Integer
									.parseInt(DateFormat.format("yyyyMMdd",
											new Date().getTime()).toString())
									- Integer
											.parseInt(DateFormat
													.format("yyyyMMdd",
															new SimpleDateFormat(
																	"dd.MM.yyyy")
																	.parse(passenger
																			.getBirthDate())
																	.getTime())
													.toString()) > 240000) {

								showAlertDialog(
										YolcuBilgileriActivity.this,
										"Yolcu Bilgileri",
										new StringBuilder(String
												.valueOf(position + 1))
												.append(". yolcunun Kategori seçimi yanlış.\nÖğrenci kategorisindeki yolcular 24 yaşından büyük olamaz.")
												.toString());
								return false;

							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The same category id also has a lower limit of six, enforced here with the same
				// condition.
				if (passenger.getPassengerCatId().equals(
						"694817c5-a617-e211-b299-b6b8d077f91a")) {
					try {

						if (!isTcWorking || !isFirstLoad) {
							// Below 60000 means six full years have not passed.
							if (Integer
									.parseInt(DateFormat.format("yyyyMMdd",
											new Date().getTime()).toString())
									- Integer
											.parseInt(DateFormat
													.format("yyyyMMdd",
															new SimpleDateFormat(
																	"dd.MM.yyyy")
																	.parse(passenger
																			.getBirthDate())
																	.getTime())
													.toString()) < 60000) {

								showAlertDialog(
										YolcuBilgileriActivity.this,
										"Yolcu Bilgileri",
										new StringBuilder(String
												.valueOf(position + 1))
												.append(". yolcunun Kategori seçimi yanlış.\nÖğrenci kategorisindeki yolcular 6 yaşından küçük olamaz.")
												.toString());
								return false;

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// For the category id compared here, the alert sets a lower age of 65.
				if (passenger.getPassengerCatId().equals(
						"8b9453e3-e71c-e211-8d45-f34fc284fa1d")) {
					try {

						if (!isTcWorking || !isFirstLoad) {
							// Below 650000 means the 65th birthday has not come yet; on that day
							// the difference is exactly 650000 and passes.
							if (Integer
									.parseInt(DateFormat.format("yyyyMMdd",
											new Date().getTime()).toString())
									- Integer
											.parseInt(DateFormat
													.format("yyyyMMdd",
															new SimpleDateFormat(
																	"dd.MM.yyyy")
																	.parse(passenger
																			.getBirthDate())
																	.getTime())
													.toString()) < 650000) {

								showAlertDialog(
										YolcuBilgileriActivity.this,
										"Yolcu Bilgileri",
										new StringBuilder(String
												.valueOf(position + 1))
												.append(". yolcunun Kategori seçimi yanlış.\n65 Yaş ve Üstü kategorisindeki yolcular 65 yaşından küçük olamaz.")
												.toString());
								return false;

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Reached when no rule rejected the passenger.
			return true;
		}

	}

}
