/*
 * Builds the rows of a user's ticket list. The inner BaseAdapter must be created through an outer
 * instance (outer.new SetupListSimpleAdapter), and its constructor fills the outer inflater and
 * activity fields. Each row shows the ticket's text fields and a formatted total. A change button
 * is shown only when the voyage starts more than two hours from now. Tapping the button stores the
 * ticket in KullaniciBiletleriActivity.selectedUserTicket and then starts DegisimSeferAraActivity.
 */
package com.torlavan.budo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.torlavan.budo.DegisimSeferAraActivity;
import com.torlavan.budo.KullaniciBiletleriActivity;
import com.torlavan.budo.R;
import com.torlavan.budo.model.KullaniciBilet;

import java.util.Date;
import java.util.List;

public class KullaniciBiletListAdapter {

	/**
	 * Set by the inner adapter's constructor, so a second adapter built from the same outer
	 * instance replaces the inflater and activity for both.
	 */
	private LayoutInflater inflater = null;	
	private Activity mActivity;

	public class SetupListSimpleAdapter extends BaseAdapter {
		private List<KullaniciBilet> listData;

		public SetupListSimpleAdapter(Activity a, List<KullaniciBilet> data) {
			inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			listData = data;
			mActivity = a;
		}

		public int getCount() {
			return listData.size();
		}

		/**
		 * Returns the position, not the ticket, so callers must index their own list to get the
		 * KullaniciBilet.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View vi, ViewGroup parent) {
			
			
			// Recycled rows skip inflation, and every field below is rewritten, so no stale text
			// survives reuse.
			if (vi == null)
				vi = inflater.inflate(R.layout.kullanicibilet_item, null);
			
			TextView pnr = (TextView) vi.findViewById(R.id.txtPnr);
			pnr.setText(listData.get(position).getPnr());
			
			TextView sefer = (TextView) vi.findViewById(R.id.txtSefer);
			sefer.setText(listData.get(position).getSefer());
			
			TextView snokta = (TextView) vi.findViewById(R.id.txtSatisNokta);
			snokta.setText(listData.get(position).getSatisNokta());
			
			TextView gemi = (TextView) vi.findViewById(R.id.txtGemi);
			gemi.setText(listData.get(position).getGemi());
			
			TextView amount = (TextView) vi.findViewById(R.id.txtTotalAmount);
			// The default locale sets the decimal separator, e.g. 12.5 gives "12.50 TL", or "12,50
			// TL" under a Turkish locale.
			amount.setText(String.format("%.2f", Double.valueOf(listData.get(position).getTotalAmount()))+" TL");
			
			TextView tarih = (TextView) vi.findViewById(R.id.txtSeferTarih);
			tarih.setText(listData.get(position).getSeferTarih());
			
			TextView starih = (TextView) vi.findViewById(R.id.txtSatisTarih);
			starih.setText(listData.get(position).getSatisTarih());

			TextView gidisSefer = (TextView) vi.findViewById(R.id.txtGidisSefer);
			gidisSefer.setText(listData.get(position).getGidisSefer());
			
			Date date = listData.get(position).getSeferTarihDate();
			
			Button btn = (Button)vi.findViewById(R.id.btnTicketUpdate);
			// The listener reads the ticket from the tag at click time, so a recycled button
			// always acts on the row's current ticket.
			btn.setTag(listData.get(position));
			
			try {
				 // diff is in milliseconds, and 7200000 ms is two hours; a voyage 3 hours away
				 // gives 10800000 and shows the button, while a past voyage gives a negative value
				 // and hides it.
				 long diff =	date.getTime() - new Date().getTime();
				 Log.e("Time Difference",String.valueOf(diff));
					if(diff <= 7200000) {
						//Buttonu gizle diff < 2 saat ve geçmiş bilet
						btn.setVisibility(View.GONE);
					}
					else {
						btn.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					btn.setVisibility(View.GONE);
					e.printStackTrace();
				}
				
				
				// A new listener is set on every bind, replacing the one a recycled row carried.
				btn.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v) {
						
						KullaniciBilet itemBilet = (KullaniciBilet)v.getTag();
						KullaniciBiletleriActivity.selectedUserTicket = itemBilet;
						mActivity.startActivity(new Intent(mActivity, DegisimSeferAraActivity.class));
						
					}
					
				});

			return vi;

		}


	}

}
