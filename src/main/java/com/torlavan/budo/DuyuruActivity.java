/*
 * Shows announcements fetched in the background through Services, and falls back to rows cached in
 * the local database when the fetch fails. onCreate builds a PrepareActivity, which sets up the
 * action bar and starts GetDuyuruList while announcementList is still null. The worker thread
 * fills that shared field. onPostExecute then renders it with makeTableList and caches it, or
 * shows an error toast and renders the cached rows. Cancelling the progress dialog cancels the
 * task and closes the activity.
 */
package com.torlavan.budo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlavan.budo.cache.DbDataSource;
import com.torlavan.budo.model.Duyuru;
import com.torlavan.budo.service.Services;
import com.torlavan.budo.tools.Constants;

import java.util.List;
import java.util.Vector;

public class DuyuruActivity extends SherlockActivity {
	
	List<Duyuru> announcementList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.duyuru_activity);
		
		new PrepareActivity();
	}	
	
	private class PrepareActivity{
		
		private PrepareActivity(){
			
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setTitle("Duyurular");
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));
			
			
			// PrepareActivity is built again in onPostExecute just to render rows. By then
			// announcementList is non-null, so this check stops those instances from starting
			// another fetch.
			if(announcementList == null)
				new GetDuyuruList().Run();
			
		}
		
		private void makeTableList(List<Duyuru> announcements) {
			
			LinearLayout parent = (LinearLayout) findViewById(R.id.announcementTableLayout);
			// Clearing first makes each call replace the rows rather than append to them.
			parent.removeAllViews();
			
			// Iterates the announcementList field; both callers pass that same field as the
			// argument.
			for (Duyuru item : announcementList) {
				int layout = R.layout.duyuru_item;
				layoutInflator(layout, item);
			}
		}
		
		private void layoutInflator(int layoutID, final Duyuru announcement) {
			LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflator.inflate(layoutID, null);
			
			// HTML announcements hide the text area and show a WebView plus a full-screen button.
			// Others pass through Html.fromHtml into the TextView, so simple markup still renders.
			if (announcement.isHtml()) {
				RelativeLayout tempLayout;
				tempLayout = (RelativeLayout) view.findViewById(R.id.textViewLayout);
				tempLayout.setVisibility(View.GONE);
				tempLayout = (RelativeLayout) view.findViewById(R.id.webViewLayout);
				tempLayout.setVisibility(View.VISIBLE);
				WebView tempWebView = (WebView) view.findViewById(R.id.webView);
				tempWebView.loadDataWithBaseURL(null,
						announcement.getText(), "text/html", "utf-8", null);
				tempWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
				ImageButton tempButton = (ImageButton) view.findViewById(R.id.btnFullScreen);
				tempButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The full HTML and a fixed title reach WebViewActivity through the extras
						// "html" and "title".
						startActivity(new Intent(DuyuruActivity.this,WebViewActivity.class).putExtra("html",announcement.getText()).putExtra("title","Duyurular"));	
					}
				});
				
			} else {
				TextView tempText = (TextView) view
						.findViewById(R.id.txtAnnouncementText);
				tempText.setText(Html.fromHtml(announcement.getText()));
			}

			LinearLayout parent = (LinearLayout) findViewById(R.id.announcementTableLayout);
			parent.addView(view);
			
		}
	}
	
	@SuppressLint("NewApi") 
	private class GetDuyuruList{
		AsyncTask<String, Void, Boolean> process;
		ProgressDialog prgDialog;
		
		public void Run() {
			// From Honeycomb on, plain execute() runs tasks one at a time on a shared serial
			// executor. The thread pool lets this fetch run alongside other AsyncTasks.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    			process = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			else
				process = new requestTask().execute("");
		 }
		
		private class requestTask extends AsyncTask<String, Void, Boolean> {
			

			public requestTask() {
			}

			@Override
			protected void onPreExecute() {
				
				prgDialog = new ProgressDialog(DuyuruActivity.this);
				prgDialog.setMessage(Constants.LoadingMessage);
				prgDialog.setCancelable(true); 
				prgDialog.setCanceledOnTouchOutside(false);
				prgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						prgDialog.dismiss();
						// A cancelled task gets onCancelled instead of onPostExecute, so finish()
						// closes the screen rather than leaving it empty with no dialog.
						process.cancel(true);
						
						finish();		
					}
				});
				prgDialog.show();
			}

			@Override
			protected Boolean doInBackground(String... params) {
				Boolean result;
				
				try {
					Services services = new Services();
					Services.Duyurular duyurular = services.new Duyurular();
										
					// Assigns the shared field from the worker thread. A null result or any
					// exception returns false and sends onPostExecute down the error path.
					announcementList = duyurular.getDuyurular();
															
					if(announcementList!=null){
						result = true;
					}else{
						result = false;
					}
				} catch (Exception e) {
					result = false;
					e.printStackTrace();	
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				
				if (prgDialog.isShowing()) {
					prgDialog.dismiss();
				}
				if(result){
					
					PrepareActivity prepareActivity = new PrepareActivity();
					prepareActivity.makeTableList(announcementList);
					
					DbDataSource dataSource = new DbDataSource(DuyuruActivity.this,DbDataSource.DatabaseAction.Write);
					dataSource.open();
					
					// With or without an existing cached announcement, the whole fetched list goes
					// to addDuyuruList.
					if(dataSource.getFirstDuyuru()!= null){
						dataSource.addDuyuruList(announcementList);
					}else{
						dataSource.addDuyuruList(announcementList);	
					}
					dataSource.close();
				}else{
					// Null means no specific error was recorded, so only the general toast appears
					// and the cache is not read. Any other value reads the cache, though a value
					// matching none of the three checks below shows no toast.
					if(Services.ServiceError == null){
						Toast.makeText(DuyuruActivity.this, Constants.GeneralErrorMessage, Toast.LENGTH_LONG).show();
					}else{
						if(Services.ServiceError == Services.Errors.CantConnect){
							Toast.makeText(DuyuruActivity.this, Constants.CantConnectMessage, Toast.LENGTH_LONG).show();
						}
						if(Services.ServiceError == Services.Errors.InvalidXML){
							Toast.makeText(DuyuruActivity.this, Constants.ServerErrorMessage, Toast.LENGTH_LONG).show();
						}
						if(Services.ServiceError == Services.Errors.ParseError){
							Toast.makeText(DuyuruActivity.this, Constants.ParseErrorMessage, Toast.LENGTH_LONG).show();
						}
						
						DbDataSource dataSource = new DbDataSource(DuyuruActivity.this,DbDataSource.DatabaseAction.Read);
						dataSource.open();
						Cursor cursor = dataSource.getDuyuruList();
						
						if (cursor != null){
							// On an empty cursor moveToFirst leaves it past the end, so the loop
							// adds nothing and makeTableList shows an empty list.
							cursor.moveToFirst();
							announcementList = new Vector<Duyuru>();
							while (!cursor.isAfterLast()) {
								// Only column 0 is read, and that one string builds each Duyuru.
								Duyuru duyuru = new Duyuru(cursor.getString(0));								
								announcementList.add(duyuru);
								cursor.moveToNext();										
							}
							cursor.close();
							
							PrepareActivity prepareActivity = new PrepareActivity();
							prepareActivity.makeTableList(announcementList);
						}
						dataSource.close();
					}
				}
				
			}			
		}	
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // The up arrow enabled in PrepareActivity closes this screen.
	    case android.R.id.home:
	    	finish();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
}
