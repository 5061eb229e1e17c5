/*
 * Shows the saloons of one ferry in a list. onCreate reads the ferry id from the launching intent,
 * binds an adapter to an empty list and starts one background load. The task shows a cancelable
 * progress dialog and asks the service for that id's saloons off the main thread. It then
 * dismisses the dialog and appends the result to the bound list.
 */
package com.torlavan.budo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlavan.budo.adapter.SalonAdapter;
import com.torlavan.budo.model.Gemi;
import com.torlavan.budo.service.Services;
import com.torlavan.budo.tools.Constants;

import java.util.ArrayList;

public class SalonActivity extends SherlockActivity {
	private Context context;
	private ListView listView;
	/**
	 * Stays null when the intent has no extras or no "id" key; it goes to the service as is.
	 */
	private String ferryidString;
	private ProgressDialog prgDialog;
	private ArrayList<Gemi.Salon> listSalonArray;
	private SalonAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle("Salonlar");
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.top_bar));
		context = this;
		listView = (ListView) findViewById(R.id.list);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			ferryidString = extras.getString("id");
		}
		// The adapter is bound to this same list object, so onPostExecute adds the loaded saloons
		// to it on the main thread and notifies the adapter.
		listSalonArray = new ArrayList<Gemi.Salon>();
		adapter = new SalonAdapter(context, R.layout.salon_item,
				listSalonArray);
		listView.setAdapter(adapter);
		// One load per onCreate; a recreated activity loads again into its own new list.
		new SalonDetails().execute();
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

	// Async task - Get Ferry Salon
	private class SalonDetails extends AsyncTask<Void, Void, ArrayList<Gemi.Salon>> {
		public SalonDetails() {
		}

		@Override
		protected void onPreExecute() {
			prgDialog = new ProgressDialog(context);
			prgDialog.setMessage(Constants.LoadingMessage);
			// Cancelling only hides the dialog: the task keeps running and still fills the list
			// when it finishes.
			prgDialog.setCancelable(true);
			prgDialog.setCanceledOnTouchOutside(false);
			prgDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							prgDialog.dismiss();
						}
					});
			prgDialog.show();
		}

		@Override
		protected ArrayList<Gemi.Salon> doInBackground(Void... params) {
			ArrayList<Gemi.Salon> salonlar = new ArrayList<Gemi.Salon>();
			try {

				Services servis = new Services();
				Services.Hakkinda hakkinda = servis.new Hakkinda();
				// The service fills a list of this task's own on the worker thread; a failure is
				// only logged, leaving the list as far as it got, possibly empty.
				hakkinda.getSalonlar(ferryidString, salonlar);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return salonlar;
		}

		@Override
		protected void onPostExecute(ArrayList<Gemi.Salon> result) {
			// The dialog may already be gone through a cancel, hence the isShowing check.
			if (prgDialog.isShowing())
				prgDialog.dismiss();
			// Appends rather than replaces; the list starts empty because only one load runs per
			// activity.
			listSalonArray.addAll(result);
			adapter.notifyDataSetChanged();
		}
	}

}
