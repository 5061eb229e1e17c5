/*
 * Drives a trip search screen: the user picks a departure point, then a destination loaded for
 * that departure, a departure date, an optional return date and passenger counts per fare type,
 * then runs a search. The two point lists and the search are each fetched off the UI thread by a
 * small wrapper around an AsyncTask that calls Services, shows a progress dialog and reports
 * failures through Services.ServiceError. Selections, counts, dates and search results live in
 * static fields, so they are shared across instances and read by the background tasks. A departure
 * point must be chosen before destinations can load, and changing the departure clears the
 * destination. A successful search stores the outbound and, if a return date was set, the return
 * results, then starts SeferSecActivity.
 */
package com.torlavan.budo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlavan.budo.enumtype.PassengerType;
import com.torlavan.budo.enumtype.VoyagePoint;
import com.torlavan.budo.model.Guzergah;
import com.torlavan.budo.model.Sefer;
import com.torlavan.budo.service.Services;
import com.torlavan.budo.tools.Constants;
import com.torlavan.budo.tools.UITools;

import java.text.SimpleDateFormat;
import java.util.List;

public class SeferAraActivity extends SherlockActivity 
{
	/**
	 * Cached point lists, where null means not loaded yet. The departure list stays static for the
	 * process lifetime, while the destination list is cleared whenever a different departure is
	 * chosen, because it is fetched for that departure's id.
	 */
	private static List<Guzergah> kalkisGuzergahList=null;
	private static List<Guzergah> varisGuzergahList=null;
	
	
	/**
	 * Chosen points, set by the list dialogs and read by the background search as the two ends of
	 * the trip.
	 */
	public static Guzergah selectedGoToPoint; 
	public static Guzergah selectedReturnFromPoint;
	
	/**
	 * Set by the search button handler from whether each date text parses; GetSeferList reads
	 * isLastTimeSelected to decide whether to also run the return search.
	 */
	private boolean isFirstTimeSelected=false;
	private boolean isLastTimeSelected=false;  
	
	/**
	 * List positions of the chosen points, where -1 means none. They are also passed as the
	 * pre-checked item to setSingleChoiceItems, where -1 leaves nothing checked, and the request
	 * handler uses -1 to detect a missing selection.
	 */
	private int selectedGoToIndex = -1;
	private int selectedReturnFromIndex = -1;
	
	//passenger count for each fare type
	public static int countFullFarePassenger ;
	public static int countDiscountedPassenger ;
	public static int countFreePassenger ;
	
	/**
	 * Search results, reset to null at the start of every search request and filled by
	 * GetSeferList before SeferSecActivity is started.
	 */
	public static List<Sefer> gidisSeferList = null;
	public static List<Sefer> donusSeferList = null;
	
	/**
	 * Hold the date texts only when they parsed as dd.MM.yyyy, otherwise null.
	 */
	public static String  goTotDateStr=null;
	public static String  returnFromDateStr = null;

	public static int countRemainder = 0; //free passengers beyond the adult count; these are searched as discounted passengers instead
	
	/**
	 * Placeholder text put back on the return date button when the return date is deleted, so
	 * later parsing fails and the search is treated as one-way.
	 */
	private String historyLastDateString="Seçiniz";
	
	//UI Components
	NumberPicker pickerFullFare;
	NumberPicker pickerDiscounted;
	NumberPicker pickerFree; 

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seferara_activity);
        
        // The helper object is not kept; its constructor does all the view wiring and listener
        // setup as a side effect.
        new PrepareActivity();  
	}

    
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// countRemainder is static, so it is cleared here to stop a value computed for an earlier
		// search from shifting the counts of the next one.
		if(countRemainder!=0)
			countRemainder = 0;
	}
	
    //menu items events
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result=false;
		
	    switch (item.getItemId()) {
	        case android.R.id.home:
		        this.finish(); 
		        result=true;
		        break;
		        
	        default:
	        	result=super.onOptionsItemSelected(item);
	    }
	    
	    return result;
	}	
    
    //show location list for selecting
	public void showGuzergahDialog(final List<Guzergah> list,String title,final Button button,final VoyagePoint vPoint)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_list);
		builder.setTitle(title); 
		
		// Each branch binds its own selected index and selection fields; for any other vPoint
		// value the dialog is shown with no items.
		if(vPoint==VoyagePoint.Gidis)
		{
	        builder.setSingleChoiceItems(new Guzergah().ListToStringArray(list), selectedGoToIndex, new DialogInterface.OnClickListener() 
	        {
				@Override
				public void onClick(DialogInterface dialog, int position) 
				{
					dialog.dismiss();
					
					//check if the selected location is different from before
					if(selectedGoToIndex!=position)
						varisGuzergahList=null;
					
					selectedGoToIndex = position;
					button.setText(new Guzergah().ListToStringArray(list)[position]);
					selectedGoToPoint = list.get(position);
					
					//reset
					selectedReturnFromIndex = -1;
					selectedReturnFromPoint = null;
					
					Button btnToWhere = (Button)findViewById(R.id.btnToWhere);
					btnToWhere.setText("Seçiniz");
				}
			});			
		}
		
		if(vPoint==VoyagePoint.Donus)
		{
	        builder.setSingleChoiceItems(new Guzergah().ListToStringArray(list), selectedReturnFromIndex, new DialogInterface.OnClickListener() 
	        {
				@Override
				public void onClick(DialogInterface dialog, int position) 
				{
					dialog.dismiss();
	 
					selectedReturnFromIndex = position;
					button.setText(new Guzergah().ListToStringArray(list)[position]);
					selectedReturnFromPoint = list.get(position);
				}
			});			
		}
        
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();		
	}
	
	public void showYolcuSayiDialog(String title,final Button button,final PassengerType type)
	{
		// The item at each position is that position as text, so the chosen position is stored
		// directly as the passenger count, 0 to 10.
		final String [] list={"0","1","2","3","4","5","6","7","8","9","10"};
		
		// The current count for the type is used as the pre-checked position, for example 1
		// full-fare passenger checks item "1".
		int selectedIndex=-1;
		
		if(type==PassengerType.Tam)
			selectedIndex=countFullFarePassenger;
		
		if(type==PassengerType.Indirimli)
			selectedIndex=countDiscountedPassenger;
		
		if(type==PassengerType.UcretsizCocuk)
			selectedIndex=countFreePassenger;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_list);
		builder.setTitle(title);
		
		builder.setSingleChoiceItems(list,selectedIndex, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int position) 
				{
					dialog.dismiss();
					
					button.setText(list[position]);
					
					if(type==PassengerType.Tam)
						countFullFarePassenger=position;
					
					if(type==PassengerType.Indirimli)
						countDiscountedPassenger=position;
					
					if(type==PassengerType.UcretsizCocuk)
						countFreePassenger=position;
				}
		 	});
		
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();	
	}

	
    //Prepare starter activity
	private class PrepareActivity 
	{
		private PrepareActivity()
		{
			final Button btnFromWhere = (Button)findViewById(R.id.btnFromWhere);
			final Button btnToWhere = (Button)findViewById(R.id.btnToWhere);
			final Button btnFirstDate = (Button)findViewById(R.id.btnFirstDate);
			final Button btnLastDate = (Button)findViewById(R.id.btnLastDate); 
			final ImageButton btnDeleteLastDate = (ImageButton)findViewById(R.id.btnDeleteLastDate); 
			final Button btnRequest = (Button)findViewById(R.id.btnRequest);
			
			//Actionbar stuff
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);  
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setTitle("Sefer Ara");
			
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));
			
			//keep the soft keyboard hidden
	        getWindow().setSoftInputMode ( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
	        
	        //default value is 1 tam and 0 for others
	        countFullFarePassenger=1;
	        countDiscountedPassenger=0;
	        countFreePassenger=0;
	        
	         // NumberPicker exists only from API 11 on, so newer devices get pickers (range 0 to
	         // 9) added to the layouts and older ones get buttons that open the 0 to 10 list
	         // dialog.
	         if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) //for Android 3 and upper
	        {
	    		 pickerFullFare = new NumberPicker(SeferAraActivity.this); 
	    		 pickerFullFare.setMinValue(0);
	    		 pickerFullFare.setMaxValue(9);
	    		 pickerFullFare.setValue(1);
	    		 // Without wrapping, scrolling below 0 does not jump to 9.
	    		 pickerFullFare.setWrapSelectorWheel(false);
	 	         pickerFullFare.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() 
	 	         {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) 
					{
						countFullFarePassenger=newVal;
					}
				});
	 	        
	 	       pickerDiscounted = new NumberPicker(SeferAraActivity.this); 
	 	       pickerDiscounted.setMinValue(0);
	 	       pickerDiscounted.setMaxValue(9);
	 	       pickerDiscounted.setWrapSelectorWheel(false);
	 	       pickerDiscounted.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() 
	 	       {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) 
					{
						countDiscountedPassenger=newVal;
					}
				});
	 	       
	 	       pickerFree = new NumberPicker(SeferAraActivity.this); 
	 	       pickerFree.setMinValue(0);
	 	       pickerFree.setMaxValue(9);
	 	       pickerFree.setWrapSelectorWheel(false);
	 	       pickerFree.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() 
	 	       {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) 
					{
						countFreePassenger=newVal;
					}
				});
	 	       
	 	      ((LinearLayout)findViewById(R.id.pickerFullFareLayout)).addView(pickerFullFare);
	 	      ((LinearLayout)findViewById(R.id.pickerDiscountedLayout)).addView(pickerDiscounted);
	 	      ((LinearLayout)findViewById(R.id.pickerFreeLayout)).addView(pickerFree);
	        }
	        else
	        {
				final Button btnFullFare = (Button)findViewById(R.id.btnFullFare);
				final Button btnDiscounted = (Button)findViewById(R.id.btnDiscounted);
				final Button btnCocukFree = (Button)findViewById(R.id.btnFree);
	        	
				//Android 2.x: no NumberPicker, use buttons with a selection dialog
				btnFullFare.setVisibility(View.VISIBLE);
				btnDiscounted.setVisibility(View.VISIBLE);
				btnCocukFree.setVisibility(View.VISIBLE);
				
 	            //Full Fare
	            btnFullFare.setOnClickListener(new View.OnClickListener() 
	             {
	      	        public void onClick(View v) 
	      	        {
	                    final Button btnFullFare = (Button)v;
	                    showYolcuSayiDialog("Yolcu Sayısı Seçiniz",btnFullFare,PassengerType.Tam);
	      	        }
	      	   });  
	         
	          //Discounted
	           btnDiscounted.setOnClickListener(new View.OnClickListener() 
	            {
	     	        public void onClick(View v) 
	     	        {
	                    final Button btnDiscounted = (Button)v;
	                    showYolcuSayiDialog("Yolcu Sayısı Seçiniz",btnDiscounted,PassengerType.Indirimli);   
	     	        }
	     	    });  
	           
	          //Free
	           btnCocukFree.setOnClickListener(new View.OnClickListener() 
	            {
	     	        public void onClick(View v) 
	     	        {
	                    final Button btnCocukFree = (Button)v;
	                    showYolcuSayiDialog("Yolcu Sayısı Seçiniz",btnCocukFree,PassengerType.UcretsizCocuk);
	     	        }
	     	   }); 
	        }
			
	        //Gidis Tarihi Seç
			 btnFirstDate.setOnClickListener(new View.OnClickListener() 
			 {
		        public void onClick(View v) 
		        {
		        	String lastDate = btnLastDate.getText().toString();
		        	final Button btnFirstDate = (Button)v;
		        	
		        	// The return date text is passed in the fourth argument only when it is
		        	// non-empty; otherwise that argument is null.
		        	if(TextUtils.isEmpty(lastDate))	
			 			UITools.showDateDialog(SeferAraActivity.this,btnFirstDate,null,null,null,null);
		        	else
		        		UITools.showDateDialog(SeferAraActivity.this,btnFirstDate,null,lastDate,null,null);
		        }
		    });
			 
			//Donus Tarihi Seç
			 btnLastDate.setOnClickListener(new View.OnClickListener() 
			 {
		        public void onClick(final View v) 
		        {
					// A return date can only be picked once the departure date text parses as
					// dd.MM.yyyy; the placeholder fails to parse, so the user gets an error and no
					// dialog opens.
					SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
					
					try
					{
						df.parse(btnFirstDate.getText().toString());
					}
					catch(Exception ex)
					{
						UITools.showAlertDialog(SeferAraActivity.this,"Sefer Ara", Constants.SeferAra.SelectStartDateError);
						return;
					}
					
					final Button btnLastDate =(Button)v;
					
					//Set the first time as min border
					UITools.showDateDialog(SeferAraActivity.this,btnLastDate 
							,btnFirstDate.getText().toString(),null,Constants.SeferAra.InvalidReturnDateError,btnDeleteLastDate);
		        }
		    });
			 
			 //Delete Last Date Button
			 btnDeleteLastDate.setOnClickListener(new View.OnClickListener() 
			 {
				public void onClick(View v) 
				{
					//clear the last date information
					btnLastDate.setText(historyLastDateString);
					
					//hide delete button
					v.setVisibility(View.INVISIBLE);
				}
			});
			
		
			 //From Where Button
			btnFromWhere.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The first tap fetches the list and the dialog is opened from the task's
					// onPostExecute; later taps reuse the cache, and an empty list gives an alert
					// instead of an empty dialog.
					if(kalkisGuzergahList==null)
						new GetKalkisGuzergahList().Run();
					else
					{
						if(kalkisGuzergahList.size()>0)
						showGuzergahDialog(kalkisGuzergahList,"Gidiş Noktası Seçiniz",btnFromWhere,VoyagePoint.Gidis); 
						else
						UITools.showAlertDialog(SeferAraActivity.this,"Sefer Ara", Constants.SeferAra.NoStartVoyageFound);
					}
				}
			});
			
			//To Where Button
			btnToWhere.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Destinations are fetched with the id of the chosen departure, so without one
					// the request is refused here.
					if(selectedGoToIndex==-1)
					{
						Toast.makeText(SeferAraActivity.this,Constants.SeferAra.SelectStartPositionError, Toast.LENGTH_LONG).show();
						return ;
					}
					
					if(varisGuzergahList==null)
						new GetVarisGuzergahList().Run();
					else
					{
						if(varisGuzergahList.size()>0)
						showGuzergahDialog(varisGuzergahList,"Dönüş Noktası Seçiniz",btnToWhere,VoyagePoint.Donus); 
						else
						UITools.showAlertDialog(SeferAraActivity.this,"Sefer Ara", Constants.SeferAra.NoReturnVoyageFound);
					}
				}
			});

			//Request
	        btnRequest.setOnClickListener(new View.OnClickListener() 
	        {
				@Override
				public void onClick(View v) 
				{
					// Flags and previous results are reset on every tap so values from an earlier
					// search never carry over.
					isFirstTimeSelected=false;
					isLastTimeSelected=false;
					
					gidisSeferList=null;
					donusSeferList=null;
					
					try
					{
						// Parsing only checks that the button holds a real date; on success the
						// raw button text, not a reformatted date, is stored.
						SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
						df.parse(btnFirstDate.getText().toString());
						goTotDateStr = btnFirstDate.getText().toString();
						isFirstTimeSelected=true;
					}
					catch(Exception ex)
					{
						goTotDateStr = null;
						isFirstTimeSelected=false;
					}
					
					try
					{
						SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
						df.parse(btnLastDate.getText().toString());
						returnFromDateStr = btnLastDate.getText().toString();
						isLastTimeSelected=true;
					}
					catch(Exception ex)
					{
						returnFromDateStr = null;
						isLastTimeSelected=false;
					}
					
					// Checks run in order: departure date, departure point, destination, at least
					// one paying adult, then free children not exceeding adults; only the first
					// failure is reported.
					if(!isFirstTimeSelected)
					UITools.showAlertDialog(SeferAraActivity.this,"Sefer Ara", Constants.SeferAra.SelectStartDateError);
					else if(selectedGoToIndex==-1)
					UITools.showAlertDialog(SeferAraActivity.this,"Sefer Ara", Constants.SeferAra.SelectStartPositionError);
					else if(selectedReturnFromIndex==-1)
					{
						
						// The message for a missing destination differs depending on whether a
						// return date was set.
						if(isLastTimeSelected)
						UITools.showAlertDialog(SeferAraActivity.this,"Sefer Ara", Constants.SeferAra.SelectReturnPositionError);
						else
							UITools.showAlertDialog(SeferAraActivity.this,"Sefer Ara", Constants.SeferAra.SelectEndPositionError);
					}
					else if(countFullFarePassenger + countDiscountedPassenger == 0)
					{
						UITools.showAlertDialog(SeferAraActivity.this,"Sefer Ara", Constants.SeferAra.InvalidAdultCountError);
					}
					else if((countFullFarePassenger + countDiscountedPassenger) < countFreePassenger)
				    {
						AlertDialog.Builder alertDlg = new AlertDialog.Builder(SeferAraActivity.this);
						alertDlg.create();
						alertDlg.setTitle("Sefer Ara");
						alertDlg.setIcon(R.drawable.ic_alert);
						alertDlg.setMessage(Constants.SeferAra.ChildrenOverCountMessage);
						alertDlg.setNegativeButton("Kapat",new DialogInterface.OnClickListener() 
						 {
								@Override
								public void onClick(DialogInterface dialog, int which) 
							    {
							 	   
									// The excess children are searched as discounted passengers,
									// for example 1 full, 0 discounted and 3 free give a remainder
									// of 2. Only the assignment is guarded; the search runs
									// whenever the dialog is closed.
									if((countFullFarePassenger + countDiscountedPassenger) < countFreePassenger)
									   countRemainder = countFreePassenger-(countFullFarePassenger + countDiscountedPassenger);
									   new GetSeferList().Run(); 
								}
							});
						
						alertDlg.show();
				    }		 
					else 
					{
						// No free children beyond the adults: no remainder left from an earlier search
						countRemainder = 0;
						new GetSeferList().Run();
					}
				}
			});
		}
	}
	
    //task to get Kalkis Guzergah List
	@SuppressLint("NewApi")
	private class GetKalkisGuzergahList
	{
		/**
		 * process is kept so the progress dialog's cancel listener can cancel the running task.
		 */
		AsyncTask<String, Void, Boolean> process; 
	    ProgressDialog prgDialog;
	    
	    public void Run(){
	    	
	        // On API 11 and up the task runs on the thread pool executor; older devices use
	        // execute.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	            process = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	        else
	            process = new requestTask().execute("");
	    }
		
	    
	    private class requestTask extends AsyncTask<String, Void, Boolean> 
		{
	    	public requestTask() 
	    	{
	    	}
	    	
	    	@Override
			protected void onPreExecute()
			{
	    		prgDialog = new ProgressDialog(SeferAraActivity.this);
	    		prgDialog.setMessage(Constants.LoadingMessage);
	    		// Back cancels the dialog but touches outside it do not; cancelling also calls
	    		// cancel(true) on the task, so AsyncTask skips onPostExecute for it.
	    		prgDialog.setCancelable(true);
	    		prgDialog.setCanceledOnTouchOutside(false);
		
				prgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
				{
					@Override
					public void onCancel (DialogInterface dialog)
					{
						prgDialog.dismiss();
						process.cancel(true);
					}
				});
				
	    		prgDialog.show();
	    	}
	    	
			@Override
			 protected Boolean doInBackground(String... params) 
			 {  	  	
		             boolean isSuccess = false;

					try
					{
						Services service = new Services();
						// The static cache is written from the background thread. A null result or
						// any exception counts as failure, and a null result also leaves the cache
						// null so the next tap fetches again.
						kalkisGuzergahList = service.new SeferAra().getKalkisGuzergah();
					    isSuccess = (kalkisGuzergahList!=null);

					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					
				return isSuccess;
			 }
			
			@Override
		    protected void onPostExecute(Boolean result)
			{
				if (prgDialog.isShowing()) 
					prgDialog.dismiss();
				
				if(result)
				{
					if(kalkisGuzergahList.size()>0)
						showGuzergahDialog(kalkisGuzergahList,"Gidiş Noktası Seçiniz",(Button)findViewById(R.id.btnFromWhere),VoyagePoint.Gidis);
					else
					UITools.showAlertDialog(SeferAraActivity.this,"Sefer Ara", Constants.SeferAra.NoStartVoyageFound);
				}
				else
				{
					// Failures are reported from the static Services.ServiceError: null gives the
					// general message, and CantConnect, InvalidXML and ParseError each map to
					// their own message. Any other value shows nothing.
					if(Services.ServiceError==null)
						Toast.makeText(SeferAraActivity.this,Constants.GeneralErrorMessage, Toast.LENGTH_LONG).show();
					else if(Services.ServiceError==Services.Errors.CantConnect)
					{
						Toast.makeText(SeferAraActivity.this,Constants.CantConnectMessage, Toast.LENGTH_LONG).show();
					}
					
					if(Services.ServiceError==Services.Errors.InvalidXML)
						Toast.makeText(SeferAraActivity.this,Constants.ServerErrorMessage, Toast.LENGTH_LONG).show();
					
					if(Services.ServiceError==Services.Errors.ParseError)
						Toast.makeText(SeferAraActivity.this,Constants.ParseErrorMessage, Toast.LENGTH_LONG).show();
				}
		    }
		 }
	}
	
	
    //task to varis guzergah list with selected kalkis guzergah
    @SuppressLint("NewApi")
	private class GetVarisGuzergahList
	{
		AsyncTask<String, Void, Boolean> process; 
	    ProgressDialog prgDialog;
	    
	    public void Run(){
	    	
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	            process = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	        else
	            process = new requestTask().execute("");
	    }
		
	    
	    private class requestTask extends AsyncTask<String, Void, Boolean> 
		{
	    	public requestTask() 
	    	{
	    	}
	    	
	    	@Override
			protected void onPreExecute()
			{
	    		prgDialog = new ProgressDialog(SeferAraActivity.this);
	    		prgDialog.setMessage(Constants.LoadingMessage);
	    		prgDialog.setCancelable(true);
	    		prgDialog.setCanceledOnTouchOutside(false);
		
				prgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
				{
					@Override
					public void onCancel (DialogInterface dialog)
					{
						prgDialog.dismiss();
						process.cancel(true);
					}
				});
				
	    		prgDialog.show();
	    	}
	    	
			@Override
			 protected Boolean doInBackground(String... params) 
			 {  	  	
		             boolean isSuccess = false;

					try
					{
						
						Services service = new Services();
						// Relies on selectedGoToPoint being set, which the destination button
						// checks before starting this task.
						varisGuzergahList = service.new SeferAra().getVarisGuzergah(selectedGoToPoint.getId());
						isSuccess = (varisGuzergahList!=null);

					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					
				return isSuccess;
			 }
			
			@Override
		    protected void onPostExecute(Boolean result)
			{
				if (prgDialog.isShowing()) 
					prgDialog.dismiss();
				
				// On success an empty destination list gives an alert, otherwise the destination
				// dialog opens bound to the destination button.
				if(result)
				{
					if(varisGuzergahList.size()>0)
						showGuzergahDialog(varisGuzergahList,"Dönüş Noktası Seçiniz",(Button)findViewById(R.id.btnToWhere),VoyagePoint.Donus); 
					else
					UITools.showAlertDialog(SeferAraActivity.this,"Sefer Ara", Constants.SeferAra.NoReturnVoyageFound);
				}
				else
				{
					if(Services.ServiceError==null)
						Toast.makeText(SeferAraActivity.this,Constants.GeneralErrorMessage, Toast.LENGTH_LONG).show();
					else if(Services.ServiceError==Services.Errors.CantConnect)
					{
						Toast.makeText(SeferAraActivity.this,Constants.CantConnectMessage, Toast.LENGTH_LONG).show();
					}
					
					if(Services.ServiceError==Services.Errors.InvalidXML)
						Toast.makeText(SeferAraActivity.this,Constants.ServerErrorMessage, Toast.LENGTH_LONG).show();
					
					if(Services.ServiceError==Services.Errors.ParseError)
						Toast.makeText(SeferAraActivity.this,Constants.ParseErrorMessage, Toast.LENGTH_LONG).show();
				}
		    }
		 }
	}
   
    //task to get Sefer List from server (Gidis,Donus) return trip
    @SuppressLint("NewApi")
	private class GetSeferList
	{
		AsyncTask<String, Void, Boolean> process; 
	    ProgressDialog prgDialog;
	    
	    public void Run(){
	    	
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	            process = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	        else
	            process = new requestTask().execute("");
	    }
		
	    
	    private class requestTask extends AsyncTask<String, Void, Boolean> 
		{
	    	public requestTask() 
	    	{
	    	}
	    	
	    	@Override
			protected void onPreExecute()
			{
	    		prgDialog = new ProgressDialog(SeferAraActivity.this);
	    		prgDialog.setMessage(Constants.LoadingMessage);
	    		prgDialog.setCancelable(true);
	    		prgDialog.setCanceledOnTouchOutside(false);
		
				prgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
				{
					@Override
					public void onCancel (DialogInterface dialog)
					{
						prgDialog.dismiss();
						process.cancel(true);
					}
				});
				
	    		prgDialog.show();
	    	}
	    	
			@Override
			 protected Boolean doInBackground(String... params) 
			 {  	  	
		             boolean isSuccess = false;

					try
					{
						Services srv = new Services();
						
						// The outbound date is read straight from the button text. The counts move
						// the remainder from free to discounted, for example 1 full, 0 discounted
						// and 3 free with a remainder of 2 are searched as 1, 2 and 1.
						gidisSeferList = srv.new SeferAra().searchSefer(selectedGoToPoint.getId(), selectedReturnFromPoint.getId(), ((Button)findViewById(R.id.btnFirstDate)).getText().toString(), 
								countFullFarePassenger, (countDiscountedPassenger+countRemainder), (countFreePassenger-countRemainder));
						
						if(gidisSeferList==null)
							isSuccess=false;
						
					    else if(!isLastTimeSelected) //if it is not return trip
					    	isSuccess=true;
					    else
					    {
							// The return search swaps the two points, uses the return date text
							// and applies the same adjusted counts; success then depends on this
							// result being non-null.
							donusSeferList = new Services().new SeferAra().searchSefer(selectedReturnFromPoint.getId(), selectedGoToPoint.getId(), ((Button)findViewById(R.id.btnLastDate)).getText().toString(), 
									countFullFarePassenger, (countDiscountedPassenger+countRemainder), (countFreePassenger-countRemainder));
							isSuccess = (donusSeferList!=null);
					    }

					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					
				return isSuccess;
			 }
			
			@Override
		    protected void onPostExecute(Boolean result)
			{
				if (prgDialog.isShowing()) 
					prgDialog.dismiss();
				
				if(result)
				   {
						// Empty outbound results are reported first and empty return results next;
						// only when the needed lists are all non-empty does the next screen open
						// with the static lists filled.
						if(gidisSeferList.size()<1)
						{
							Toast.makeText(SeferAraActivity.this,"Aramanıza uygun gidiş seferi bulunamamıştır.", Toast.LENGTH_LONG).show();
						}
                        else if(isLastTimeSelected && donusSeferList.size()<1)
                        	Toast.makeText(SeferAraActivity.this,"Aramanıza uygun dönüş seferi bulunamamıştır.", Toast.LENGTH_LONG).show();
                        else
				        startActivity(new Intent(SeferAraActivity.this, SeferSecActivity.class));
				   }
				else
				{
					if(Services.ServiceError==null)
						Toast.makeText(SeferAraActivity.this,Constants.GeneralErrorMessage, Toast.LENGTH_LONG).show();
					else if(Services.ServiceError==Services.Errors.CantConnect)
					{
						Toast.makeText(SeferAraActivity.this,Constants.CantConnectMessage, Toast.LENGTH_LONG).show();
					}
					
					if(Services.ServiceError==Services.Errors.InvalidXML)
						Toast.makeText(SeferAraActivity.this,Constants.ServerErrorMessage, Toast.LENGTH_LONG).show();
					
					if(Services.ServiceError==Services.Errors.ParseError)
						Toast.makeText(SeferAraActivity.this,Constants.ParseErrorMessage, Toast.LENGTH_LONG).show();
				}
		    }
		 }
	}
    
    
}
