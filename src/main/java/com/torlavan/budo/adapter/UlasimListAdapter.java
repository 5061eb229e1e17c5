/*
 * Binds Ulasim entries to ulasim_item rows through an inner BaseAdapter. That adapter must be
 * created through an outer instance, and its constructor fills the shared inflater and activity
 * fields. Each row shows a name and a phone number, plus a map button when both coordinates have
 * at least two characters. Tapping the button opens a geo: URI labelled with the entry's name.
 */
package com.torlavan.budo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torlavan.budo.R;
import com.torlavan.budo.model.Ulasim;

import java.util.List;

public class UlasimListAdapter {
	/**
	 * Every adapter built from one outer instance overwrites these fields, so they hold the most
	 * recent adapter's inflater and activity.
	 */
	private LayoutInflater inflater = null;
	private Activity mActivity;

	public class SetupListSimpleAdapter extends BaseAdapter {
		private List<Ulasim> listData;

		public SetupListSimpleAdapter(Activity a, List<Ulasim> data) {
			inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			listData = data;
			mActivity = a;
		}

		public int getCount() {
			return listData.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the Ulasim entry.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View vi, ViewGroup parent) {

			// Reused rows are rebound in full below, including the button's visibility.
			if (vi == null)
				vi = inflater.inflate(R.layout.ulasim_item, null);

			TextView title = (TextView) vi.findViewById(R.id.txtTitleUl);
			title.setText(listData.get(position).getName());

			TextView phone = (TextView) vi.findViewById(R.id.txtTelephone);
			phone.setText(listData.get(position).getTelephone());

			ImageButton img = (ImageButton) vi.findViewById(R.id.btnMap);

			// A null latitude or longitude string would throw here.
			if (listData.get(position).getLatitude().length() >= 2 && listData.get(position).getLongitude().length() >= 2) {
				// a recycled row may have had the button hidden
				img.setVisibility(View.VISIBLE);

				img.setOnClickListener(new View.OnClickListener() {

					// Reads listData at the captured final position when tapped, so it uses
					// whatever entry sits there at that moment.
					public void onClick(View v) {

						Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
								Uri.parse("geo:0,0?q=" + listData.get(position).getLatitude()
										+ "," + listData.get(position).getLongitude()
										+ " (" + listData.get(position).getName() + ")"));
						mActivity.startActivity(intent);

					}

				});

			} else {
				img.setVisibility(View.GONE);
			}

			return vi;

		}
	}
}
