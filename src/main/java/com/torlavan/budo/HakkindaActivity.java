/*
 * Screen that switches one area between two views: an HTML page fetched in the background and
 * shown in a WebView, or a list of Gemi items shown in a ListView through a GemiAdapter. Each
 * button starts a fresh AsyncTask, and the HTML page also loads once when the screen is created.
 * Both tasks share the prgDialog field and create a new dialog in onPreExecute. On success a task
 * hides the other view and shows its own; on a null result it shows a service-error toast and
 * leaves the views as they were. Tapping a list row opens SalonActivity with that row's id.
 */
package com.torlavan.budo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlavan.budo.adapter.GemiAdapter;
import com.torlavan.budo.model.Gemi;
import com.torlavan.budo.service.Services;
import com.torlavan.budo.tools.Constants;
import com.torlavan.budo.tools.UITools;

import java.util.ArrayList;

public class HakkindaActivity extends SherlockActivity{

	private Button btnYolculuk,btnGemi;
	private Context context;
	private ProgressDialog prgDialog;
	private WebView web;
	private ListView listView;
	private GemiAdapter adapter;
	/**
	 * Holds the list the current adapter shows; row clicks index into it, so it is replaced only
	 * together with the adapter, on the UI thread.
	 */
	private ArrayList<Gemi> listGemiArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hakkinda_activity);
		
		context = this;
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle("Hakk\u0131nda");
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));
		
		btnYolculuk = (Button)findViewById(R.id.btnYolculuk);
		btnGemi = (Button)findViewById(R.id.btnGemi);
		web = (WebView)findViewById(R.id.webView);
		listView = (ListView)findViewById(R.id.list2);
		
		
		btnYolculuk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A new task is built on every click because an AsyncTask instance can be executed
				// only once.
				new YolculukKurallari().execute();	
			}
		});
		
		btnGemi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				new GemiBilgileri().execute();
				
			}
		});
		
		// Makes the HTML page the initial content, so the web view is filled without a click.
		new YolculukKurallari().execute();
	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate arrives here as android.R.id.home and only finishes
		// this activity.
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
	
	// Loads the travel rules as HTML and shows them in the web view
	private class YolculukKurallari extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			// Each run replaces the shared field; onPostExecute later dismisses whichever dialog
			// the field holds at that moment.
			prgDialog = new ProgressDialog(context);
			prgDialog.setMessage(Constants.LoadingMessage);
			// Back cancels only the dialog, not the task, so the task still updates the views when
			// it finishes.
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
		protected String doInBackground(Void... arg0) {
			
			String data = null;
			
			try{
				Services service = new Services();
				
				// On any failure data stays null, and onPostExecute then shows an error message.
				data = service.new Hakkinda().getKurallar();
				
			}
			
			catch(Exception ex){
				ex.printStackTrace();
			}
			
			return data;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			// The dialog may already be gone if the user cancelled it, hence the check before
			// dismissing.
			if(prgDialog.isShowing()){
				prgDialog.dismiss();
			}
			
			if(result == null){
				UITools.showServiceErrorToast(context);
				return;
			}
			
			listView.setVisibility(View.GONE);
			web.setVisibility(View.VISIBLE);
			
			// With a null base URL and an explicit mime type and encoding, the returned string is
			// rendered as an HTML document decoded as utf-8.
			web.loadDataWithBaseURL(null, result,"text/html", "utf-8", null);
			
		}
		
		
	}
	
	
		
	// Loads the ship list and shows it in the list view
	private class GemiBilgileri extends AsyncTask<Void, Void, ArrayList<Gemi>>{

		@Override
		protected void onPreExecute() {
			prgDialog = new ProgressDialog(context);
			prgDialog.setMessage(Constants.LoadingMessage);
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
		protected ArrayList<Gemi> doInBackground(Void... arg0) {
			
			// Fills a fresh list, so each load shows the server's ships once
			ArrayList<Gemi> gemiler = new ArrayList<Gemi>();
			
			try{
				Services service = new Services();
				
				service.new Hakkinda().getGemiler(gemiler);
				
				// A ship that could not be read leaves the list partial, which counts as a failure
				if(Services.ServiceError != null){
					gemiler = null;
				}
			}
			
			catch(Exception ex){
				ex.printStackTrace();
				gemiler = null;
			}
			
			// The list reaches listGemiArray in onPostExecute, on the UI thread; null means the
			// load failed.
			return gemiler;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Gemi> result) {
			
			if(prgDialog.isShowing()){
				prgDialog.dismiss();
			}
			
			if(result == null){
				UITools.showServiceErrorToast(context);
				return;
			}
			// The list is stored before the adapter is built, so the click listener below reads
			// the same list the adapter displays.
			listGemiArray = result;
			
			web.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			
			adapter = new GemiAdapter(context, R.layout.hakkinda_item, listGemiArray);
			listView.setAdapter(adapter);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int index,
						long arg3) {
					
					Intent i = new Intent(v.getContext(),SalonActivity.class);
					// No header views are added to this ListView, so the row position is also the
					// index into listGemiArray.
					i.putExtra("id", listGemiArray.get(index).getId());
					startActivity(i);
					
				}
			});
			
		}
		
	}

}
