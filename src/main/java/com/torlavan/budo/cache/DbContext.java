/*
 * Defines the app's local SQLite cache: seven tables, each keyed by an autoincrement Id with all
 * other columns stored as text, all created in one pass when the database file is first made. The
 * public table-name constants are shared with DbDataSource so both classes address the same
 * tables. Any change of version number drops every table and rebuilds an empty schema, so cached
 * rows do not survive an upgrade.
 */
package com.torlavan.budo.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbContext extends SQLiteOpenHelper {

	
	private static final String DATABASE_NAME = "BudoAndroid";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing file is
	 * opened, which here wipes all cached rows.
	 */
	private static final int DATABASE_VERSION = 1;
	private Context context;
	
	public static final String TABLE_ULASIMSATIS = "UlasimSatis";
	public static final String TABLE_ULASIMKART = "UlasimKart";
	public static final String TABLE_FIYAT = "Fiyat";
	public static final String TABLE_DUYURU = "Duyuru";
	public static final String TABLE_KAYITLIKISI = "KayitliKisi";
	public static final String TABLE_KULLANICI = "Kullanici";
	public static final String TABLE_KATEGORI = "Kategori";
	
	
	/**
	 * Every non-Id column is text, so numbers such as coordinates and category ids are written and
	 * read back as strings.
	 */
	private static final String TBL_ULASIM_SATIS = "create table " + TABLE_ULASIMSATIS + " (Id integer primary key autoincrement, Name text, Address text, Telephone text, Latitude text, Longitude text)";
	private static final String TBL_ULASIM_KART = "create table " + TABLE_ULASIMKART + " (Id integer primary key autoincrement, Name text, Address text, Telephone text, Latitude text, Longitude text)";
	private static final String TBL_FIYAT = "create table " + TABLE_FIYAT + " (Id integer primary key autoincrement, Category text, Price text, Direction text)";
	private static final String TBL_DUYURU = "create table " + TABLE_DUYURU + " (Id integer primary key autoincrement, Texts text)";
	private static final String TBL_KAYITLI_KISI = "create table " + TABLE_KAYITLIKISI + " (Id integer primary key autoincrement, Name text, Surname text, Nationality text, NationNumber text, Birthdate text, Gender text, CategoryName text, CategoryId text, ReversedCategoryType text)";
	private static final String TBL_KULLANICI = "create table " + TABLE_KULLANICI + " (Id integer primary key autoincrement, Name text, Surname text, Nationality text, NationNumber text, Birthdate text, Gender text, CategoryName text, CategoryId text, Telephone text)";
	private static final String TBL_KATEGORI = "create table " + TABLE_KATEGORI + " (Id integer primary key autoincrement, Name text, CatId text, CatType text)";
	
	public DbContext(Context context){
		// No database is opened here; the file is created or upgraded lazily on the first
		// getReadableDatabase or getWritableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Runs only when the database file does not yet exist; the tables have no foreign keys, so
	 * their creation order does not matter.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(TBL_ULASIM_SATIS);
		database.execSQL(TBL_ULASIM_KART);
		database.execSQL(TBL_FIYAT);
		database.execSQL(TBL_DUYURU);
		database.execSQL(TBL_KAYITLI_KISI);
		database.execSQL(TBL_KULLANICI);
		database.execSQL(TBL_KATEGORI);
	}

	/**
	 * Drops rather than migrates, and IF EXISTS keeps a drop from failing when a table is absent.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ULASIMSATIS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ULASIMKART);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FIYAT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DUYURU);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_KAYITLIKISI);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_KULLANICI);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_KATEGORI);
		// Rebuilding through onCreate keeps the upgraded schema identical to a fresh install.
		onCreate(db);
	}

}
