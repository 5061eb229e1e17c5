/*
 * Drives a two-page view: page 0 lists sales points and page 1 lists card dealers, each in an
 * inflated ulasim_list whose ListView gets an UlasimListAdapter.SetupListSimpleAdapter. The first
 * time a page is bound with no data, a loader fetches its list from Services on a background
 * thread behind a cancellable progress dialog. On success the list is shown and written to
 * DbDataSource when its size differs from the count saved in PreferencesUtils. On failure an error
 * toast is shown and the stored database copy is used instead. The fetched lists stay in fields,
 * so later binds build the adapter without a network call.
 */
package com.torlavan.budo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.torlavan.budo.R;
import com.torlavan.budo.cache.DbDataSource;
import com.torlavan.budo.model.Ulasim;
import com.torlavan.budo.preferences.PreferencesUtils;
import com.torlavan.budo.service.Services;
import com.torlavan.budo.tools.Constants;

import java.util.List;
import java.util.Vector;

public class UlasimFlowAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The array length sets getCount, and each index matches a position branch in getView and
	 * getTitle.
	 */
	private static final String[] titles = new String[] { "Satış Noktaları", "Kart Bayileri" };
	private UlasimListAdapter.SetupListSimpleAdapter satisAdapter, kartBayilerAdapter;
	/**
	 * null means the list is not loaded, so getView starts a load. Once a non-null list is stored,
	 * including an empty one from the database fallback, getView reuses it and does not fetch
	 * again. The background thread writes these fields and the UI thread reads them.
	 */
	private List<Ulasim> satisNoktaList = null, kartBayiList = null;

	public UlasimFlowAdapter(Context c) {
		mContext = c;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return titles.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflated without a parent, so the ulasim_list root's layout params are not applied.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.ulasim_list, null);

		if (position == 0) {
			if (satisNoktaList == null)
				new GetSatisNoktaList(convertView).Run();
			else {
				// SetupListSimpleAdapter is an inner class, so it needs an outer UlasimListAdapter
				// instance to be created.
				UlasimListAdapter adapter = new UlasimListAdapter();
				satisAdapter = adapter.new SetupListSimpleAdapter((Activity) mContext, satisNoktaList);
				ListView list_satis_nokta = (ListView) convertView.findViewById(R.id.listLayout);
				list_satis_nokta.setAdapter(satisAdapter);
			}
		}

		if (position == 1) {
			if (kartBayiList == null)
				new GetKartDolumList(convertView).Run();
			else {
				UlasimListAdapter adapter = new UlasimListAdapter();
				kartBayilerAdapter = adapter.new SetupListSimpleAdapter((Activity) mContext, kartBayiList);
				ListView list_kbayi = (ListView) convertView.findViewById(R.id.listLayout);
				list_kbayi.setAdapter(kartBayilerAdapter);
			}
		}

		return convertView;
	}

	/**
	 * Only positions 0 and 1 are valid; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public String getTitle(int position) {
		return titles[position];
	}

	/**
	 * Keeps the page view to fill, the dialog, and the task handle, which the dialog's cancel
	 * listener needs in order to stop the task.
	 */
	private class GetSatisNoktaList {

		View convertView;
		ProgressDialog prgDialog;
		AsyncTask<String, Void, Boolean> process;

		private GetSatisNoktaList(View cvtView) {
			convertView = cvtView;
		}

		@SuppressLint("NewApi")
		public void Run() {

			// From HONEYCOMB on, execute() runs tasks one at a time, so the thread pool lets both
			// page loads run at once; older versions use execute().
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				process = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			else
				process = new requestTask().execute("");

		}

		private class requestTask extends AsyncTask<String, Void, Boolean> {

			public requestTask() {

			}

			@Override
			protected void onPreExecute() {
				// Built on the UI thread before the background work starts. Back-cancelling
				// dismisses the dialog and cancels the task with interruption, and AsyncTask then
				// skips onPostExecute for that run.
				prgDialog = new ProgressDialog(mContext);
				prgDialog.setMessage(Constants.LoadingMessage);
				prgDialog.setCancelable(true);
				prgDialog.setCanceledOnTouchOutside(false);
				prgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						prgDialog.dismiss();
						process.cancel(true);
					}
				});

				prgDialog.show();
			}

			@Override
			protected Boolean doInBackground(String... params) {

				try {
					Services reference = new Services();
					// Services.Ulasim is an inner class, so it is created from a Services
					// instance.
					final Services.Ulasim loader = reference.new Ulasim();
					satisNoktaList = loader.getSatisNokta();
					if (satisNoktaList != null)
						return true;
					else
						return false;

				} catch (Exception e) {
					e.printStackTrace();
				}

				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {

				if (prgDialog.isShowing())
					prgDialog.dismiss();

				if (result == false) {

					// With no recorded error, only the general toast is shown and the method
					// returns before the database fallback.
					if (Services.ServiceError == null) {
						Toast.makeText(mContext, Constants.GeneralErrorMessage, Toast.LENGTH_LONG).show();
						return;
					}

					// Any other error value shows no toast but still falls back to the database
					// below.
					if (Services.ServiceError == Services.Errors.CantConnect)
						Toast.makeText(mContext, Constants.CantConnectMessage, Toast.LENGTH_LONG).show();

					if (Services.ServiceError == Services.Errors.InvalidXML)
						Toast.makeText(mContext, Constants.ServerErrorMessage, Toast.LENGTH_LONG).show();

					if (Services.ServiceError == Services.Errors.ParseError)
						Toast.makeText(mContext, Constants.ParseErrorMessage, Toast.LENGTH_LONG).show();

					DbDataSource db = new DbDataSource(mContext, DbDataSource.DatabaseAction.Read);
					db.open();
					Cursor cSatisList = db.getUlasimSatisList();

					// A null cursor leaves the list field as the loader left it, usually null, so
					// the next bind tries the network again.
					if (cSatisList == null) {
						db.close();
						return;
					}
					// On an empty cursor moveToFirst leaves isAfterLast true, so the loop is
					// skipped and the list stays empty.
					cSatisList.moveToFirst();
					// cSatisList can now be iterated
					satisNoktaList = new Vector<Ulasim>();
					while (!cSatisList.isAfterLast()) {
						// Column indexes 0 to 4 map by position onto the Ulasim constructor
						// arguments, so the query's column order must match them.
						Ulasim noktaItem = new Ulasim(cSatisList.getString(0), cSatisList.getString(1),
								cSatisList.getString(2), cSatisList.getString(3), cSatisList.getString(4));
						satisNoktaList.add(noktaItem);
						cSatisList.moveToNext();
					}

					cSatisList.close();
					db.close();

					// With no stored rows, the ListView is left without an adapter.
					if (!satisNoktaList.isEmpty()) {
						satisAdapter = new UlasimListAdapter().new SetupListSimpleAdapter((Activity) mContext, satisNoktaList);
						ListView list_bilet = (ListView) convertView.findViewById(R.id.listLayout);
						list_bilet.setAdapter(satisAdapter);
					}

				} else {
					satisAdapter = new UlasimListAdapter().new SetupListSimpleAdapter((Activity) mContext, satisNoktaList);
					ListView list_nokta = (ListView) convertView.findViewById(R.id.listLayout);
					list_nokta.setAdapter(satisAdapter);

					PreferencesUtils prefs = new PreferencesUtils(mContext.getApplicationContext());
					int sayi = prefs.getUlasimSatisCount();

					// The saved size stands in for a change check: the table is rewritten and the
					// count updated only when the sizes differ, so new contents of the same size
					// are not stored.
					if (sayi != satisNoktaList.size()) {
						DbDataSource db = new DbDataSource(mContext, DbDataSource.DatabaseAction.Write);
						db.open();
						db.addUlasimSatisList(satisNoktaList);
						db.close();
						prefs.setUlasimSatisCount(satisNoktaList.size());
					}

				}

				// Runs on both paths, and is skipped when no adapter was built.
				if (satisAdapter != null)
					satisAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Mirrors GetSatisNoktaList for card dealers, using kartBayiList, the card queries of
	 * DbDataSource and the UlasimKartCount preference.
	 */
	private class GetKartDolumList {

		View convertView;
		ProgressDialog prgDialog;
		AsyncTask<String, Void, Boolean> process;

		private GetKartDolumList(View cvtView) {
			convertView = cvtView;
		}

		@SuppressLint("NewApi")
		public void Run() {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				process = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			else
				process = new requestTask().execute("");

		}

		private class requestTask extends AsyncTask<String, Void, Boolean> {

			public requestTask() {

			}

			@Override
			protected void onPreExecute() {
				prgDialog = new ProgressDialog(mContext);
				prgDialog.setMessage(Constants.LoadingMessage);
				prgDialog.setCancelable(true);
				prgDialog.setCanceledOnTouchOutside(false);
				prgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						prgDialog.dismiss();
						process.cancel(true);
					}
				});

				prgDialog.show();
			}

			@Override
			protected Boolean doInBackground(String... params) {

				try {
					Services reference = new Services();
					final Services.Ulasim loader = reference.new Ulasim();
					kartBayiList = loader.getKartBayi();
					if (kartBayiList != null)
						return true;
					else
						return false;

				} catch (Exception e) {
					e.printStackTrace();
				}

				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {

				if (prgDialog.isShowing())
					prgDialog.dismiss();

				if (result == false) {

					if (Services.ServiceError == null) {
						Toast.makeText(mContext, Constants.GeneralErrorMessage, Toast.LENGTH_LONG).show();
						return;
					}

					if (Services.ServiceError == Services.Errors.CantConnect)
						Toast.makeText(mContext, Constants.CantConnectMessage, Toast.LENGTH_LONG).show();

					if (Services.ServiceError == Services.Errors.InvalidXML)
						Toast.makeText(mContext, Constants.ServerErrorMessage, Toast.LENGTH_LONG).show();

					if (Services.ServiceError == Services.Errors.ParseError)
						Toast.makeText(mContext, Constants.ParseErrorMessage, Toast.LENGTH_LONG).show();

					DbDataSource db = new DbDataSource(mContext, DbDataSource.DatabaseAction.Read);
					db.open();
					Cursor cKartList = db.getUlasimKartList();

					if (cKartList == null) {
						db.close();
						return;
					}
					cKartList.moveToFirst();
					kartBayiList = new Vector<Ulasim>();
					while (!cKartList.isAfterLast()) {
						Ulasim bayiItem = new Ulasim(cKartList.getString(0), cKartList.getString(1),
								cKartList.getString(2), cKartList.getString(3), cKartList.getString(4));
						kartBayiList.add(bayiItem);
						cKartList.moveToNext();
					}
					cKartList.close();
					db.close();

					if (!kartBayiList.isEmpty()) {
						// Positional columns 0 to 4 must match the Ulasim constructor here too.
						kartBayilerAdapter = new UlasimListAdapter().new SetupListSimpleAdapter((Activity) mContext, kartBayiList);
						ListView list_bilet = (ListView) convertView.findViewById(R.id.listLayout);
						list_bilet.setAdapter(kartBayilerAdapter);
					}

				} else {

					kartBayilerAdapter = new UlasimListAdapter().new SetupListSimpleAdapter((Activity) mContext, kartBayiList);
					ListView list_nokta = (ListView) convertView.findViewById(R.id.listLayout);
					list_nokta.setAdapter(kartBayilerAdapter);

					PreferencesUtils prefs = new PreferencesUtils(mContext.getApplicationContext());
					int sayi = prefs.getUlasimKartCount();

					// As with sales points, only a change in size triggers the database rewrite
					// and the new saved count.
					if (sayi != kartBayiList.size()) {
						DbDataSource db = new DbDataSource(mContext, DbDataSource.DatabaseAction.Write);
						db.open();
						db.addUlasimKartList(kartBayiList);
						db.close();
						prefs.setUlasimKartCount(kartBayiList.size());
					}

				}

				if (kartBayilerAdapter != null)
					kartBayilerAdapter.notifyDataSetChanged();

			}
		}
	}
}
