/*
 * Renders transport entries (Ulasim) as rows with a name, a phone number and a map button, caching
 * the child views in an UlasimHolder kept as the row's tag. The button is shown only when both
 * coordinates look present, and it opens a geo: URI so a map app can drop a labelled pin.
 */
package com.torlavan.budo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torlavan.budo.R;
import com.torlavan.budo.model.Ulasim;

import java.util.ArrayList;

public class UlasimAdapter extends ArrayAdapter<Ulasim> {
	private ArrayList<Ulasim> items;
	private Context context;
	private int layoutResID;

	public UlasimAdapter(Context context, int layoutResourceID, ArrayList<Ulasim> objects) {
		super(context, layoutResourceID, objects);
		this.items = objects;
		this.context = context;
		this.layoutResID = layoutResourceID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		UlasimHolder holder;

		if (rowView == null) {
			// The context must be an Activity for this cast; a plain Context fails when the first
			// row is inflated.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			rowView = inflater.inflate(layoutResID, parent, false);
			holder = new UlasimHolder();
			holder.title = (TextView) rowView.findViewById(R.id.txtTitleUl);
			holder.phone = (TextView) rowView.findViewById(R.id.txtTelephone);
			holder.mapButton = (ImageButton) rowView.findViewById(R.id.btnMap);
			rowView.setTag(holder);
		} else {
			holder = (UlasimHolder) rowView.getTag();
		}

		// A position past the list leaves a recycled row with its previous content.
		if (items.size() > position) {
			final Ulasim ulasim = items.get(position);

			holder.title.setText(ulasim.getName());
			holder.phone.setText(ulasim.getTelephone());

			// A coordinate counts as present only if its string has at least two characters; a
			// null coordinate would throw here.
			if (ulasim.getLatitude().length() >= 2 && ulasim.getLongitude().length() >= 2) {
				// a recycled row may have had the button hidden
				holder.mapButton.setVisibility(View.VISIBLE);

				holder.mapButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						// Latitude "40.19", longitude "29.06" and name "Iskele" give
						// "geo:0,0?q=40.19,29.06 (Iskele)", a search query with a label in
						// parentheses.
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
								Uri.parse("geo:0,0?q=" + ulasim.getLatitude() + "," + ulasim.getLongitude()
										+ " (" + ulasim.getName() + ")"));
						context.startActivity(intent);
					}
				});

			} else {
				// The old listener stays attached, but a GONE button cannot be tapped.
				holder.mapButton.setVisibility(View.GONE);
			}
		}

		return rowView;
	}

	public static class UlasimHolder {
		TextView title;
		TextView phone;
		ImageButton mapButton;
	}

}
