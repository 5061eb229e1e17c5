/*
 * Shows saved passengers, each row with name and surname, nationality number and a delete button.
 * Pressing delete removes the passenger's record by id through a DbDataSource opened for writing.
 * Only if that reports success is the entry dropped from the list and the list refreshed. As in
 * HakkindaListAdapter, the inner adapter stores the inflater and activity in the outer instance.
 */
package com.torlavan.budo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torlavan.budo.R;
import com.torlavan.budo.cache.DbDataSource;
import com.torlavan.budo.model.KayitliYolcu;

import java.util.List;

public class KayitliYolcuListAdapter {
    private LayoutInflater inflater = null;
    private Activity mActivity;

    public class SetupListSimpleAdapter extends BaseAdapter {

        private List<KayitliYolcu> listData;

        public SetupListSimpleAdapter(Activity activity, List<KayitliYolcu> data) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listData = data;
            mActivity = activity;
        }

        @Override
        public int getCount() {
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null)
                convertView = inflater.inflate(R.layout.kayitliyolcu_item, null);

            TextView title = (TextView) convertView.findViewById(R.id.txtSavedName);
            title.setText(listData.get(position).getName() + " " + listData.get(position).getSurname());

            TextView number = (TextView) convertView.findViewById(R.id.txtSavedNationNumber);
            number.setText(listData.get(position).getNationalityNo());

            ImageButton deleteButton = (ImageButton) convertView.findViewById(R.id.btnSavedDelete);
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The database helper gets the application context, not the activity.
                    DbDataSource db = new DbDataSource(mActivity.getApplicationContext(), DbDataSource.DatabaseAction.Write);
                    db.open();
                    boolean deleteResult = db.deleteKayitliKisi(listData.get(position).getId());

                    // On a failed delete the entry stays in the list and its row stays visible.
                    if (deleteResult) {
                        listData.remove(position);
                        notifyDataSetChanged();
                    }

                }
            });

            return convertView;
        }
    }

}
