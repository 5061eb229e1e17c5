/*
 * Wraps one private SharedPreferences file that stores and reads a signed-in flag, four user
 * detail strings, two notification switches and two integer counts. Each setter opens a fresh
 * editor, writes its keys and commits synchronously, so the values are on disk before it returns.
 * Each getter reads one key with a fixed default. Clearing the active-user flag also removes the
 * stored user details in the same commit.
 */
package com.torlavan.budo.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Perfence çerçevesini kullanarak basit ayarlama ve ayar alma işlemlerini sağlar.
 *
 */
public class PreferencesUtils {
	
	/**
	 * Opened once in the constructor; every getter and setter goes through it.
	 */
	SharedPreferences mPreference;
	/**
	 * Replaced by a new editor at the start of each setter, so no pending edits carry over between
	 * calls.
	 */
	SharedPreferences.Editor	mEditor;
	
	/**
	 * Ayar dosyasının adı
	 */
	String				PREF_NAME				= "PREF_BUDO";
	/**
	 * Key strings; renaming one leaves values saved under the old key unreachable through these
	 * getters.
	 */
	String				IS_ACTIVE_USER			= "ISACTIVEUSER";
	String				ACTIVE_USER_MAIL		= "ACTIVEUSERMAIL";
	String				ACTIVE_USER_ID			= "ACTIVEUSERID";
	String				ACTIVE_USER_NAME		= "ACTIVEUSERNAME";
	String				ACTIVE_USER_PASSWORD	= "ACTIVEUSERPASS";
	String				IS_NOTIFICATION_NEWS_ACTIVE	= "ISNEWSACTIVE";
	String				IS_NOTIFICATION_ANNOUNCEMENT_ACTIVE	= "ISANNOUNCEMENTSACTIVE";
	String				COUNT_ULASIM_SATIS_LIST	= "ULASIMSATISCOUNT";
	String				COUNT_ULASIM_KART_LIST	= "ULASIMKARTCOUNT";
	
	public static String Build = "1.0.0";
	public static int BuildId = 1;
	
	public PreferencesUtils(Context activity) {
		// Any Context works here, not only an activity; MODE_PRIVATE keeps the file to this app.
		mPreference = activity.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
	}
	
	public void setIsActiveUser(boolean isActive){
		mEditor = mPreference.edit();
		mEditor.putBoolean(IS_ACTIVE_USER, isActive);
		// Setting the flag to false drops the ID, mail, name and password in the same commit, so
		// their getters then return null.
		if (!isActive) {
			mEditor.remove(ACTIVE_USER_ID);
			mEditor.remove(ACTIVE_USER_MAIL);
			mEditor.remove(ACTIVE_USER_NAME);
			mEditor.remove(ACTIVE_USER_PASSWORD);
		}
		mEditor.commit();		
	}
	
	public void setActiveUserDetail(String mail, String id, String name,
			String password) {
		mEditor = mPreference.edit();
		mEditor.putString(ACTIVE_USER_MAIL, mail);
		mEditor.putString(ACTIVE_USER_ID, id);
		mEditor.putString(ACTIVE_USER_NAME, name);
		mEditor.putString(ACTIVE_USER_PASSWORD, password);
		mEditor.commit();
	}
	

	public void setNotificationSettings(boolean isNewsActive, boolean isAnnouncementActive) {
		mEditor = mPreference.edit();
		mEditor.putBoolean(IS_NOTIFICATION_NEWS_ACTIVE, isNewsActive);
		mEditor.putBoolean(IS_NOTIFICATION_ANNOUNCEMENT_ACTIVE, isAnnouncementActive);
		mEditor.commit();
	}
	
	public void setUlasimSatisCount(int count) {
			mEditor = mPreference.edit();
			mEditor.putInt(COUNT_ULASIM_SATIS_LIST, count);
			mEditor.commit();
	}
	
	public void setUlasimKartCount(int count) {
		mEditor = mPreference.edit();
		mEditor.putInt(COUNT_ULASIM_KART_LIST, count);
		mEditor.commit();
}
	
	public boolean getIsActiveUser(){
		// Returns false when nothing has been saved yet, as on first launch.
		return mPreference.getBoolean(IS_ACTIVE_USER, false);	
	}
	
	public String getActiveUserMail(){
	// Null when no details were saved, or after setIsActiveUser(false).
	return mPreference.getString(ACTIVE_USER_MAIL, null);	
	}
	
	public String getActiveUserId(){
	return mPreference.getString(ACTIVE_USER_ID, null);	
	}
	
	public String getActiveUserName(){
	return mPreference.getString(ACTIVE_USER_NAME, null);	
	}

	public String getActiveUserPassword(){
		return mPreference.getString(ACTIVE_USER_PASSWORD, null);	
	}
	
	public boolean getIsNotificationNewsActive(){
		return mPreference.getBoolean(IS_NOTIFICATION_NEWS_ACTIVE, false);	
	}
	
	public boolean getIsNotificationAnnouncementActive(){
		return mPreference.getBoolean(IS_NOTIFICATION_ANNOUNCEMENT_ACTIVE, false);	
	}
	
	public int getUlasimSatisCount() {
		// Defaults to 0 until setUlasimSatisCount is called.
		return mPreference.getInt(COUNT_ULASIM_SATIS_LIST, 0);
	}	
	
	public int getUlasimKartCount() {
		return mPreference.getInt(COUNT_ULASIM_KART_LIST, 0);
	}
}
