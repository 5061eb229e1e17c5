/*
 * Static helpers for the passenger and search screens that open date pickers and list dialogs and
 * write the user's choice into a Button's text, and often its tag, for later reading. When a list
 * dialog's data is not loaded yet, the show method hands off to a nested loader that runs an
 * AsyncTask behind a cancellable progress dialog and then calls the same show method again with
 * the loaded data. Categories are cached in the shared MainActivity.CategoryList, so later calls
 * skip loading, while saved passengers are passed back in and not kept here. Load failures are
 * reported by toasts, for service calls chosen from the static Services.ServiceError.
 */
package com.torlavan.budo.tools;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.torlavan.budo.CustomDatePicker;
import com.torlavan.budo.MainActivity;
import com.torlavan.budo.R;
import com.torlavan.budo.cache.DbDataSource;
import com.torlavan.budo.enumtype.Gender;
import com.torlavan.budo.enumtype.NationalityType;
import com.torlavan.budo.enumtype.PassengerType;
import com.torlavan.budo.model.Kategori;
import com.torlavan.budo.model.KayitliYolcu;
import com.torlavan.budo.service.Services;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class UITools{
	static int maxDay;
	static int maxMonth;
	static int maxYear;
	
	/**
	 * Opens a date picker on today and validates the picked day in its listener; a rejected day
	 * leaves the button's text unchanged. Pass null for either limit to skip it; limits must be in
	 * dd.MM.yyyy form.
	 */
	public static void showDateDialog(final Context context, final Button button, final String lowerDateLimit, final String higherDateLimit, final String invalidLowerDateMsg, final ImageButton cancelButton){
		// Date.getYear counts from 1900 and getMonth is zero-based like the picker's month, so the
		// getYear()+1900 and getMonth() arguments open the picker on today.
		Date today = new Date();
		DatePickerDialog dateDlg = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
							
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear,
									int dayOfMonth) {
								
								// Time.set takes day, month, year with a zero-based month, the
								// same order of meaning the picker reports, and toMillis gives the
								// chosen day's local midnight.
								Time chosenDate = new Time();
								chosenDate.set(dayOfMonth, monthOfYear, year);
								long dateLong = chosenDate.toMillis(true);
								String dateString = DateFormat.format("dd.MM.yyyy", dateLong).toString();
								// Only one limit is checked per pick: the upper limit is consulted
								// just when lowerDateLimit is null, so a caller passing both gets
								// only the lower check.
								if(lowerDateLimit != null){
									SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
									try {
										long lowerTicksLimit = dateFormat.parse(lowerDateLimit).getTime();
										// Formatting both instants as yyyyMMdd and parsing to int
										// compares whole calendar days with the time of day
										// dropped, because year, then month, then day digits lead;
										// a later month always yields a larger number.
										if(Integer.parseInt(DateFormat.format("yyyyMMdd", dateLong).toString()) < Integer.parseInt(DateFormat.format("yyyyMMdd", lowerTicksLimit).toString())){
											showAlertDialog(context, null, invalidLowerDateMsg);
											return;
										}
									} catch (ParseException e) {
										// An unparsable limit is only logged; the pick then falls
										// through to the today check as if no limit were given.
										e.printStackTrace();
									}
								}
								else if(higherDateLimit != null){
									SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
									try {
										long higherTicksLimit = dateFormat.parse(higherDateLimit).getTime();
										if(Integer.parseInt(DateFormat.format("yyyyMMdd", dateLong).toString()) > Integer.parseInt(DateFormat.format("yyyyMMdd", higherTicksLimit).toString())){
											// This branch shows a fixed message and ignores
											// invalidLowerDateMsg.
											showAlertDialog(context, null, "Gidiş tarihi dönüş tarihinden sonra olamaz.");
											return;
										}
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
								// Any day before today is refused with a toast; today itself
								// passes because the comparison is strictly less than.
								if(Integer.parseInt(DateFormat.format("yyyyMMdd", dateLong).toString())
								   <
								   Integer.parseInt(DateFormat.format("yyyyMMdd", new Date().getTime()).toString())){
									Toast.makeText(context, Constants.SeferAra.InvalidDateError, Toast.LENGTH_LONG).show();
								}else{
									// cancelButton is optional and is made visible only after a
									// valid date has been written to the button.
									button.setText(dateString);
									if(cancelButton != null)
										cancelButton.setVisibility(View.VISIBLE);
								}
							}
						}, today.getYear()+1900, today.getMonth(), today.getDate());
		dateDlg.show();
	}
	
	/**
	 * Birthdate picker bounded to the last roughly hundred years up to now. On a valid pick the
	 * button gets the dd.MM.yyyy text and, as its tag, the date's millis boxed as a Long, so
	 * readers of the tag must cast to Long.
	 */
	public static void showBirthdateDialog(final Context context, final Button button){
		
		CustomDatePicker dateDlg = new CustomDatePicker(context,
						new DatePickerDialog.OnDateSetListener() {
							
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear,
									int dayOfMonth) {
								
								Time chosenDate = new Time();
								chosenDate.set(dayOfMonth, monthOfYear, year);
								long dateLong = chosenDate.toMillis(true);
								String dateString = DateFormat.format("dd.MM.yyyy", dateLong).toString();
								
								// The same future-day check as setMaxDate below, done again on the
								// picked value in the listener.
								if(Integer.parseInt(DateFormat.format("yyyyMMdd", dateLong).toString())
								   >
								   Integer.parseInt(DateFormat.format("yyyyMMdd", new Date().getTime()).toString())){
									Toast.makeText(context, Constants.SeferAra.InvalidDateError, Toast.LENGTH_LONG).show();
								}else{
									button.setText(dateString);
									button.setTag(dateLong);
								}
							}
						},
						1980, Calendar.JANUARY, 1);
		long maxDate = System.currentTimeMillis();
		dateDlg.setMaxDate(maxDate);
		// roughly 100 years back
		long minDate = System.currentTimeMillis()-3155692597470l;
		dateDlg.setMinDate(minDate);
		dateDlg.setTitle("Doğum Tarihi Seçiniz");
		dateDlg.setCanceledOnTouchOutside(true);
		dateDlg.show();
	}
	
	/**
	 * Birthdate picker that also rejects child birthdates older than the child limit when
	 * passengerCategory is either child type; other types get only the future-day check. Unlike
	 * the two-argument overload it sets no minimum date.
	 */
	public static void showBirthdateDialog(final Context context, final Button button, final PassengerType passengerCategory){
		CustomDatePicker dateDlg = new CustomDatePicker(context,
						new DatePickerDialog.OnDateSetListener() {
							
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear,
									int dayOfMonth) {
								Time chosenDate = new Time();
								chosenDate.set(dayOfMonth, monthOfYear, year);
								long dateLong = chosenDate.toMillis(true);
								String dateString = DateFormat.format("dd.MM.yyyy", dateLong).toString();
								if(Integer.parseInt(DateFormat.format("yyyyMMdd", dateLong).toString())
								   >
								   Integer.parseInt(DateFormat.format("yyyyMMdd", new Date().getTime()).toString())){
									Toast.makeText(context, Constants.SeferAra.InvalidDateError, Toast.LENGTH_LONG).show();
								}
								else
									if((passengerCategory == PassengerType.UcretliCocuk || passengerCategory == PassengerType.UcretsizCocuk) && (Integer.parseInt(DateFormat.format("yyyyMMdd", new Date().getTime()).toString())
									   -
									   Integer.parseInt(DateFormat.format("yyyyMMdd", dateLong).toString()))>60000)
								{
									// yyyyMMdd values grow with the date, so today minus the
									// birthdate is exactly 60000 for a birthdate six years back on
									// the same month and day, which is accepted, and larger for
									// any earlier day, which lands here.
									Toast.makeText(context, Constants.SeferAra.InvalidChildrenBirthdateError, Toast.LENGTH_LONG).show();
								}
								else
								{
									button.setText(dateString);
									button.setTag(dateLong);
								}
							}
						},
						1980, Calendar.JANUARY, 1);
		long maxDate = System.currentTimeMillis();
		dateDlg.setMaxDate(maxDate);
		dateDlg.setTitle("Doğum Tarihi Seçiniz");
		dateDlg.setCanceledOnTouchOutside(true);
		dateDlg.show();
	}
	
	/**
	 * Shows a dismiss-only dialog; the icon is added only together with a non-null title, so a
	 * null title gives a bare message box.
	 */
	public static void showAlertDialog(Context context, String title, String message){
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
        alertDlg.create();
        if(title != null){
        	alertDlg.setTitle(title);
        	alertDlg.setIcon(R.drawable.ic_alert);
        }
        alertDlg.setMessage(message);
        // Negative buttons close the dialog on their own, so the empty listener only gives the
        // button its label.
        alertDlg.setNegativeButton("Kapat", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
        AlertDialog dialog = alertDlg.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
	}
	
	/**
	 * Shows the message for the service error of a failed load, or the general one.
	 */
	public static void showServiceErrorToast(Context context){
		// Services.ServiceError is a static the service code leaves set after a failure; null, or
		// any value other than these three, falls to the general message.
		if(Services.ServiceError == Services.Errors.CantConnect)
			Toast.makeText(context, Constants.CantConnectMessage, Toast.LENGTH_LONG).show();
		else if(Services.ServiceError == Services.Errors.InvalidXML)
			Toast.makeText(context, Constants.ServerErrorMessage, Toast.LENGTH_LONG).show();
		else if(Services.ServiceError == Services.Errors.ParseError)
			Toast.makeText(context, Constants.ParseErrorMessage, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(context, Constants.GeneralErrorMessage, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Lists the twelve months as two-digit strings and puts the picked one in the button's text;
	 * no tag is set, so callers read the text.
	 */
	public static void showSelectMonthDialog(Context context, final Button button){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.ic_list);
		builder.setTitle("Ay Seçiniz");
		final String[] monthList = new String[]{"01","02","03","04","05","06","07","08","09","10","11","12"};
		builder.setItems(monthList, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int position) {
				dialog.dismiss();
				button.setText(monthList[position]);
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Lists twenty years starting at the current year and writes the picked one into the button's
	 * text.
	 */
	public static void showSelectYearDialog(Context context, final Button button){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.ic_list);
		builder.setTitle("Yıl Seçiniz");
		final String[] yearList = new String[20];
		
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		// With current year Y the items run Y, Y+1 up to Y+19; past years cannot be chosen.
		for(int i=0;i<yearList.length;i++)
			yearList[i] = String.valueOf(currentYear+i);
		
		builder.setItems(yearList,
						 new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int position) {
								dialog.dismiss();
								button.setText(yearList[position]);
							}
						});
		
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Lets the user pick which adult passenger a child belongs to, labelling adults from 1 upward.
	 */
	public static void showSelectParentDialog(Context context, final Button button, int adultCount){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.ic_list);
		builder.setTitle("Ebeveyn Seçiniz");
		// adultCount 0 gives an empty list, and a negative count throws NegativeArraySizeException
		// here.
		final String[] parentsList = new String[adultCount];
		
		for(int i=0;i<parentsList.length;i++)
			parentsList[i] = i+1+". Yolcu";
		
		builder.setItems(parentsList,
						 new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int position) {
								dialog.dismiss();
								button.setText(parentsList[position]);
								// The tag is the zero-based index while the text shows index+1, so
								// a tag of 0 means the first passenger.
								button.setTag(position);
							}
						});
		
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Shows every saved passenger and copies the picked one into the form inside view. A null list
	 * means nothing is loaded yet, so the database loader runs and calls this again with a
	 * non-null list; an empty list only toasts.
	 */
	public static void showSavedPassengersList(final List<KayitliYolcu> savedList, final Context context, final Button button, final View view){
		if(savedList != null){
			if(savedList.size() == 0){
				Toast.makeText(context, "Kayıtlı yolcu bulunmamaktadır.", Toast.LENGTH_LONG).show();  
				return;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(R.drawable.ic_list);
			builder.setTitle("Yolcu Seçiniz");
			
			String list[] = new KayitliYolcu().ListToStringArray(savedList);
			
			builder.setItems(list, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int position) {
					KayitliYolcu item = savedList.get(position);
					dialog.dismiss();
					button.setText(new KayitliYolcu().ListToStringArray(savedList)[position]);
					// The tag is the picked position in savedList.
					button.setTag(position);
					((Button)view.findViewById(R.id.btnPassengerCategory)).setText(item.getCategoryName());
					((Button)view.findViewById(R.id.btnPassengerCategory)).setTag(item.getCategoryId());
					((EditText)view.findViewById(R.id.editPassengerName)).setText(item.getName());
					((EditText)view.findViewById(R.id.editPassengerSurname)).setText(item.getSurname());
					// Only one radio of each pair is ever checked here; a native passenger fills
					// the national number, and a male passenger leaves the gender radios as they
					// were.
					if(item.getNationality() == NationalityType.Yabanci)
						((RadioButton)view.findViewById(R.id.radioNationForeign)).setChecked(true);
					else
						((EditText)view.findViewById(R.id.editPassengerNationNo)).setText(item.getNationalityNo());
					if(item.getGender() == Gender.Female)
						((RadioButton)view.findViewById(R.id.radioGenderFemale)).setChecked(true);
					((Button)view.findViewById(R.id.btnPassengerBirthdate)).setText(item.getBirthdate());
				}
			});
			
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}else
		{
			// The loaded list is handed straight back to this method and not stored, so every call
			// with null reads the database again.
			new GetKayitliYolcuList(context, button, view).Run();
		}
	}
	
	/**
	 * Same as the untyped overload but only offers saved passengers whose reversed category code
	 * matches type, and fills nationality and gender only for adult types.
	 */
	public static void showSavedPassengersList(final List<KayitliYolcu> savedList, final Context context, final Button button, final View view, final PassengerType type){
		if(savedList != null){
			
			// Type maps to a code: Indirimli gives "2", either child type gives "3", and every
			// other type keeps the default "1".
			String reversedCategoryType = "1";
			if(type == PassengerType.Indirimli)
				reversedCategoryType = "2";
			if(type == PassengerType.UcretliCocuk || type == PassengerType.UcretsizCocuk)
				reversedCategoryType = "3";
			
			// Kept final so the click listener below indexes the same filtered list the dialog
			// shows.
			final List<KayitliYolcu> tempList = new Vector<KayitliYolcu>();
			for(KayitliYolcu item : savedList)
				if(item.getReversedCategoryType().equals(reversedCategoryType))
					tempList.add(item);
			
			if(tempList.size() == 0){
				Toast.makeText(context, "Kayıtlı yolcu bulunmamaktadır.", Toast.LENGTH_LONG).show();
				return;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(R.drawable.ic_list);
			builder.setTitle("Yolcu Seçiniz");
			
			builder.setItems(new KayitliYolcu().ListToStringArray(tempList), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int position) {
					KayitliYolcu item = tempList.get(position);
					dialog.dismiss();
					button.setText(new KayitliYolcu().ListToStringArray(tempList)[position]);
					// The tag is the position in the filtered tempList, not in savedList, so it
					// cannot be used to index the full list.
					button.setTag(position);
					((Button)view.findViewById(R.id.btnPassengerCategory)).setText(item.getCategoryName());
					((Button)view.findViewById(R.id.btnPassengerCategory)).setTag(item.getCategoryId());
					((EditText)view.findViewById(R.id.editPassengerName)).setText(item.getName());
					((EditText)view.findViewById(R.id.editPassengerSurname)).setText(item.getSurname());
					// For child types the nationality and gender controls are left untouched.
					if(type == PassengerType.Indirimli || type == PassengerType.Tam){
						if(item.getNationality() == NationalityType.Yabanci)
							((RadioButton)view.findViewById(R.id.radioNationForeign)).setChecked(true);
						else
							((EditText)view.findViewById(R.id.editPassengerNationNo)).setText(item.getNationalityNo());
						if(item.getGender() == Gender.Female)
							((RadioButton)view.findViewById(R.id.radioGenderFemale)).setChecked(true);
					}
					((Button)view.findViewById(R.id.btnPassengerBirthdate)).setText(item.getBirthdate());
				}
			});
			
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
		else
		{
			// The type is carried through the loader so the callback returns to this filtered
			// overload.
			new GetKayitliYolcuList(context, button, view, type).Run();
		}
	}
	
	/**
	 * Offers every cached category and stores the picked category's id in the button's tag.
	 */
	public static void showCategoryList(final Context context, final Button button){
		if(MainActivity.CategoryList != null){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(R.drawable.ic_list);
			builder.setTitle("Kategori Seçiniz");
			
			String list[] = new Kategori().ListToStringArray(MainActivity.CategoryList);
			
			builder.setItems(list, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int position) {
					dialog.dismiss();
					button.setText(new Kategori().ListToStringArray(MainActivity.CategoryList)[position]);
					button.setTag(MainActivity.CategoryList.get(position).getId());
				}
			});
			
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
		else
		{
			// The 1 tells the loader to reopen this full list once categories are cached.
			new GetKategoriList(context, button, 1).Run();
		}
	}
	
	/**
	 * Offers the discounted categories, taken from the cached list by name and by position.
	 */
	public static void showDiscountedCategoryList(final Context context, final Button button){
		
		if(MainActivity.CategoryList != null){
			final List<Kategori> tempList = new Vector<Kategori>();
			boolean isFreeCatsBegins = false;
			
			// Relies on the service's order: collecting stops for good at the item named "Ücretsiz
			// çocuk", so it and everything after it are left out, and before it "Tam" and "Çocuk"
			// are skipped.
			for(Kategori item : MainActivity.CategoryList)
			{
				if(item.getName().equals("Ücretsiz çocuk"))
					isFreeCatsBegins = true;
				if(!isFreeCatsBegins)
					if(!item.getName().equals("Tam") && !item.getName().equals("Çocuk"))
						tempList.add(item);
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(R.drawable.ic_list);
			builder.setTitle("Kategori Seçiniz");
			
			builder.setItems(new Kategori().ListToStringArray(tempList), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int position) {
					dialog.dismiss();
					button.setText(new Kategori().ListToStringArray(tempList)[position]);
					button.setTag(tempList.get(position).getId());
					// Clears any validation error the form may have put on the button once a valid
					// category is chosen.
					button.setError(null);
				}
			});
			
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
		else
		{
			// The 2 makes the loader reopen this discounted list after loading.
			new GetKategoriList(context, button, 2).Run();
		}
	}
	
	/**
	 * Offers the free categories: every cached category from the one named "Ücretsiz" to the end
	 * of the list.
	 */
	public static void showFreeCategoryList(final Context context, final Button button){
		if(MainActivity.CategoryList != null){
			final List<Kategori> tempList = new Vector<Kategori>();
			boolean isFreeCatsBegins = false;
			
			for(Kategori item : MainActivity.CategoryList)
			{
				// The marker item itself is included; if no item has that exact name the list
				// stays empty and the dialog shows no rows.
				if(item.getName().equals("Ücretsiz"))
					isFreeCatsBegins = true;
				if(isFreeCatsBegins)
					tempList.add(item);
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(R.drawable.ic_list);
			builder.setTitle("Kategori Seçiniz");
			
			builder.setItems(new Kategori().ListToStringArray(tempList), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int position) {
					dialog.dismiss();
					button.setText(new Kategori().ListToStringArray(tempList)[position]);
					button.setTag(tempList.get(position).getId());
				}
			});
			
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
		else
		{
			// The 3 makes the loader reopen this free list after loading.
			new GetKategoriList(context, button, 3).Run();
		}
	}
	
	/**
	 * Empties and re-enables the passenger form fields for the four handled types; any other type
	 * leaves the view untouched. Radio buttons are enabled but not unchecked.
	 */
	public static void clearAllPassengerView(PassengerType type, View view){
		if(type == PassengerType.Tam || type == PassengerType.Indirimli){
			((EditText)view.findViewById(R.id.editPassengerName)).setText("");
			((EditText)view.findViewById(R.id.editPassengerSurname)).setText("");
			((EditText)view.findViewById(R.id.editPassengerNationNo)).setText("");
			((Button)view.findViewById(R.id.btnPassengerBirthdate)).setText("");
			((EditText)view.findViewById(R.id.editPassengerName)).setEnabled(true);
			((EditText)view.findViewById(R.id.editPassengerSurname)).setEnabled(true);
			((EditText)view.findViewById(R.id.editPassengerNationNo)).setEnabled(true);
			((Button)view.findViewById(R.id.btnPassengerBirthdate)).setEnabled(true);
			((RadioButton)view.findViewById(R.id.radioGenderFemale)).setEnabled(true);
			((RadioButton)view.findViewById(R.id.radioGenderMale)).setEnabled(true);
			((RadioButton)view.findViewById(R.id.radioNationForeign)).setEnabled(true);
		}
		// Discounted passengers also get the category button reset to its prompt with a null tag,
		// so a read tag of null means no discount type is chosen.
		if(type == PassengerType.Indirimli){
			((Button)view.findViewById(R.id.btnPassengerCategory)).setText("İndirim Türü Seçiniz");
			((Button)view.findViewById(R.id.btnPassengerCategory)).setTag(null);
		}
		if(type == PassengerType.UcretsizCocuk){
			((EditText)view.findViewById(R.id.editPassengerName)).setText("");
			((EditText)view.findViewById(R.id.editPassengerSurname)).setText("");
			((Button)view.findViewById(R.id.btnPassengerBirthdate)).setText("");
			((EditText)view.findViewById(R.id.editPassengerNationNo)).setText("");
			((EditText)view.findViewById(R.id.editPassengerName)).setEnabled(true);
			((EditText)view.findViewById(R.id.editPassengerSurname)).setEnabled(true);
			((EditText)view.findViewById(R.id.editPassengerNationNo)).setEnabled(true);
			((Button)view.findViewById(R.id.btnPassengerBirthdate)).setEnabled(true);
			((RadioButton)view.findViewById(R.id.radioGenderFemale)).setEnabled(true);
			((RadioButton)view.findViewById(R.id.radioGenderMale)).setEnabled(true);
			((RadioButton)view.findViewById(R.id.radioNationForeign)).setEnabled(true);
		}
		if(type == PassengerType.UcretliCocuk){
			((EditText)view.findViewById(R.id.editPassengerName)).setText("");
			((EditText)view.findViewById(R.id.editPassengerSurname)).setText("");
			((EditText)view.findViewById(R.id.editPassengerNationNo)).setText("");
			((Button)view.findViewById(R.id.btnPassengerBirthdate)).setText("");
			((EditText)view.findViewById(R.id.editPassengerName)).setEnabled(true);
			((EditText)view.findViewById(R.id.editPassengerSurname)).setEnabled(true);
			((EditText)view.findViewById(R.id.editPassengerNationNo)).setEnabled(true);
			((Button)view.findViewById(R.id.btnPassengerBirthdate)).setEnabled(true);
			((RadioButton)view.findViewById(R.id.radioGenderFemale)).setEnabled(true);
			((RadioButton)view.findViewById(R.id.radioGenderMale)).setEnabled(true);
			((RadioButton)view.findViewById(R.id.radioNationForeign)).setEnabled(true);
		}
	}
	
	/**
	 * Loads saved passengers from the local database off the UI thread and hands them back to the
	 * matching showSavedPassengersList overload. Each instance serves one Run call.
	 */
	@SuppressLint("NewApi")
	static class GetKayitliYolcuList{
		 
		/**
		 * Created in onPreExecute and dismissed either by the user's cancel or by onPostExecute.
		 */
		ProgressDialog prgDialog;
		Context mContext;
		Button mButton;
		View mView;
		/**
		 * Filled by doInBackground and read in onPostExecute after the task finishes.
		 */
		List<KayitliYolcu> savedList;
		PassengerType mType;
		/**
		 * Held so the progress dialog's cancel listener can stop the running task.
		 */
		AsyncTask<String, Void, Boolean> process;
		
		private GetKayitliYolcuList(Context context, Button button, View view) {
			mButton = button;
			mContext = context;
			mView = view;
			// A null type selects the unfiltered overload when the results come back.
			mType = null;
		}
		
		private GetKayitliYolcuList(Context context, Button button, View view, PassengerType type) {
			mButton = button;
			mContext = context;
			mView = view;
			mType = type;
		}
		
		public void Run()
	    {
	        // From Honeycomb on, execute runs tasks one at a time on a shared serial executor, so
	        // the thread pool lets this load run beside other pending tasks.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
	        	process = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , "");
	        else
	        	process = new requestTask().execute("");
	    }
		
		class requestTask extends AsyncTask<String, Void, Boolean>{
			
			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the background work, so the dialog shows before any
				// database access starts.
				prgDialog = new ProgressDialog(mContext);
				prgDialog.setMessage(Constants.LoadingMessage);
				prgDialog.setCancelable(true);
				prgDialog.setCanceledOnTouchOutside(false);
				// Back cancels the task with interruption; a cancelled AsyncTask skips
				// onPostExecute, so nothing reopens. Touching outside does not cancel.
				prgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						prgDialog.dismiss();
						process.cancel(true);
					}
				});
		 		prgDialog.show();
			}

			@Override
			protected Boolean doInBackground(String... args) {
				try
				{
					// Opened for reading on the background thread so the query does not block the
					// UI.
					DbDataSource db = new DbDataSource(mContext, DbDataSource.DatabaseAction.Read);
					db.open();
					Cursor cursor = db.getKayitliKisiList();
					if(cursor != null){
				    	cursor.moveToFirst();
				    	savedList = new Vector<KayitliYolcu>();
				    	while(!cursor.isAfterLast()){
				    		// Columns 1 to 9 fill the leading constructor arguments and column 0
				    		// is passed last.
				    		KayitliYolcu item = new KayitliYolcu(cursor.getString(1),
				    											 cursor.getString(2),
				    											 cursor.getString(3),
				    											 cursor.getString(4),
				    											 cursor.getString(5),
				    											 cursor.getString(6),
				    											 cursor.getString(7),
				    											 cursor.getString(8),
				    											 cursor.getString(9),
				    											 cursor.getString(0));
				    		savedList.add(item);
				    		cursor.moveToNext();
				    	}
				    	cursor.close();
					}else
						return false;
			    	db.close();
					return true;
				} catch (Exception e)
				{
					e.printStackTrace();
					// Any exception, for example from opening the database, becomes false and the
					// database error toast.
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The user may have cancelled the dialog already, so it is dismissed only if still
				// showing.
				if(prgDialog.isShowing())
					prgDialog.dismiss();
				
				if(result){
					if(mType == null)
						UITools.showSavedPassengersList(savedList, mContext, mButton, mView);
				    else
				    	UITools.showSavedPassengersList(savedList, mContext, mButton, mView, mType);
				}else
					Toast.makeText(mContext, Constants.DatabaseErrorMessage, Toast.LENGTH_LONG).show();
			}
			
		}
	}
	
	/**
	 * Fetches categories from the service, caches them in MainActivity.CategoryList, and reopens
	 * the dialog chosen by mListType: 1 for all, 2 for discounted, 3 for free.
	 */
	@SuppressLint("NewApi")
	static class GetKategoriList{
		 
		ProgressDialog prgDialog;
		Context mContext;
		Button mButton;
		int mListType;
		List<Kategori> categoryList;
		AsyncTask<String, Void, Boolean> process;
		
		private GetKategoriList(Context context, Button button, int listType) {
			mContext = context;
			mButton = button;
			mListType = listType;
		}
		
		public void Run()
	    {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
	        	process = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , "");
	        else
	        	process = new requestTask().execute("");
	    }
		
		class requestTask extends AsyncTask<String, Void, Boolean>{
			
			@Override
			protected void onPreExecute() {
				prgDialog = new ProgressDialog(mContext);
				prgDialog.setMessage(Constants.LoadingMessage);
				prgDialog.setCancelable(true);
				prgDialog.setCanceledOnTouchOutside(false);
				prgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						prgDialog.dismiss();
						process.cancel(true);
					}
				});
		 		prgDialog.show();
			}

			@Override
			protected Boolean doInBackground(String... args) {
				try
				{
					// The network request runs here on the background thread; a null list counts
					// as failure.
					categoryList = new Services().getCategoryList(mContext);
					return (categoryList != null) ? true:false;
				} catch (Exception e)
				{
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if(prgDialog.isShowing())
					prgDialog.dismiss();
				
				if(result){
					// Caching before reopening makes the show method below take its non-null
					// branch instead of loading again.
					MainActivity.CategoryList = categoryList;
					if(mListType == 1)
						showCategoryList(mContext, mButton);
					if(mListType == 2)
						showDiscountedCategoryList(mContext, mButton);
					if(mListType == 3)
						showFreeCategoryList(mContext, mButton);
				}else
				{
					// With no recorded service error the general message is shown; otherwise one
					// of three specific toasts, and a value other than these three shows none.
					if(Services.ServiceError == null)
						Toast.makeText(mContext, Constants.GeneralErrorMessage, Toast.LENGTH_LONG).show();
					else
					{
						if(Services.ServiceError == Services.Errors.CantConnect)
							Toast.makeText(mContext, Constants.CantConnectMessage, Toast.LENGTH_LONG).show();
						if(Services.ServiceError == Services.Errors.InvalidXML)
							Toast.makeText(mContext, Constants.ServerErrorMessage, Toast.LENGTH_LONG).show();
						if(Services.ServiceError == Services.Errors.ParseError)
							Toast.makeText(mContext, Constants.ParseErrorMessage, Toast.LENGTH_LONG).show();
					}
				}
			}
			
		}
	}
	
}
