/*
 * Wraps DbContext with typed read and write calls for the cached tables. A caller builds it with a
 * Read or Write mode, calls open to get the matching database handle, makes its calls, then calls
 * close; each data method works through the handle that open stored. List writers replace a
 * table's whole contents, the user writer replaces its single row, and the saved-passenger writer
 * appends. Readers either return a raw cursor that the caller must close, or build one model
 * object from the first row. Data methods catch their own exceptions, print them, and report
 * failure only as false, null or zero.
 */
package com.torlavan.budo.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.torlavan.budo.enumtype.Gender;
import com.torlavan.budo.enumtype.NationalityType;
import com.torlavan.budo.model.Duyuru;
import com.torlavan.budo.model.Fiyat;
import com.torlavan.budo.model.Kategori;
import com.torlavan.budo.model.KayitliYolcu;
import com.torlavan.budo.model.Kullanici;
import com.torlavan.budo.model.Ulasim;

import java.util.List;

public class DbDataSource {
	
	/**
	 * Chooses which handle open requests; Read may still yield a writable database, since
	 * getReadableDatabase falls back to read-only only when writing is impossible.
	 */
	public enum DatabaseAction{
		Write,
		Read
	}
	
	private DbContext mDbContext;
	private SQLiteDatabase mDatabase;
	private DatabaseAction mAction;
	
	public DbDataSource(Context context, DatabaseAction action){
		mAction = action;
		mDbContext = new DbContext(context);
	}
	
	/**
	 * Must run before any other method, since they all use mDatabase; this may create or upgrade
	 * the database file on first use.
	 */
	public void open() throws SQLException{
		if(mAction == DatabaseAction.Write)
			mDatabase = mDbContext.getWritableDatabase();
		else
			mDatabase = mDbContext.getReadableDatabase();
	}
	
	/**
	 * Closing the helper also closes the handle from open, and with mDbContext cleared this
	 * instance cannot be opened again, so a new DbDataSource is needed.
	 */
	public void close(){
		mDbContext.close();
		mDbContext = null;
	}
	
	/**
	 * Empties the seven tables one at a time with no transaction, so an exception partway leaves
	 * the earlier tables already cleared and returns false.
	 */
	public Boolean deleteAll(){
		Boolean result = false;
		try {
			mDatabase.delete(DbContext.TABLE_DUYURU, null, null);
			mDatabase.delete(DbContext.TABLE_FIYAT, null, null);
			mDatabase.delete(DbContext.TABLE_KAYITLIKISI, null, null);
			mDatabase.delete(DbContext.TABLE_ULASIMKART, null, null);
			mDatabase.delete(DbContext.TABLE_ULASIMSATIS, null, null);
			mDatabase.delete(DbContext.TABLE_KULLANICI, null, null);
			mDatabase.delete(DbContext.TABLE_KATEGORI, null, null);
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}
	
	public Boolean addUlasimSatisList(List<Ulasim> list){
		Boolean result = false;
		ContentValues contentValues;
		try {
			// Clearing first makes the table mirror the list exactly: an empty list leaves it
			// empty, and a null list throws in the loop, is caught, and returns false after the
			// delete has already run.
			mDatabase.delete(DbContext.TABLE_ULASIMSATIS, null, null);
			for(Ulasim u : list){
				contentValues = new ContentValues();
				contentValues.put("Name", u.getName());
				contentValues.put("Address", u.getAddress());
				contentValues.put("Telephone", u.getTelephone());
				contentValues.put("Latitude", u.getLatitude());
				contentValues.put("Longitude", u.getLongitude());
				
				// insert reports a rejected row by returning -1 rather than throwing, so true here
				// means only that no exception escaped.
				mDatabase.insert(DbContext.TABLE_ULASIMSATIS, null, contentValues);
			}
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}
	
	public Boolean addUlasimKartList(List<Ulasim> list){
		Boolean result = false;
		ContentValues contentValues;
		try {
			// Same replace-all pattern as addUlasimSatisList, writing to TABLE_ULASIMKART.
			mDatabase.delete(DbContext.TABLE_ULASIMKART, null, null);
			for(Ulasim u : list){
				contentValues = new ContentValues();
				contentValues.put("Name", u.getName());
				contentValues.put("Address", u.getAddress());
				contentValues.put("Telephone", u.getTelephone());
				contentValues.put("Latitude", u.getLatitude());
				contentValues.put("Longitude", u.getLongitude());
				
				mDatabase.insert(DbContext.TABLE_ULASIMKART, null, contentValues);
			}
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}
	
	public Boolean addFiyatList(List<Fiyat> list){
		Boolean result = false;
		ContentValues contentValues;
		try {
			mDatabase.delete(DbContext.TABLE_FIYAT, null, null);
			for(Fiyat f : list){
				contentValues = new ContentValues();
				// Model getters map onto differently named columns: getName fills Category, and
				// getPrettyPrice fills Price.
				contentValues.put("Category", f.getName());
				contentValues.put("Price", f.getPrettyPrice());
				contentValues.put("Direction", f.getDirection());
				
				mDatabase.insert(DbContext.TABLE_FIYAT, null, contentValues);
			}
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}
	
	public Boolean addDuyuruList(List<Duyuru> list){
		Boolean result = false;
		ContentValues contentValues;
		try {
			mDatabase.delete(DbContext.TABLE_DUYURU, null, null);
			for(Duyuru d : list){
				contentValues = new ContentValues();
				contentValues.put("Texts", d.getText());
				
				mDatabase.insert(DbContext.TABLE_DUYURU, null, contentValues);
			}
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Appends one row without clearing, so repeated calls accumulate rows, duplicates included;
	 * the nationality and gender ids are stored through String.valueOf.
	 */
	public Boolean addKayitliKisi(KayitliYolcu kayitliYolcu){
		Boolean result = false;
		ContentValues contentValues;
		try {
			contentValues = new ContentValues();
			contentValues.put("Name", kayitliYolcu.getName());
			contentValues.put("Surname", kayitliYolcu.getSurname());
			contentValues.put("Nationality", String.valueOf(kayitliYolcu.getNationalityId()));
			contentValues.put("NationNumber", kayitliYolcu.getNationalityNo());
			contentValues.put("Birthdate", kayitliYolcu.getBirthdate());
			contentValues.put("Gender", String.valueOf(kayitliYolcu.getGenderId()));
			contentValues.put("CategoryName", kayitliYolcu.getCategoryName());
			contentValues.put("CategoryId", kayitliYolcu.getCategoryId());
			contentValues.put("ReversedCategoryType", kayitliYolcu.getReversedCategoryType());
			
			mDatabase.insert(DbContext.TABLE_KAYITLIKISI, null, contentValues);
			
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}
	
	public Boolean addKategoriList(List<Kategori> list){
		Boolean result = false;
		ContentValues contentValues;
		try {
			mDatabase.delete(DbContext.TABLE_KATEGORI, null, null);
			for(Kategori k : list){
				contentValues = new ContentValues();
				contentValues.put("Name", k.getName());
				contentValues.put("CatId", k.getId());
				contentValues.put("CatType", k.getReversedType());
				
				mDatabase.insert(DbContext.TABLE_KATEGORI, null, contentValues);
			}
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}
	
	public Boolean saveKullanici(Kullanici.UserDetails kullanici){
		Boolean result = false;
		ContentValues contentValues;
		try {
			// Deleting before the insert keeps this table to a single row as long as only this
			// method writes to it.
			mDatabase.delete(DbContext.TABLE_KULLANICI, null, null);
			contentValues = new ContentValues();
			contentValues.put("Name", kullanici.getName());
			contentValues.put("Surname", kullanici.getSurname());
			// Enums become text flags: NationalityType.TC gives "0" and any other value "1";
			// likewise Female gives "0" and any other gender, null included, gives "1". A non-TC
			// male user is therefore stored as Nationality "1", Gender "1".
			if(kullanici.getNationality() == NationalityType.TC)
				contentValues.put("Nationality", "0");
			else
				contentValues.put("Nationality", "1");
			contentValues.put("NationNumber", kullanici.getTcNumber());
			contentValues.put("Birthdate", kullanici.getBirthdate());
			if(kullanici.getGender() == Gender.Female)
				contentValues.put("Gender", "0");
			else
				contentValues.put("Gender", "1");
			contentValues.put("CategoryName", kullanici.getUserCategoryName());
			contentValues.put("CategoryId", kullanici.getUserCategoryId());
			contentValues.put("Telephone", kullanici.getMobilePhone());
			
			mDatabase.insert(DbContext.TABLE_KULLANICI, null, contentValues);
			
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Returns null if the query throws; otherwise the caller owns the cursor and must close it.
	 */
	public Cursor getUlasimSatisList(){
		Cursor cursor = null;
		try {
			cursor = mDatabase.query(DbContext.TABLE_ULASIMSATIS, new String[]{"Name", "Address", "Telephone", "Latitude", "Longitude"}, null, null, null, null, "Id ASC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * Zero is returned both for an empty table and on error.
	 */
	public int getUlasimSatisListCount(){
		int count = 0;
		try {
			// Whole rows are fetched only to be counted.
			Cursor cursor = mDatabase.query(DbContext.TABLE_ULASIMSATIS, new String[]{"Name", "Address", "Telephone", "Latitude", "Longitude"}, null, null, null, null, "Id ASC");
			count = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	public Cursor getUlasimKartList(){
		Cursor cursor = null;
		try {
			cursor = mDatabase.query(DbContext.TABLE_ULASIMKART, new String[]{"Name", "Address", "Telephone", "Latitude", "Longitude"}, null, null, null, null, "Id ASC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * Like getUlasimSatisListCount, this gives zero both for an empty table and on error.
	 */
	public int getUlasimKartListCount(){
		int count = 0;
		try {
			Cursor cursor = mDatabase.query(DbContext.TABLE_ULASIMKART, new String[]{"Name", "Address", "Telephone", "Latitude", "Longitude"}, null, null, null, null, "Id ASC");
			count = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	public Cursor getFiyatList(){
		Cursor cursor = null;
		try {
			cursor = mDatabase.query(DbContext.TABLE_FIYAT, new String[]{"Category", "Price", "Direction"}, null, null, null, null, "Id ASC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * Reads only the lowest-Id row. On an empty table moveToFirst returns false and getString
	 * throws; that is caught, so null is returned.
	 */
	public Fiyat getFirstFiyat(){
		Fiyat fiyat = null;
		Cursor cursor = null;
		try {
			cursor = mDatabase.query(DbContext.TABLE_FIYAT, new String[]{"Category", "Price", "Direction"}, null, null, null, null, "Id ASC");
			cursor.moveToFirst();
			fiyat = new Fiyat(cursor.getString(0), cursor.getString(1), cursor.getString(2));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return fiyat;
	}
	
	public Cursor getDuyuruList(){
		Cursor cursor = null;
		try {
			cursor = mDatabase.query(DbContext.TABLE_DUYURU, new String[]{"Texts"}, null, null, null, null, "Id ASC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * Same first-row pattern as getFirstFiyat, giving null when the table is empty or the query
	 * fails.
	 */
	public Duyuru getFirstDuyuru(){
		Duyuru duyuru = null;
		Cursor cursor = null;
		try {
			cursor = mDatabase.query(DbContext.TABLE_DUYURU, new String[]{"Texts"}, null, null, null, null, "Id ASC");
			cursor.moveToFirst();
			duyuru = new Duyuru(cursor.getString(0));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return duyuru;
	}
	
	/**
	 * Unlike the other readers this includes Id, the key deleteKayitliKisi expects, and it sorts
	 * alphabetically by Name rather than by insertion order.
	 */
	public Cursor getKayitliKisiList(){
		Cursor cursor = null;
		try {
			cursor = mDatabase.query(DbContext.TABLE_KAYITLIKISI, new String[]{"Id", "Name", "Surname", "Nationality", "NationNumber", "Birthdate", "Gender", "CategoryName", "CategoryId", "ReversedCategoryType"}, null, null, null, null, "Name ASC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * Rebuilds the saved user from the lowest-Id row; Nationality and Gender come back as the "0"
	 * or "1" strings that saveKullanici wrote and are passed to the string setters.
	 */
	public Kullanici.UserDetails getKullanici(){
		Kullanici.UserDetails userDetails = null;
		Cursor cursor = null;
		try {
			cursor = mDatabase.query(DbContext.TABLE_KULLANICI, new String[]{"Name", "Surname", "Nationality", "NationNumber", "Birthdate", "Gender", "CategoryName", "CategoryId", "Telephone"}, null, null, null, null, "Id ASC");
			cursor.moveToFirst();
			// UserDetails is an inner class, so an enclosing Kullanici instance is created just to
			// construct it.
			userDetails = new Kullanici().new UserDetails();
			userDetails.setName(cursor.getString(0));
			userDetails.setSurname(cursor.getString(1));
			userDetails.setNationality(cursor.getString(2));
			userDetails.setTcNumber(cursor.getString(3));
			userDetails.setBirthdate(cursor.getString(4));
			userDetails.setGender(cursor.getString(5));
			userDetails.setUserCategoryName(cursor.getString(6));
			userDetails.setUserCategoryId(cursor.getString(7));
			userDetails.setMobilePhone(cursor.getString(8));
		} catch (Exception e) {
			e.printStackTrace();
			// Reset so that a partly filled object is not returned when a later column read fails.
			userDetails = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return userDetails;
	}
	
	/**
	 * Columns Name, CatId and CatType, in the order of the Kategori constructor.
	 */
	public Cursor getKategoriList(){
		Cursor cursor = null;
		try {
			cursor = mDatabase.query(DbContext.TABLE_KATEGORI, new String[]{"Name", "CatId", "CatType"}, null, null, null, null, "Id ASC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	public Boolean deleteKayitliKisi(String kayitliYolcuId){
		Boolean result = false;
		try {
			// Matches the Id column through a bound argument; an Id that matches no row removes
			// nothing and still returns true.
			mDatabase.delete(DbContext.TABLE_KAYITLIKISI, 
					"Id = ?", new String[]{String.valueOf(kayitliYolcuId)});
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	public Boolean deleteKullanici(){
		Boolean result = false;
		try {
			// Removes only the saved user and leaves the other tables untouched; getKullanici then
			// finds no row and returns null.
			mDatabase.delete(DbContext.TABLE_KULLANICI, null, null);
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
}
