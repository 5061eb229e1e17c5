/*
 * Collects a travel date, a departure point and a return point, then fetches the matching voyages
 * and opens DegisimSeferSecActivity to pick one. Each point button either shows a cached list in a
 * single-choice dialog or, when that list is null, runs a background task that loads it and then
 * opens the same dialog. The return list depends on the chosen departure, so picking a different
 * departure drops that cache and clears the return choice. Selections, the date text and the
 * fetched voyage list live in static fields that DegisimSeferSecActivity reads directly, so they
 * must be filled before it starts.
 */
package com.torlavan.budo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlavan.budo.enumtype.VoyagePoint;
import com.torlavan.budo.model.Guzergah;
import com.torlavan.budo.model.Sefer;
import com.torlavan.budo.service.Services;
import com.torlavan.budo.service.Services.Errors;
import com.torlavan.budo.tools.Constants;
import com.torlavan.budo.tools.UITools;

import java.text.SimpleDateFormat;
import java.util.List;

public class DegisimSeferAraActivity extends SherlockActivity {

	/**
	 * Set by the dialogs below and read by DegisimSeferSecActivity for its titles; being static, a
	 * value outlives this activity instance.
	 */
	public static Guzergah selectedGoToPoint;
	public static Guzergah selectedReturnFromPoint;

	/**
	 * Static caches, so once loaded they survive across instances and a later visit skips the
	 * fetch. kalkisGuzergahList is assigned only by GetKalkisGuzergahList, while varisGuzergahList
	 * is nulled whenever the departure changes.
	 */
	private static List<Guzergah> kalkisGuzergahList = null;
	private static List<Guzergah> varisGuzergahList = null;
	/**
	 * Filled by GetSeferList and handed to DegisimSeferSecActivity through this static field;
	 * nulled at the start of each search request.
	 */
	public static List<Sefer> gidisSeferList = null;

	/**
	 * True only after the date button's text parsed as dd.MM.yyyy during the latest search
	 * request.
	 */
	private boolean isFirstTimeSelected = false;
	/**
	 * Holds the validated date text, or null when parsing failed; DegisimSeferSecActivity shows
	 * it.
	 */
	public static String goTotDateStr = null;

	/**
	 * Indexes into the lists last shown in the dialogs, where -1 means nothing is chosen and is
	 * what the validation checks test. These are instance fields, so a new instance starts at -1
	 * even while the static points above still hold earlier values.
	 */
	private int selectedGoToIndex = -1;
	private int selectedReturnFromIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.degisimseferara_activity);
		// PrepareActivity does all its work in its constructor, so creating it after
		// setContentView is what wires the views; before it, findViewById would return null.
		new PrepareActivity();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows list as a single-choice dialog with the current index pre-checked, and on a pick
	 * writes the label into button and stores the point. Only the Gidis and Donus values add
	 * items; any other VoyagePoint gives a dialog with just the icon and title.
	 */
	public void showGuzergahDialog(final List<Guzergah> list, String title,
			final Button button, VoyagePoint point) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_list);
		builder.setTitle(title);

		if (point == VoyagePoint.Gidis) {
			builder.setSingleChoiceItems(new Guzergah().ListToStringArray(list),
					selectedGoToIndex, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// A different departure invalidates the return list fetched for the
							// old one, so the next tap on btnToWhere reloads it. Picking index 2
							// and then 2 again keeps the cache.
							if (selectedGoToIndex != which) {
								varisGuzergahList = null;
							}
							selectedGoToIndex = which;
							button.setText(new Guzergah()
									.ListToStringArray(list)[which]);
							selectedGoToPoint = list.get(which);

							// Start point changed, so the return point
							// selection is cleared.
							selectedReturnFromIndex = -1;
							selectedReturnFromPoint = null;

							// The return button label is reset here as well, even when the same
							// departure was picked again.
							Button btnToWhere = (Button) findViewById(R.id.btnToWhere);
							btnToWhere.setText("Seçiniz");

						}
					});
		}

		if (point == VoyagePoint.Donus) {
			builder.setSingleChoiceItems(new Guzergah().ListToStringArray(list),
					selectedReturnFromIndex,
					new DialogInterface.OnClickListener() {

						// A return pick only records index, label and point and touches no cache.
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							selectedReturnFromIndex = which;
							button.setText(new Guzergah()
									.ListToStringArray(list)[which]);
							selectedReturnFromPoint = list.get(which);
						}
					});
		}

		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Its constructor sets up the action bar and the click handlers; it keeps no state of its own.
	 */
	private class PrepareActivity {
		private PrepareActivity() {
			// Adding action bar back button etc.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setTitle("Sefer Ara");

			// keeps the soft keyboard hidden when the screen opens
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			// Changing action bar background
			Drawable background = getResources().getDrawable(
					R.drawable.top_bar);
			getSupportActionBar().setBackgroundDrawable(background);

			//Binding buton event to show date dialog
			final Button btnFirstDate = (Button) findViewById(R.id.btnFirstDate);
			btnFirstDate.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Button btnLastDate = (Button) findViewById(R.id.btnLastDate);
					String lastDate = btnLastDate.getText().toString();

					// The last-date button's text goes in as the fourth argument only when it is
					// non-empty; otherwise null fills that slot.
					if (TextUtils.isEmpty(lastDate)) {
						UITools.showDateDialog(DegisimSeferAraActivity.this,
								(Button) v, null, null, null, null);
					} else {
						UITools.showDateDialog(DegisimSeferAraActivity.this,
								(Button) v, null, lastDate, null, null);
					}
				}
			});

			//Binding buton event to show guzergah dialog
			final Button btnFromWhere = (Button) findViewById(R.id.btnFromWhere);
			btnFromWhere.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A null cache starts a fetch whose onPostExecute opens this same dialog, so
					// one tap covers both paths.
					if (kalkisGuzergahList == null) {
						new GetKalkisGuzergahList().Run();
					} else {
						showGuzergahDialog(kalkisGuzergahList,
								"Gidiş Noktası Seçiniz", (Button) v,
								VoyagePoint.Gidis);
					}
				}
			});

			//Binding buton event to show guzergah dialog
			final Button btnToWhere = (Button) findViewById(R.id.btnToWhere);
			btnToWhere.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The return list is requested by the chosen departure's id, so without a
					// departure there is nothing to fetch and a toast is shown instead.
					if (selectedGoToIndex == -1) {
						Toast.makeText(DegisimSeferAraActivity.this,
								Constants.SeferAra.SelectStartPositionError, Toast.LENGTH_LONG).show();
					} else {
						if (varisGuzergahList == null) {
							new GetVarisGuzergahList().Run();
						} else {
							showGuzergahDialog(varisGuzergahList,
									"Dönüş Noktası Seçiniz", (Button) v,
									VoyagePoint.Donus);
						}
					}
				}
			});

			//Binding button event to request voyage list service
			final Button btnRequest = (Button) findViewById(R.id.btnRequest);
			btnRequest.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Both are reset first so a rejected or failed request leaves neither the
					// previous date flag nor the previous voyage list behind.
					isFirstTimeSelected = false;
					gidisSeferList = null;

					// Any text that does not parse as dd.MM.yyyy throws and lands in the catch,
					// which clears both the date and the flag.
					SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
					try {
						Button btnFirstDate = (Button) findViewById(R.id.btnFirstDate);
						df.parse(btnFirstDate.getText().toString());

						btnFirstDate = (Button) findViewById(R.id.btnFirstDate);
						goTotDateStr = btnFirstDate.getText().toString();

						isFirstTimeSelected = true;
					} catch (Exception er) {
						goTotDateStr = null;
						isFirstTimeSelected = false;
					}

					// Her alanın kontrolünü yapıyoruz.
					if (isFirstTimeSelected == false) {
						UITools.showAlertDialog(DegisimSeferAraActivity.this, "Sefer Ara",
								Constants.SeferAra.SelectStartDateError);
					} else if (selectedGoToIndex == -1) {
						UITools.showAlertDialog(DegisimSeferAraActivity.this, "Sefer Ara",
								Constants.SeferAra.SelectStartPositionError);
					} else if (selectedReturnFromIndex == -1) {
						UITools.showAlertDialog(DegisimSeferAraActivity.this, "Sefer Ara",
								Constants.SeferAra.SelectEndPositionError);
					} else {
						// Search list of voyages
						new GetSeferList().Run();
					}
				}
			});
		}
	}

	/**
	 * Runs the voyage search off the main thread behind a cancelable progress dialog and opens
	 * DegisimSeferSecActivity on success.
	 */
	private class GetSeferList {
		ProgressDialog prgDialog;
		AsyncTask<String, Void, Boolean> process;

		@SuppressLint("NewApi")
		public void Run() {
			// From HONEYCOMB on, execute() runs tasks one at a time, so the thread pool executor
			// is asked for explicitly; the "" argument is ignored by doInBackground.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				process = new requestTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				process = new requestTask().execute("");
			}
		}

		private class requestTask extends AsyncTask<String, Void, Boolean> {
			public requestTask() {
			}

			@Override
			protected void onPreExecute() {
				prgDialog = new ProgressDialog(DegisimSeferAraActivity.this);
				prgDialog.setMessage(Constants.LoadingMessage);
				prgDialog.setCancelable(true);
				prgDialog.setCanceledOnTouchOutside(false);
				// process is assigned only after executeOnExecutor returns, but this listener can
				// fire only on a later main-thread event, by which time it is set. A cancelled
				// AsyncTask skips onPostExecute, so neither the next screen nor an error appears.
				prgDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						prgDialog.dismiss();
						process.cancel(true);
					}

				});
				prgDialog.show();
			}

			@Override
			protected Boolean doInBackground(String... params) {
				Boolean results = true;
				try {
					// The date is read straight from the button rather than from goTotDateStr;
					// both hold the text validated in the click handler.
					gidisSeferList = new Services().new SeferAra().searchSefer(
							selectedGoToPoint.getId(),
							selectedReturnFromPoint.getId(),
							((Button) findViewById(R.id.btnFirstDate))
									.getText().toString(), 0, 0, 0);

					// A null list counts as failure, just like an exception.
					results = gidisSeferList == null ? false : true;
				} catch (Exception ex) {
					ex.printStackTrace();
					results = false;
				}
				return results;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (prgDialog.isShowing()) {
					prgDialog.dismiss();
				}

				if (result) {
					startActivity(new Intent(
							DegisimSeferAraActivity.this,
							DegisimSeferSecActivity.class));
				} else {
					// A null ServiceError falls back to the general message; otherwise each of the
					// three listed error values gets its own toast.
					if (Services.ServiceError == null) {
						Toast.makeText(
								DegisimSeferAraActivity.this,
								Constants.GeneralErrorMessage,
								Toast.LENGTH_LONG).show();
					} else {
						if (Services.ServiceError == Errors.CantConnect) {
							Toast.makeText(
									DegisimSeferAraActivity.this,
									Constants.CantConnectMessage,
									Toast.LENGTH_LONG).show();
						}
						if (Services.ServiceError == Errors.InvalidXML) {
							Toast.makeText(
									DegisimSeferAraActivity.this,
									Constants.ServerErrorMessage,
									Toast.LENGTH_LONG).show();
						}
						if (Services.ServiceError == Errors.ParseError) {
							Toast.makeText(
									DegisimSeferAraActivity.this,
									Constants.ParseErrorMessage,
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	/**
	 * Same task shape as GetSeferList, but loads the return points for the chosen departure and
	 * opens the return dialog on success.
	 */
	private class GetVarisGuzergahList {
		ProgressDialog prgDialog;
		AsyncTask<String, Void, Boolean> process;

		@SuppressLint("NewApi")
		public void Run() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				process = new requestTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				process = new requestTask().execute("");
			}
		}

		private class requestTask extends AsyncTask<String, Void, Boolean> {
			public requestTask() {
			}

			@Override
			protected void onPreExecute() {
				prgDialog = new ProgressDialog(DegisimSeferAraActivity.this);
				prgDialog.setMessage(Constants.LoadingMessage);
				prgDialog.setCancelable(true);
				prgDialog.setCanceledOnTouchOutside(false);
				prgDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						prgDialog.dismiss();
						process.cancel(true);
					}

				});
				prgDialog.show();
			}

			@Override
			protected Boolean doInBackground(String... params) {
				Boolean results = true;
				try {
					// liste stays local so the cache is written only when not cancelled, while
					// success is still judged on the fetched value.
					List<Guzergah> liste = new Services().new SeferAra()
							.getVarisGuzergah(selectedGoToPoint.getId());
					// A cancelled load keeps out of the cache: the departure may have changed since.
					if (!isCancelled())
						varisGuzergahList = liste;
					results = liste == null ? false : true;
				} catch (Exception ex) {
					ex.printStackTrace();
					results = false;
				}
				return results;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (prgDialog.isShowing()) {
					prgDialog.dismiss();
				}

				// On success the dialog shows the cache just filled; the button is looked up again
				// because this task holds no reference to it.
				if (result) {
					showGuzergahDialog(varisGuzergahList, "Dönüş Noktası Seçiniz",
							(Button) findViewById(R.id.btnToWhere),
							VoyagePoint.Donus);
				} else {
					if (Services.ServiceError == null) {
						Toast.makeText(
								DegisimSeferAraActivity.this,
								Constants.GeneralErrorMessage,
								Toast.LENGTH_LONG).show();
					} else {
						if (Services.ServiceError == Errors.CantConnect) {
							Toast.makeText(
									DegisimSeferAraActivity.this,
									Constants.CantConnectMessage,
									Toast.LENGTH_LONG).show();
						}
						if (Services.ServiceError == Errors.InvalidXML) {
							Toast.makeText(
									DegisimSeferAraActivity.this,
									Constants.ServerErrorMessage,
									Toast.LENGTH_LONG).show();
						}
						if (Services.ServiceError == Errors.ParseError) {
							Toast.makeText(
									DegisimSeferAraActivity.this,
									Constants.ParseErrorMessage,
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	/**
	 * Loads the departure points; after a success the static cache lets btnFromWhere open the
	 * dialog directly.
	 */
	private class GetKalkisGuzergahList {
		ProgressDialog prgDialog;
		AsyncTask<String, Void, Boolean> process;

		@SuppressLint("NewApi")
		public void Run() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				process = new requestTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				process = new requestTask().execute("");
			}
		}

		private class requestTask extends AsyncTask<String, Void, Boolean> {
			public requestTask() {
			}

			@Override
			protected void onPreExecute() {
				prgDialog = new ProgressDialog(DegisimSeferAraActivity.this);
				prgDialog.setMessage(Constants.LoadingMessage);
				prgDialog.setCancelable(true);
				prgDialog.setCanceledOnTouchOutside(false);
				prgDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						prgDialog.dismiss();
						process.cancel(true);
					}

				});
				prgDialog.show();
			}

			@Override
			protected Boolean doInBackground(String... params) {
				Boolean results = true;
				try {
					// Written straight into the static cache with no cancellation check, unlike
					// the return list.
					kalkisGuzergahList = new Services().new SeferAra()
							.getKalkisGuzergah();
					results = kalkisGuzergahList == null ? false : true;
				} catch (Exception ex) {
					ex.printStackTrace();
					results = false;
				}
				return results;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (prgDialog.isShowing()) {
					prgDialog.dismiss();
				}

				// Opens the departure dialog just as a tap that found the cache would.
				if (result) {
					showGuzergahDialog(kalkisGuzergahList, "Gidiş Noktası Seçiniz",
							(Button) findViewById(R.id.btnFromWhere),
							VoyagePoint.Gidis);
				} else {
					if (Services.ServiceError == null) {
						Toast.makeText(
								DegisimSeferAraActivity.this,
								Constants.GeneralErrorMessage,
								Toast.LENGTH_LONG).show();
					} else {
						if (Services.ServiceError == Errors.CantConnect) {
							Toast.makeText(
									DegisimSeferAraActivity.this,
									Constants.CantConnectMessage,
									Toast.LENGTH_LONG).show();
						}
						if (Services.ServiceError == Errors.InvalidXML) {
							Toast.makeText(
									DegisimSeferAraActivity.this,
									Constants.ServerErrorMessage,
									Toast.LENGTH_LONG).show();
						}
						if (Services.ServiceError == Errors.ParseError) {
							Toast.makeText(
									DegisimSeferAraActivity.this,
									Constants.ParseErrorMessage,
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}
}
