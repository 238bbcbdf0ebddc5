/*
 * Stores user login details in the private preferences file "userInfo". Callers write string or
 * boolean values under keys they choose, and the readers get fixed keys back with defaults. The
 * preferences object and its editor are static, so each constructor call replaces them and every
 * instance then uses the newest pair.
 */
package com.ixneto.user;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfo {
	private static final String SP_NAME="userInfo";
	private static final int MODE=Context.MODE_PRIVATE;
	private static  SharedPreferences sp;
	private static  SharedPreferences.Editor editor;
	public UserInfo(Context context) {
		sp =context.getSharedPreferences(SP_NAME, MODE);
		editor=sp.edit();
	}
	
	public void save(String key, String value) {
		// commit writes synchronously before returning; its boolean result is ignored here.
		editor.putString(key, value);
		editor.commit();
	}
	public void save(String key,boolean value){
		editor.putBoolean(key, value);
		editor.commit();
	}
	 
	 public String readUid() {
		 return sp.getString("uid", "");
	 }
	 public String readNick() {
		 return sp.getString("nick", "");
	 }
	 public String readUsername() {
		 return sp.getString("username", "");
	 }
	 public String readHeadurl() {
		 return sp.getString("headurl", "");
	 }
	 public String readLogintype(){
		 // Returns "-1" when the key was never saved; the other string readers default to an empty
		 // string, and the boolean readers default to false.
		 return sp.getString("islogin", "-1");
	 }
	 //sina接口登陆和腾讯接口登陆标识
	 public boolean readsinalogin(){
		 return sp.getBoolean("issinalogin", false);
	 }
	 public boolean readtxlogin(){
		 return sp.getBoolean("istecentlogin", false);
	 }

	public void Clear(){
		 // Removes every key in the "userInfo" file, not only the keys these readers use.
		 editor.clear();
		 editor.commit();
	 }
}
