/*
 * Shows ticket prices grouped by route, plus an HTML page in a WebView, with a dialog for
 * switching routes. onCreate builds a PrepareActivity, whose constructor sets up the action bar,
 * starts GetFiyatList while priceList is null and loads the duyuru field into the WebView. The
 * worker thread stores the page string in duyuru and the prices in priceList. onPostExecute
 * preselects a route whose name contains both "Eminönü" and "Mudanya", wires the route button to
 * the dialog and caches the prices; on failure it shows a toast and uses cached prices instead.
 */
package com.torlavan.budo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlavan.budo.cache.DbDataSource;
import com.torlavan.budo.model.Fiyat;
import com.torlavan.budo.service.Services;
import com.torlavan.budo.tools.Constants;

import java.util.List;
import java.util.Vector;

public class FiyatlarActivity extends SherlockActivity{
		
	/**
	 * Written on the worker thread and read on the UI thread; null makes PrepareActivity start a
	 * fetch.
	 */
	List<Fiyat> priceList = null;
	
	/**
	 * Route names from the most recent getPriceDirections call.
	 */
	String[] resultList;
	
	Fiyat fiyat;
	
	/**
	 * String from getFiyatlarIndirimKosullari, set on the worker thread. Each new PrepareActivity
	 * loads it into the WebView, so instances built after the fetch show it.
	 */
	String duyuru;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fiyatlar_activity);
		
		new PrepareActivity();
		
	}
	
	private class PrepareActivity{
		
		private PrepareActivity(){
			
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setTitle("Fiyatlar");
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));
			
			if(priceList == null)
				new GetFiyatList().Run();
			
			// Runs on every construction. The instance made in onCreate runs before the fetch
			// completes, while those created from onPostExecute and the route dialog reload the
			// page with whatever duyuru holds then.
			WebView webview = (WebView) findViewById(R.id.webView1);
			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			String html = duyuru;
			webview.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
			
			
						
		}
		
		private void makeTableList(List<Fiyat> priceList, String direction) {
			
			LinearLayout parent = (LinearLayout) findViewById(R.id.pricesTableLayout);
			parent.removeAllViews();
			// Only prices for the chosen route, as filtered by Fiyat.getDirectionPrices, become
			// rows. The container is cleared first, so switching routes replaces the rows.
			List<Fiyat> tempPrices = new Fiyat().getDirectionPrices(priceList, direction);
			for (Fiyat item : tempPrices) {
				int layout = R.layout.fiyatlar_item;
				layoutInflator(layout, item);
			}
			LinearLayout tableLayout = (LinearLayout) findViewById(R.id.tableLayout);
			// The table becomes visible only once a route has been rendered.
			tableLayout.setVisibility(View.VISIBLE);						
		}
		
		private void layoutInflator(int layoutID, Fiyat price) {
			LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflator.inflate(layoutID, null);
			
			TextView tempText = (TextView) view.findViewById(R.id.txtPricesCatTitle);
			tempText.setText(price.getName());
			tempText = (TextView) view.findViewById(R.id.txtPricesCatPrice);
			tempText.setText(price.getPrettyPrice());
				
			LinearLayout parent = (LinearLayout) findViewById(R.id.pricesTableLayout);
			parent.addView(view);
			
		}	
		
		public void showPriceDirectionsDialog(final String[] list,String title,
				final Button button) {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					FiyatlarActivity.this);
			builder.setIcon(R.drawable.ic_list);
			builder.setTitle(title);
			builder.setItems(list,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							button.setText(list[which]);
														
							// priceList is already set here, so the new PrepareActivity repeats
							// its setup and reloads the WebView without refetching, then renders
							// the chosen route.
							new PrepareActivity().makeTableList(priceList, list[which]);
						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
		
		
	}
	
	@SuppressLint("NewApi") 
	private class GetFiyatList{
		AsyncTask<String, Void, Boolean> process;
		ProgressDialog prgDialog;
		
		public void Run() {
			// From Honeycomb on, execute() is serial across the app; the thread pool lets this
			// fetch run in parallel.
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
				
				prgDialog = new ProgressDialog(FiyatlarActivity.this);
				prgDialog.setMessage(Constants.LoadingMessage);
				prgDialog.setCancelable(true); 
				prgDialog.setCanceledOnTouchOutside(false);
				prgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						prgDialog.dismiss();
						// onPostExecute does not run after a cancel, so finish() closes the screen
						// instead.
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
					
					Services.Fiyatlar fiyatlar = services.new Fiyatlar();
					// Passes 0 as the language argument to getFiyatlarIndirimKosullari.
					int lang = 0;
					duyuru = fiyatlar.getFiyatlarIndirimKosullari(lang);
					Log.e("duyuru:",duyuru);
					
					// Any exception in either call, or a null price list, returns false. duyuru
					// may still be set when the prices fail.
					priceList = new Services().new Fiyatlar().getFiyatlar();
															
					if(priceList!=null){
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
					fiyat = new Fiyat();
					resultList = fiyat.getPriceDirections(priceList);
					
					// For example, with routes ["Route A", "Eminönü - Mudanya"], index 1 matches,
					// so the button shows "Eminönü - Mudanya" and the table lists its prices. If
					// several match, the last one stays shown. If none match, the table is not
					// filled and the button keeps its layout text.
					for (int listItem = 0;listItem<resultList.length;listItem++) {
						if(resultList[listItem].contains("Eminönü")&&resultList[listItem].contains("Mudanya")){
							((Button)findViewById(R.id.btnPricesDirection)).setText(new Fiyat().getPriceDirections(priceList)[listItem]);
							
							new PrepareActivity().makeTableList(priceList, new Fiyat().getPriceDirections(priceList)[listItem]);
							((Button)findViewById(R.id.btnPricesDirection)).setText(new Fiyat().getPriceDirections(priceList)[listItem]);
														
							new PrepareActivity().makeTableList(priceList, new Fiyat().getPriceDirections(priceList)[listItem]);
						}
					}
					((Button)findViewById(R.id.btnPricesDirection)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new PrepareActivity().showPriceDirectionsDialog( new Fiyat().getPriceDirections(priceList), "Güzergah Seçiniz", (Button)v);
						}
					});
					
				
					DbDataSource dataSource = new DbDataSource(FiyatlarActivity.this,DbDataSource.DatabaseAction.Write);
					dataSource.open();
					
					// The list is written only when the cache is empty or its first stored price
					// is not in the fetched list, as judged by List.contains and hence Fiyat's
					// equals.
					if(dataSource.getFirstFiyat()!= null){
						if(!priceList.contains(dataSource.getFirstFiyat()))
							dataSource.addFiyatList(priceList);
					}else{
						dataSource.addFiyatList(priceList);	
					}
					dataSource.close();
				}else{
					// Null shows only the general toast and skips the cache. Any other value reads
					// cached prices, even when no toast matches it.
					if(Services.ServiceError == null){
						Toast.makeText(FiyatlarActivity.this, Constants.GeneralErrorMessage, Toast.LENGTH_LONG).show();
					}else{
						if(Services.ServiceError == Services.Errors.CantConnect){
							Toast.makeText(FiyatlarActivity.this, Constants.CantConnectMessage, Toast.LENGTH_LONG).show();
						}
						if(Services.ServiceError == Services.Errors.InvalidXML){
							Toast.makeText(FiyatlarActivity.this, Constants.ServerErrorMessage, Toast.LENGTH_LONG).show();
						}
						if(Services.ServiceError == Services.Errors.ParseError){
							Toast.makeText(FiyatlarActivity.this, Constants.ParseErrorMessage, Toast.LENGTH_LONG).show();
						}
						
						DbDataSource dataSource = new DbDataSource(FiyatlarActivity.this,DbDataSource.DatabaseAction.Read);
						dataSource.open();
						Cursor cursor = dataSource.getFiyatList();
						
						if (cursor != null){
							cursor.moveToFirst();
							priceList = new Vector<Fiyat>();
							while (!cursor.isAfterLast()) {
								// Each cached row supplies string columns 0 to 2 to the Fiyat
								// constructor.
								Fiyat fiyat = new Fiyat(cursor.getString(0),
										cursor.getString(1),cursor.getString(2));								
								priceList.add(fiyat);
								cursor.moveToNext();										
							}
							cursor.close();
							
							fiyat = new Fiyat();
							resultList = fiyat.getPriceDirections(priceList);
							
							// Same route preselection as the success path, applied once to the
							// cached prices.
							for (int listItem = 0;listItem<resultList.length;listItem++) {
								if(resultList[listItem].contains("Eminönü")&&resultList[listItem].contains("Mudanya")){
									((Button)findViewById(R.id.btnPricesDirection)).setText(new Fiyat().getPriceDirections(priceList)[listItem]);
									
									new PrepareActivity().makeTableList(priceList, new Fiyat().getPriceDirections(priceList)[listItem]);
								}
							}
							((Button)findViewById(R.id.btnPricesDirection)).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									new PrepareActivity().showPriceDirectionsDialog( new Fiyat().getPriceDirections(priceList), "Güzergah Seçiniz", (Button)v);
								}
							});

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
	    // The up arrow closes this screen.
	    case android.R.id.home:
	    	finish();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
}
