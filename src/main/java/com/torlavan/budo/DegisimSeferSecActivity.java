/*
 * Lets the user pick one voyage time from the list DegisimSeferAraActivity fetched, keeps the
 * chosen voyage id and its amount in static fields, and moves on to DegisimOdemeBilgileriActivity
 * once a time is chosen. The points, date and voyage list are read from DegisimSeferAraActivity's
 * static fields during setup, so that search must have succeeded first. Setup zeroes totalAmount
 * and gidisSeferId, matching selectedTimeGoToIndex starting at -1 in each new instance.
 */
package com.torlavan.budo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlavan.budo.enumtype.VoyagePoint;
import com.torlavan.budo.enumtype.VoyageType;
import com.torlavan.budo.model.Sefer;
import com.torlavan.budo.tools.Constants;
import com.torlavan.budo.tools.UITools;

import java.util.List;

public class DegisimSeferSecActivity extends SherlockActivity {

	/**
	 * Public static fields; within this file only totalAmount and gidisSeferId are written.
	 */
	public static VoyageType currentSeferType = VoyageType.TekYon;
	public static double totalAmount = 0.0d; //total Amount
	public static double totalTicketPrices =0.0;
	public static double totalHizmetPrices = 0.0;
	public static double totalIadePrices = 0.0;
	public static double totalDegisimPrices = 0.0;
	public static String gidisSeferId = null; //Go voyage id
	
	/**
	 * Index of the chosen voyage in the shown list; -1 until a pick, which the request button
	 * checks.
	 */
	private int selectedTimeGoToIndex = -1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.degisimsefersec_activity);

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
	 * Only the Gidis value adds items and listeners; any other point gives a dialog with just the
	 * icon and title.
	 */
	public void showSeferDialog(final List<Sefer> list, String title,
			final Button button, VoyagePoint point) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_list);
		builder.setTitle(title);

		if (point == VoyagePoint.Gidis) {
						
			// A non-zero total means a voyage was already chosen, so its amount (tutar + 2) is
			// subtracted before a new pick. For example, with tutar 40, a total of 42 drops back
			// to 0. A pick then overwrites the total, and closing the dialog without a pick puts
			// it back.
			final double oncekiTutar = totalAmount;
			if(totalAmount != 0.0)
			{
				// totalAmount turns non-zero only through a pick, which also sets
				// selectedTimeGoToIndex, so the index used here is not -1.
				totalAmount -= list.get(selectedTimeGoToIndex).getTutar() + 2;
			}

			builder.setSingleChoiceItems(new Sefer().ListToStringArray(list),
					selectedTimeGoToIndex, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							button.setText(new Sefer().ListToStringArray(list)[which]);
							selectedTimeGoToIndex = which;
							gidisSeferId = list.get(which).getId();
							totalAmount = list.get(which)
									.getTutar() + 2;
						}
					});
			// Cancelling covers back or a tap outside; a pick calls dismiss instead, which does
			// not fire this listener.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					totalAmount = oncekiTutar;
				}
			});
		}


		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	private class PrepareActivity {
		private PrepareActivity() {
			// Adding action bar back button etc.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setTitle("Sefer Seç");
			
			// Changing action bar background
			Drawable background = getResources().getDrawable(R.drawable.top_bar);
			getSupportActionBar().setBackgroundDrawable(background);
			// Reset on every creation so the subtraction in showSeferDialog starts from an empty
			// total, matching the fresh -1 index.
			totalAmount = 0;
			gidisSeferId = null;
			
			TextView txtGidisTitle = (TextView) findViewById(R.id.gidisTitle);
			// Each space becomes a line break, so a two-word name shows on two lines.
			txtGidisTitle.setText(DegisimSeferAraActivity.selectedGoToPoint.getName().replaceAll(" ", "\n"));
			
			TextView txtDonusTitle = (TextView) findViewById(R.id.donusTitle);
			txtDonusTitle.setText(DegisimSeferAraActivity.selectedReturnFromPoint.getName().replaceAll(" ", "\n"));
			
			Button btnGidisTime = (Button) findViewById(R.id.btnGidisTime);
			btnGidisTime.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showSeferDialog(DegisimSeferAraActivity.gidisSeferList, "Sefer Saati Seçiniz", (Button) v, VoyagePoint.Gidis);
				}
			});
			
			TextView txtGidisDate = (TextView) findViewById(R.id.gidisDate);
			txtGidisDate.setText("Gidiş Tarihi\n" + DegisimSeferAraActivity.goTotDateStr);
			
			
			Button btnRequest = (Button) findViewById(R.id.btnRequest);
			btnRequest.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Proceeding requires a chosen time; otherwise an alert is shown and the
					// screen stays.
					if(selectedTimeGoToIndex == -1)
					{
						UITools.showAlertDialog(DegisimSeferSecActivity.this, "Sefer Seç", Constants.SeferAra.SelectStartVoyageError);
					}
					else
					{
						startActivity(new Intent(DegisimSeferSecActivity.this, DegisimOdemeBilgileriActivity.class));
					}
				}
			});
		}
	}
}
