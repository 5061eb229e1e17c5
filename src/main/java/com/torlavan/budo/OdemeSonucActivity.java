/*
 * Shows the outcome of a payment as a vertical stack of ticket cards, reading the tickets from a
 * static list on the screen that launched it. The "Activity" extra decides which static list is
 * read and whether refund amounts appear. Tickets are grouped under a PNR heading each time the
 * PNR changes from the previous ticket. Back and Up both return to MainActivity with CLEAR_TOP
 * instead of stepping back through the payment screens.
 */
package com.torlavan.budo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlavan.budo.model.SatisBilet;

import java.util.List;
import java.util.Vector;

public class OdemeSonucActivity extends SherlockActivity {
	private String activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.odemesonuc_activity);
		try {
			// Any failure reading the extra, such as there being no extras at all, falls back to
			// "unknown", which takes the non-exchange path below.
			activity = getIntent().getExtras().getString("Activity");
		} catch (Exception ex) {
			activity = "unknown";
		}

		// The constructor performs the whole setup; the instance is not kept.
		new PrepareActivity();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
			// If MainActivity is already in the task, CLEAR_TOP removes the activities above it
			// rather than stacking a new copy on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	private class PrepareActivity {
		/**
		 * Every inflated view in display order, headings and ticket cards alike.
		 */
		List<View> ticketsListViews;
		List<SatisBilet> paymentFinalResult;

		private PrepareActivity() {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setTitle("Bilet Bilgileri");
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));

			// The comparison ignores case. Any other value, including "unknown", reads
			// OdemeBilgileriActivity.lastPnrs.
			if (activity.equalsIgnoreCase("DegisimOdemeSonucActivity")) {
				paymentFinalResult = DegisimOdemeBilgileriActivity.paymentFinalResult;
			} else {
				paymentFinalResult = OdemeBilgileriActivity.lastPnrs;
			}

			// Starts empty so the first ticket with a non-empty PNR gets a heading. For example,
			// PNRs A, A, B give heading A, two cards, heading B, one card. A, B, A would produce a
			// second A heading.
			String tempPnrCode = "";
			for (int i = 0; i < paymentFinalResult.size(); i++) {
				if (!tempPnrCode.equals(paymentFinalResult.get(i).getPnr())) {
					layoutTitleInflator("PNR Kodunuz: " + paymentFinalResult.get(i).getPnr());
					tempPnrCode = paymentFinalResult.get(i).getPnr();
				}
				layoutInflator(i, paymentFinalResult.get(i));
			}
		}

		private void layoutTitleInflator(String title) {

			if (ticketsListViews == null)
				ticketsListViews = new Vector<View>();

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent and then added explicitly, so the views stack in the order
			// of the calls.
			View v = inflater.inflate(R.layout.odemesonuc_title_item, null, false);

			((TextView) v.findViewById(R.id.txtPnrNo)).setText(title);

			((LinearLayout) findViewById(R.id.layoutInflate)).addView(v);

			ticketsListViews.add(v);
		}

		private void layoutInflator(int index, final SatisBilet item) {

			if (ticketsListViews == null)
				ticketsListViews = new Vector<View>();

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.odemesonuc_item, null, false);

			((TextView) v.findViewById(R.id.txtName)).setText(item.getName());
			((TextView) v.findViewById(R.id.txtNationNo)).setText(item.getNationalityNo());
			((TextView) v.findViewById(R.id.txtCategory)).setText(item.getCategory());
			((TextView) v.findViewById(R.id.txtNationality)).setText(item.getNationality());
			((TextView) v.findViewById(R.id.txtBirthdate)).setText(item.getBirthDate());
			((TextView) v.findViewById(R.id.txtSaloon)).setText(item.getSaloon());
			((TextView) v.findViewById(R.id.txtSeat)).setText(item.getSeatNo());
			((TextView) v.findViewById(R.id.txtTotalAmount)).setText(item.getTotalAmount() + " TL");

			((LinearLayout) findViewById(R.id.layoutInflate)).addView(v);

			ticketsListViews.add(v);

			// Only exchange results fill in and reveal the refund label and amount. Other results
			// leave those views as the layout defines them.
			if (activity.equalsIgnoreCase("DegisimOdemeSonucActivity")) {
				((TextView) v.findViewById(R.id.txtIadeAmount)).setText(item.getIade() + " TL");

				v.findViewById(R.id.TextView066).setVisibility(View.VISIBLE);
				v.findViewById(R.id.txtIadeAmount).setVisibility(View.VISIBLE);
			}

		}
	}
}
