/*
 * Renders Gemi objects as rows with a name and a passenger count label. When a ship has a salon
 * list, its row adds a section listing each salon's name and seat range. The adapter is the inner
 * class SetupListSimpleAdapter, so it is created through an instance of the outer class. Its
 * constructor sets the outer instance's inflater and activity fields, which getView then uses.
 */
package com.torlavan.budo.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlavan.budo.R;
import com.torlavan.budo.model.Gemi;

import java.util.List;

public class HakkindaListAdapter {
    /**
     * Shared by every inner adapter built from the same outer instance; each constructor call
     * overwrites them.
     */
    private LayoutInflater inflater = null;
    private Activity mActivity;

    public class SetupListSimpleAdapter extends BaseAdapter {

        private List<Gemi> listData;

        /**
         * The activity supplies the inflater and is the context for the salon TextViews made in
         * getView.
         */
        public SetupListSimpleAdapter(Activity activity, List<Gemi> data) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listData = data;
            mActivity = activity;
        }

        @Override
        public int getCount() {
            // A null list throws here; an empty list gives no rows.
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            // The position itself is returned as item and id.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null)
                convertView = inflater.inflate(R.layout.hakkinda_item, null);

            TextView title = (TextView) convertView.findViewById(R.id.txtTitle);
            title.setText(listData.get(position).getName());

            TextView number = (TextView) convertView.findViewById(R.id.txtCount);
            number.setText("Yolcu Sayısı: " + listData.get(position).getPassengerCount());

            // With no salon list the section is hidden, but its old child views stay in place;
            // they are cleared before the section is shown again.
            if (listData.get(position).getSalonList() == null) {
                ((LinearLayout) convertView.findViewById(R.id.salonsLayout)).setVisibility(View.GONE);
            } else {
                // A recycled row may still hold the salon views of the ship it showed before, so
                // they are removed and the section is filled for this ship.
                ((LinearLayout) convertView.findViewById(R.id.salonItemsLayout)).removeAllViews();
                ((LinearLayout) convertView.findViewById(R.id.salonsLayout)).setVisibility(View.VISIBLE);

                // Each salon adds two TextViews, a bold name and a seat range, for example
                // "Koltuklar: 1 - 40" when the start seat is 1 and the end seat is 40.
                for (Gemi.Salon item : listData.get(position).getSalonList()) {
                    TextView saloonTitle = new TextView(mActivity);
                    saloonTitle.setText(Html.fromHtml("<b>" + item.getName() + "</b>"));

                    TextView saloonSeats = new TextView(mActivity);
                    saloonSeats.setText("Koltuklar: " + item.getStartSeat() + " - " + item.getEndSeat());

                    ((LinearLayout) convertView.findViewById(R.id.salonItemsLayout)).addView(saloonTitle);
                    ((LinearLayout) convertView.findViewById(R.id.salonItemsLayout)).addView(saloonSeats);
                }

            }

            return convertView;
        }
    }
}
