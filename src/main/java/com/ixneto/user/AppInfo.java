/*
 * Plain data holder for one app entry: an icon resource id, a title, a description and a URL. The
 * constructor sets all four, and each field can be read or replaced through its own getter and
 * setter.
 */
package com.ixneto.user;

public class AppInfo {
	private int icon_id;
	private String app_title;
	private String app_des;
	private String app_url;
	
	public AppInfo(int icon_id,String app_title,String app_des,String app_url){
		this.icon_id=icon_id;
		this.app_title=app_title;
		this.app_des=app_des;
		this.app_url=app_url;
	}
	public int getIcon_id(){return icon_id;}
	public void setIcon_id(int icon_id){this.icon_id=icon_id;}
	public String getApp_title(){return app_title;}
	public void setApp_title(String app_title){this.app_title=app_title;}
	public String getApp_des(){return app_des;}
	public void setApp_des(String app_des){this.app_des=app_des;}
	public String getApp_url(){return app_url;}
	public void setApp_url(String app_url){this.app_url=app_url;}
}
