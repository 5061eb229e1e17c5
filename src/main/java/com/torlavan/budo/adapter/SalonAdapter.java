/*
 * Renders ship salons (Gemi.Salon) as rows with a bold name and a seat range. Child views are
 * looked up once per inflated row and kept in a SalonHolder stored as the row's tag.
 */
package com.torlavan.budo.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torlavan.budo.R;
import com.torlavan.budo.model.Gemi;

import java.util.ArrayList;

public class SalonAdapter extends ArrayAdapter<Gemi.Salon>{

	private ArrayList<Gemi.Salon> items;
	private Context context;
	private int layoutResID;

	public SalonAdapter(Context context, int layoutResourceID, ArrayList<Gemi.Salon> objects) {
		super(context, layoutResourceID, objects);
		this.items = objects;
		this.context = context;
		this.layoutResID = layoutResourceID;
	}
	
	@Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	     
	     View rowView = convertView;
	     SalonHolder holder;
	     if(rowView == null)
	     {
	       // The constructor's context must be an Activity, or this cast fails on the first
	       // inflated row.
	       LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	       // Passing parent with false gives the row the parent's layout params without attaching
	       // it.
	       rowView = inflater.inflate(layoutResID, parent, false);
	       holder = new SalonHolder();
	       holder.title = (TextView)rowView.findViewById(R.id.txtTitleSalon);
	       holder.koltuklar = (TextView)rowView.findViewById(R.id.txtSalonKoltuklar);
	       rowView.setTag(holder);
	     }
	     else
	     {
	       holder = (SalonHolder)rowView.getTag();
	     }
	    
	     // For a position past the list, the row is returned without rebinding, so a recycled row
	     // keeps its old text.
	     if(items.size() > position)
	     {
	       Gemi.Salon salon = items.get(position);
	    
	       // The name is inserted into HTML as is, so any markup in it is interpreted by
	       // Html.fromHtml.
	       holder.title.setText(Html.fromHtml("<b>" + salon.getName() + "</b>"));
	       // A salon spanning seats 1 to 40 shows "Koltuklar: 1 - 40".
	       holder.koltuklar.setText("Koltuklar: " +salon.getStartSeat()+ " - "+ salon.getEndSeat());
	     }
	     
	     return rowView;
	  }

	public static class SalonHolder
	  {
	   TextView title;
	   TextView koltuklar;
	  }	
}
