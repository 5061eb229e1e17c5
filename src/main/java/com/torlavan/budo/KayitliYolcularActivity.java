/*
 * Screen for stored passengers. onCreate wires the birthdate, category and add buttons, then
 * showList reads every stored row from the local database into KayitliYolcu objects and hands them
 * to the list adapter. addKayitliYolcu checks the form, writes the new passenger, clears the form
 * and calls showList again, so the list always reloads from the database rather than being patched
 * in memory. The category button's tag holds the chosen category id, which is matched against the
 * static MainActivity.CategoryList; that list must already be filled when a passenger is added.
 */
package com.torlavan.budo;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlavan.budo.adapter.KayitliYolcuListAdapter;
import com.torlavan.budo.cache.DbDataSource;
import com.torlavan.budo.enumtype.Gender;
import com.torlavan.budo.enumtype.NationalityType;
import com.torlavan.budo.model.Kategori;
import com.torlavan.budo.model.KayitliYolcu;
import com.torlavan.budo.tools.Constants;
import com.torlavan.budo.tools.UITools;

import java.util.List;
import java.util.Vector;

/**
 * Lists the saved passengers, each with a delete button, and adds new ones with the category's
 * reversed type, by which the passenger form picks them.
 */
public class KayitliYolcularActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kayitliyolcular_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle("Kayıtlı Yolcularım");
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));
		// Keeps the keyboard from opening for the first text field, so the form and the list are
		// visible when the screen appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		((Button) findViewById(R.id.btnSavedBirthdate)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tapped button itself is passed; addKayitliYolcu later reads this button's
				// text as the birthdate.
				UITools.showBirthdateDialog(KayitliYolcularActivity.this, (Button) v);
			}
		});
		((Button) findViewById(R.id.btnSavedCategory)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// addKayitliYolcu reads both this button's text, as the category name, and its
				// tag, as the category id.
				UITools.showCategoryList(KayitliYolcularActivity.this, (Button) v);
			}
		});
		((Button) findViewById(R.id.btnSavedAdd)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addKayitliYolcu();
			}
		});
		// Fills the list once on open; later additions call showList again.
		showList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's Up arrow just closes this screen.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void showList() {
		List<KayitliYolcu> savedList = new Vector<KayitliYolcu>();
		DbDataSource db = new DbDataSource(this, DbDataSource.DatabaseAction.Read);
		db.open();
		// Columns 1 to 9 fill the first nine constructor arguments in order, and column 0 is
		// passed last.
		Cursor cursor = db.getKayitliKisiList();
		// On a null cursor only the error toast shows; the adapter below is still set, with an
		// empty list.
		if (cursor == null) {
			Toast.makeText(getBaseContext(), Constants.DatabaseErrorMessage, Toast.LENGTH_LONG).show();
		} else {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
				savedList.add(new KayitliYolcu(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
						cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(0)));
		}
		// Closed only after the loop has copied every row out of the cursor.
		db.close();
		((ListView) findViewById(R.id.listSavedPassengers)).setAdapter(new KayitliYolcuListAdapter().new SetupListSimpleAdapter(this, savedList));
	}

	private void addKayitliYolcu() {
		EditText name = (EditText) findViewById(R.id.editSavedName);
		EditText surname = (EditText) findViewById(R.id.editSavedSurname);
		EditText nationNo = (EditText) findViewById(R.id.editSavedNationNo);
		Button birthdate = (Button) findViewById(R.id.btnSavedBirthdate);
		Button category = (Button) findViewById(R.id.btnSavedCategory);
		boolean isTC = ((RadioButton) findViewById(R.id.radioSavedNationTC)).isChecked();

		// The checks stop at the first empty field, so each tap shows at most one alert; the ID
		// number is required only when the TC radio is checked.
		if (name.getText().toString().length() < 1)
			UITools.showAlertDialog(this, "Kayıtlı Yolcularım", "İsim bilgisi eksik.");
		else if (surname.getText().toString().length() < 1)
			UITools.showAlertDialog(this, "Kayıtlı Yolcularım", "Soyisim bilgisi eksik.");
		else if (isTC && nationNo.getText().toString().length() < 1)
			UITools.showAlertDialog(this, "Kayıtlı Yolcularım", "T.C. Kimlik No bilgisi eksik.");
		else if (birthdate.getText().toString().length() < 1)
			UITools.showAlertDialog(this, "Kayıtlı Yolcularım", "Doğum Tarihi bilgisi eksik.");
		else if (category.getText().toString().length() < 1)
			UITools.showAlertDialog(this, "Kayıtlı Yolcularım", "Kategori bilgisi eksik.");
		else {
			// Stays null if no category id equals the button's tag; if several match, the last one
			// wins.
			String reversedType = null;
			for (Kategori kategori : MainActivity.CategoryList)
				if (kategori.getId().equals(category.getTag()))
					reversedType = kategori.getReversedType();
			// For a non-TC passenger an empty string is stored in place of whatever is in the ID
			// field.
			KayitliYolcu yolcu = new KayitliYolcu(name.getText().toString(), surname.getText().toString(),
					isTC ? NationalityType.TC : NationalityType.Yabanci, isTC ? nationNo.getText().toString() : "", birthdate.getText().toString(),
					((RadioButton) findViewById(R.id.radioSavedGenderFemale)).isChecked() ? Gender.Female : Gender.Male,
					null, category.getTag().toString(), reversedType, null);
			yolcu.setCategoryName(category.getText().toString());

			DbDataSource db = new DbDataSource(this, DbDataSource.DatabaseAction.Write);
			db.open();
			db.addKayitliKisi(yolcu);
			db.close();

			// The form is cleared only after the write; the radio buttons keep their state for the
			// next entry.
			name.setText("");
			surname.setText("");
			nationNo.setText("");
			birthdate.setText("");
			category.setText("");
			showList();
		}
	}
}
