/*
 * Lists either sales points or card dealers, picked by which of two toggle buttons is enabled.
 * Each press disables the pressed button, enables the other and starts a load. The background task
 * checks the buttons' enabled state to choose the service call. Its result replaces the bound
 * list's contents on the main thread.
 */
package com.torlavan.budo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlavan.budo.adapter.UlasimAdapter;
import com.torlavan.budo.model.Ulasim;
import com.torlavan.budo.service.Services;
import com.torlavan.budo.tools.Constants;

import java.util.ArrayList;

public class UlasimActivity extends SherlockActivity {
	private Context context;
	private ListView list;
	private Button btnSatis;
	private Button btnBilet;
	private ArrayList<Ulasim> ulasimArray;
	private UlasimAdapter adapter;
	/**
	 * Shared by all tasks; each new task overwrites it with its own dialog.
	 */
	private ProgressDialog prgDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ulasim_activity);
		context = this;

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle("Ulaşım");
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));

		ulasimArray = new ArrayList<Ulasim>();
		list = (ListView) findViewById(R.id.list);
		adapter = new UlasimAdapter(context, R.layout.ulasim_item, ulasimArray);
		list.setAdapter(adapter);
		btnSatis = (Button) findViewById(R.id.btnSatis);
		btnBilet = (Button) findViewById(R.id.btnBilet);
		btnSatis.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With btnBilet now enabled, the task below fetches sales points.
				btnSatis.setEnabled(false);
				btnBilet.setEnabled(true);
				new requestTask().execute();
			}
		});
		
		btnBilet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With btnSatis now enabled and btnBilet disabled, the task fetches card dealers.
				btnBilet.setEnabled(false);
				btnSatis.setEnabled(true);
				new requestTask().execute();
			}
		});

		// The first load relies on the layout's initial enabled states of the two buttons.
		new requestTask().execute();
		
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

	// Async task - Satış noktası veya kart bayi listesini getirir
	private class requestTask extends AsyncTask<Void, Void, ArrayList<Ulasim>> {
		public requestTask() {
		}

		protected void onPreExecute() {
			prgDialog = new ProgressDialog(context);
			prgDialog.setMessage(Constants.LoadingMessage);
			// Cancelling only hides the dialog; the task keeps running and still updates the list.
			prgDialog.setCancelable(true);
			prgDialog.setCanceledOnTouchOutside(false);
			prgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					prgDialog.dismiss();
				}
			});
			prgDialog.show();
		}

		@Override
		protected ArrayList<Ulasim> doInBackground(Void... params) {
			// Filled off the UI thread into a list of this task's own; the adapter's list changes
			// only in onPostExecute.
			ArrayList<Ulasim> yeniArray = new ArrayList<Ulasim>();
			try {
				// btnBilet is tested first, so with both buttons enabled sales points load; with
				// neither enabled the list comes back empty.
				if ( btnBilet.isEnabled() ) {
					Services servis = new Services();
					Services.Ulasim ulasim = servis.new Ulasim();
					ulasim.getSatisNoktaArrayList(yeniArray);
				} else if ( btnSatis.isEnabled() ) {
					Services servis = new Services();
					Services.Ulasim ulasim = servis.new Ulasim();
					ulasim.getKartBayiArrayList(yeniArray);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return yeniArray;
		}

		@Override
		protected void onPostExecute(ArrayList<Ulasim> result) {
			if (prgDialog.isShowing())
				prgDialog.dismiss();
			// Runs after a failed load too, showing whatever the load got, possibly nothing.
			ulasimArray.clear();
			ulasimArray.addAll(result);
			adapter.notifyDataSetChanged();
		}
	}
}
