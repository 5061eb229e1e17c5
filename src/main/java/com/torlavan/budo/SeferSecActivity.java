/*
 * Lets the user pick outbound and, for a round trip, return voyage times, keeping a running fare
 * total. The selection lives in static fields so later screens can read it, and the voyage lists
 * come from SeferAraActivity's static fields. The private setup class's constructor wires every
 * view; the time buttons open showSeferDialog, and the request button validates the picks before
 * IsTcWorking runs. That task opens YolcuBilgileriActivity when it finishes.
 */
package com.torlavan.budo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlavan.budo.enumtype.VoyagePoint;
import com.torlavan.budo.enumtype.VoyageType;
import com.torlavan.budo.model.Sefer;
import com.torlavan.budo.service.Services;
import com.torlavan.budo.tools.Constants;
import com.torlavan.budo.tools.UITools;

import java.util.List;

public class SeferSecActivity extends SherlockActivity {
	/**
	 * Set from whether a return list exists; the fields below are reset each time the screen is
	 * set up.
	 */
	public static VoyageType currentSeferType;
	public static double totalAmount = 0.0f;
	public static String gidisSeferId = null;
	public static String donusSeferId = null;
	/**
	 * Indexes into the list shown in the matching dialog; -1 means no pick yet and also preselects
	 * nothing there.
	 */
	private int selectedTimeGoToIndex = -1;
	private int selectedTimeReturnFromIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sefersec_activity);

		// The constructor does all the setup, so the instance is not kept.
		new PrepareActivity();
	}

	private class PrepareActivity {

		private PrepareActivity() {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setTitle("Sefer Seç");
			getSupportActionBar().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.top_bar));
			// Clears values from an earlier visit. The setup below also reads the first outbound
			// voyage for the passenger and seat counts, so gidisSeferList must not be empty.
			totalAmount = 0.0f;
			gidisSeferId = null;
			donusSeferId = null;
			// Sefer tipi mi ? Gidiş Dönüş mü?
			if (SeferAraActivity.donusSeferList != null) {
				// A non-null return list marks a round trip, even if that list is empty.
				currentSeferType = VoyageType.GidisDonus;
			} else {
				currentSeferType = VoyageType.TekYon;
			}

			((TextView) findViewById(R.id.gidisTitle)).setText(
					SeferAraActivity.selectedGoToPoint.getName().replaceAll(
							" ", "\n"));
			((TextView) findViewById(R.id.donusTitle)).setText(
					SeferAraActivity.selectedReturnFromPoint.getName()
							.replaceAll(" ", "\n"));

			((TextView) findViewById(R.id.txtPassengerCount))
					.setText(SeferAraActivity.gidisSeferList.get(0)
							.getYolcuSayisi());
			((TextView) findViewById(R.id.txtSeatCount))
					.setText(SeferAraActivity.gidisSeferList.get(0)
							.getKoltukSayisi());

			((Button) findViewById(R.id.btnGidisTime))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showSeferDialog(SeferAraActivity.gidisSeferList,
									"Sefer Saati Seçiniz", (Button) v, VoyagePoint.Gidis);
						}
					});
			((TextView) findViewById(R.id.gidisDate))
					.setText("Gidiş Tarihi\n"
							+ SeferAraActivity.goTotDateStr);
			// For one-way trips the return button and date are only hidden and get no listener, so
			// no return pick can happen.
			if (currentSeferType == VoyageType.GidisDonus) {
				((Button) findViewById(R.id.btnDonusTime))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showSeferDialog(SeferAraActivity.donusSeferList,
										"Sefer Saati Seçiniz", (Button) v, VoyagePoint.Donus);
							}
						});
				((TextView) findViewById(R.id.donusDate))
				 .setText("Dönüş Tarihi\n"
						 + SeferAraActivity.returnFromDateStr);
			} else {
				((Button) findViewById(R.id.btnDonusTime)).setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.donusDate)).setVisibility(View.INVISIBLE);
			}

			((Button) findViewById(R.id.btnRequest))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Checks run in order: outbound picked, then return picked for a round
							// trip, then return later than outbound on the same date. The first
							// failure shows its alert and stops.
							if (selectedTimeGoToIndex == -1) {
								UITools
										.showAlertDialog(SeferSecActivity.this,
												"Sefer Seç",
												Constants.SeferAra.SelectStartVoyageError);
								return;
							}
							if (currentSeferType == VoyageType.GidisDonus
									&& selectedTimeReturnFromIndex == -1) {
								UITools
										.showAlertDialog(SeferSecActivity.this,
												"Sefer Seç",
												Constants.SeferAra.SelectReturnVoyageError);
								return;
							}
							// The times come from the button texts with colons dropped, so a label
							// such as 09:30 becomes 930 and 14:00 becomes 1400. That pair passes,
							// since 930 < 1400. An equal or later outbound time is refused.
							if (
								currentSeferType == VoyageType.GidisDonus 
								&& SeferAraActivity.gidisSeferList.get(0).getTarih().equals(SeferAraActivity.donusSeferList.get(0).getTarih())
								&& Integer.parseInt(((Button) findViewById(R.id.btnGidisTime))
										.getText().toString().replaceAll(":", "")) >= Integer.parseInt(((Button) findViewById(R.id.btnDonusTime))
										.getText().toString().replaceAll(":", ""))
								) {
									UITools
									.showAlertDialog(SeferSecActivity.this,
											"Sefer Seç",
											Constants.SeferAra.InvalidReturnVoyageError);
									return;
							}

							// Reached only when every check passes; the next screen opens from the
							// task's onPostExecute.
							new IsTcWorking().execute();
						}
					});
		}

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

	/*
	 * TC servisinin çalışıp çalışmadığı sorgulanır ve YolcuBilgileri
	 * aktivitesi açılır. "isWorking" olarak sorgu sonucunun tersi iletilir.
	 */
	private class IsTcWorking extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Not cancelable, so it blocks the screen until onPostExecute dismisses it.
		 */
		ProgressDialog prgDialog;

		public IsTcWorking() {

		}

		protected void onPreExecute() {
			prgDialog = new ProgressDialog(SeferSecActivity.this);
			prgDialog.setMessage(Constants.PreparingMessage);
			prgDialog.setCancelable(false);
			prgDialog.show();

		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean tcISWorking = false;
			try {
				Services servis = new Services();
				Services.TCControl tc =  servis.new TCControl();
				tcISWorking = tc.isTCWorking();
			} catch (Exception e) {
				// An exception leaves the result false, handled the same as a service that reports
				// it is not working.
				e.printStackTrace();
			}
			return tcISWorking;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			prgDialog.dismiss();
			// "isWorking" carries the inverse of the check's answer, which is true when the service
			// is down or the call failed; so it is true when the identity service works.
			boolean state = true;
			if (result) {
				state = false;
			}
			Intent intent = new Intent(
					SeferSecActivity.this, YolcuBilgileriActivity.class);
			intent.putExtra("isWorking", state);
			startActivity(intent);
		}

	}

	/**
	 * Builds a single-choice dialog over the list's labels, preselecting the current pick for that
	 * direction. A pick updates the button text, the index, the shared voyage id and the total.
	 */
	public void showSeferDialog(final List<Sefer> list, String title, final Button button, final VoyagePoint voyagePoint) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_list);
		builder.setTitle(title);
		
		// Closing the dialog without a pick puts this total back.
		final double oncekiTutar = totalAmount;
		if (voyagePoint == VoyagePoint.Gidis) {
			
			if (totalAmount != 0.0f && selectedTimeGoToIndex != -1) {
				// The old total is read before the assignment, so this leaves the old total less
				// the outbound fare until a pick or a cancel sets it again.
				totalAmount -= totalAmount = list.get(selectedTimeGoToIndex).getTutar();
			}
			builder.setSingleChoiceItems(new Sefer().ListToStringArray(list), selectedTimeGoToIndex,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// Dismiss, unlike cancel, does not fire the cancel listener, so the
							// total set here stands.
							dialog.dismiss();
							button.setText(new Sefer()
									.ListToStringArray(list)[item]);
							selectedTimeGoToIndex = item;		
							gidisSeferId = list.get(item).getId();
							// Choosing the outbound sets the total to that fare plus the picked
							// return's fare; for a round trip the shown total is cleared until a
							// return is picked.
							totalAmount = list.get(item).getTutar() + (selectedTimeReturnFromIndex == -1 ? 0 : SeferAraActivity.donusSeferList.get(selectedTimeReturnFromIndex).getTutar());
							if (currentSeferType == VoyageType.GidisDonus && selectedTimeReturnFromIndex == -1)
								((TextView) findViewById(R.id.txtTotalAmount))
								.setText("");
							else
							((TextView) findViewById(R.id.txtTotalAmount))
									.setText(String.format("%.2f", totalAmount)
											+ " TL");							

						}
					});
		}
		// A return pick sets the total to the picked outbound fare, or 0 if none, plus this fare:
		// for example 45.00 + 40.00 shows "85.00 TL". Unlike the outbound branch, it always shows
		// the total.
		if (voyagePoint == VoyagePoint.Donus) {
			builder.setSingleChoiceItems(new Sefer().ListToStringArray(list), selectedTimeReturnFromIndex,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							dialog.dismiss();
							button.setText(new Sefer()
									.ListToStringArray(list)[item]);
							selectedTimeReturnFromIndex = item;
							donusSeferId = list.get(item).getId();
							((TextView) findViewById(R.id.txtTotalAmount))
									.setText(String.format("%.2f",
											(totalAmount = (selectedTimeGoToIndex == -1 ? 0 : SeferAraActivity.gidisSeferList.get(selectedTimeGoToIndex).getTutar()) + list.get(item).getTutar()))
											+ " TL");

						}
					});
		}

		AlertDialog alert = builder.create();
		// Touching outside cancels, which restores the total saved before the dialog opened.
		alert.setCanceledOnTouchOutside(true);
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				totalAmount = oncekiTutar;
			}
		});
		alert.show();
	}

}
