/*
 * Keeps boolean flags by key in the private preferences file "zaninfo". The static preferences and
 * editor are replaced by each constructor call. read returns false for a key never saved, and
 * Clear removes every key.
 */
package com.ixneto.user;

import android.content.Context;
import android.content.SharedPreferences;

public class ZanInfo {

	private static final String SP_NAME="zaninfo";
	private static final int MODE=Context.MODE_PRIVATE;
	private static  SharedPreferences sp;
	private static  SharedPreferences.Editor editor;
	public ZanInfo(Context context) {
		sp =context.getSharedPreferences(SP_NAME, MODE);
		editor=sp.edit();
	}
	
	public void save(String key,boolean value){
		editor.putBoolean(key, value);
		editor.commit();
	}
	 
	 public boolean read(String key) {
		 return sp.getBoolean(key, false);
	 }
	 
	 public void Clear(){
		 editor.clear();
		 editor.commit();
	 }
}
