/*
 * Gathers the HTTP endpoints the app calls, each as a static final String. Because these are
 * compile-time constants, Java copies their values into the classes that use them, so changing one
 * means recompiling those callers too. All but the first and last share one host and path prefix.
 */
package com.ixneto.common;

public class UrlPath {
	public static final String COMPANY_URL = "http://www.publisher.example";
	/**
	 * LocalService POSTs a JSON body holding dev_id here every ten minutes. It expects an object
	 * with an integer msg and, when msg is 1, a data array of items carrying title and newsid.
	 */
	public static final String Service_url = "http://bbs.publisher.example/journal/push/getPushInfo.php";
	public static final String MainPageImgUrl = "http://bbs.publisher.example/journal/ppt_api.php";
	public static final String LanmuUrl = "http://bbs.publisher.example/journal/forum_api.php";
	public static final String MainPageListUrl = "http://bbs.publisher.example/journal/recommended_api.php";
	public static final String HotUrl = "http://bbs.publisher.example/journal/hot_api.php";
	public static final String NewsInfoUrl = "http://bbs.publisher.example/journal/content_api.php";
	public static final String PinglunUrl = "http://bbs.publisher.example/journal/comments_list_api.php";
	public static final String WritePinglunUrl = "http://bbs.publisher.example/journal/comments_api.php";
	public static final String zanUrl = "http://bbs.publisher.example/journal/praise_api.php";
	public static final String delPinglunUrl = "http://bbs.publisher.example/journal/comments_del_api.php";
	public static final String ShoucangUrl = "http://bbs.publisher.example/journal/favorites_list_api.php";
	public static final String AddShoucangUrl = "http://bbs.publisher.example/journal/favorites_api.php";
	public static final String CancelShoucang = "http://bbs.publisher.example/journal/favorites_cancel_api.php";
	
	public static final String LanmuSecondUrl = "http://bbs.publisher.example/journal/list_api.php";
	public static final String loginUrl = "http://bbs.publisher.example/journal/user_api.php";
	public static final String DownloadBackgroundUrl = "http://bbs.publisher.example/journal/download_api.php";
	public static final String FeedBackUrl = "http://bbs.publisher.example/journal/feedback_api.php";
	public static final String getCountryUrl = "http://bbs.publisher.example/journal/country_selected_api.php";
	public static final String ChangeCountry = "http://bbs.publisher.example/journal/country_api.php";
	public static final String MainImgUrl = "http://bbs.publisher.example/journal/index_img_api.php";
	public static final String autoUpdateUrl = "http://bbs.publisher.example/journal/auto_update_api.php";
	public static final String DeviceUrl = "http://bbs.publisher.example/journal/devcode_api.php";
	/**
	 * Same value as the link in Common.app; keep the two in step.
	 */
	public static final String jiemowenUrl = "http://www.expertapp.example/anroid_down.html";
}
