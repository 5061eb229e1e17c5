/*
 * Binds a list of Gemi objects to rows of a given layout, each row showing the ship's name and a
 * passenger count label. getView inflates a row only when no recycled view is offered. It keeps
 * the row's two TextViews in a GemiHolder stored as the view's tag, so recycled rows skip the
 * findViewById lookups.
 */
package com.torlavan.budo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torlavan.budo.R;
import com.torlavan.budo.model.Gemi;

import java.util.ArrayList;

public class GemiAdapter extends ArrayAdapter<Gemi> {
    private Context context;
    private int layoutResID;
    private ArrayList<Gemi> items;

    public GemiAdapter(Context context, int layoutResID, ArrayList<Gemi> objects) {
        super(context, layoutResID, objects);
        items = objects;
        this.context = context;
        this.layoutResID = layoutResID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        GemiHolder holder;
        if (row == null) {
            // The context given to the constructor must be an Activity, or this cast throws
            // ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResID, parent, false);

            holder = new GemiHolder();
            holder.title = (TextView) row.findViewById(R.id.txtTitle);
            holder.count = (TextView) row.findViewById(R.id.txtCount);

            row.setTag(holder);
        } else {
            holder = (GemiHolder) row.getTag();
        }

        // A position past the end of the list leaves the row's previous text in place.
        if (items.size() > position) {
            Gemi g = items.get(position);
            holder.title.setText(g.getName());
            holder.count.setText("Yolcu Sayısı: " + g.getPassengerCount());
        }

        return row;
    }

    public static class GemiHolder {
        TextView title;
        TextView count;
    }
}
