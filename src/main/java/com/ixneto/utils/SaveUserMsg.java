/*
 * Wraps the private "usermsg" preferences file for string and boolean settings. One editor is made
 * in the constructor and reused, and each save commits at once.
 */
package com.ixneto.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in one SharedPreferences file.
 */
public class SaveUserMsg {
	private static final String SP_NAME="usermsg";
	private static final int MODE=Context.MODE_PRIVATE;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	public SaveUserMsg(Context context) {
		sp =context.getSharedPreferences(SP_NAME, MODE);
		editor=sp.edit();
	}

	public void save(String key, String value) {
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored before save returns.
		editor.commit();
	}
	public void save(String key,boolean value){
		editor.putBoolean(key, value);
		editor.commit();
	}
	public String read(String key, String defValue) {
		return sp.getString(key, defValue);
	}
	/**
	 * A key stored as a string and read with readbool throws ClassCastException rather than
	 * returning defValue.
	 */
	public boolean readbool(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}
}
