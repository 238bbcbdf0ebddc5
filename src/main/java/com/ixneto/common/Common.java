/*
 * Holds the app's process-wide constants and mutable static state: page codes, message and result
 * codes, login and settings flags, storage paths, the country list, and the share-platform and
 * recommended-app tables. Every field is static, so all classes read and write the same values.
 * Nothing here saves them, so the flags go back to their initial values when the process restarts.
 * The country name array and its icon array are parallel and must keep the same order and length.
 */
package com.ixneto.common;

import android.os.Bundle;
import android.os.Environment;

import com.ixneto.activity.R;
import com.ixneto.user.AppInfo;
import com.ixneto.user.PingTaiInfo;

public class Common {
	
	//***************************页面代码******************************//
	public static final int MAIN_PAGE = 1;//主页
	public static final int SETTING_PAGE = 2;//设置页面
	public static final int LANMU_PAGE = 3;//栏目页面
	public static final int WEIBOLOGIN_PAGE = 4;//登录页面
	public static final int SHOUCANG_PAGE = 5;//收藏页面
	public static final int REMENPAIHANG_PAGE = 6;//热门新闻列表页面
	public static final int NEWS_PAGE = 7;//新闻页面
	public static final int DIANPING_PAGE = 8;//点评页面
	public static final int PINGLUN_PAGE = 9;//评论页面
	public static final int WRITEDIANPING_PAGE = 10;//写评论页面
	
	//***********************新浪微博相关******************************//
	public static final String APP_KEY = "YOUR_SINA_APP_KEY";
	public static final String REDIRECT_URL = "http://appask.publisher.example/app";
	/**
	 * Scope entries are joined by string concatenation with commas and no spaces, so every piece
	 * except the last must end with a comma.
	 */
	public static final String SCOPE = 
			"email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	
	
	//***********************上传图片*********************************//
	public static Bundle result_values = null;
	public static int mNetWorkState = 0;//网络连接状态
	
	/**
	 * The 10001 to 10005 range does not overlap the page codes 1 to 10 or the result codes 100 to
	 * 105.
	 */
	public static final int UPDATE_LOGO = 10001;//更新图片头像
	public static final int UPDATE_PPT = 10002;
	public static final int UPDATE_MAIN_LIST = 10003;
	public static final int UPLOAD_USERINFO = 10004;
	public static final int UPLOAD_CHANGEUSERINFO = 10005;
	
	public static boolean isFirstLogin = false;//判断是不是第一次 登陆
	public static boolean isSinaLogin = false;//是否有新浪登陆
	public static boolean isTecentLogin = false;//是否有腾讯登陆
	
	public static final String FILE_PATH = "file/";
	public static final String IMG_PATH = "img/";
	
	/**
	 * Computed once when the class loads, so a later change of external storage is not picked up.
	 * It ends in a slash so that FILE_PATH and IMG_PATH can be appended directly.
	 */
	public static final String PATH = Environment.getExternalStorageDirectory()+"/jiemo/";
	
	//夜间模式是否选中
	public static boolean isYejian = false;
	//大字号是否选中
	public static boolean isDazihao = false;
	//自动下载是否选中
	public static boolean isAutodownload = false;
	//摇一摇是否选中
	public static boolean isYaoyiyao = false;
	//推送是否选中
	public static boolean isTuisong = false;
	
	//定义是否可以 类似 收藏等操作
	public static boolean isShare = false;
	//是否无图模式
	public static boolean isNoImg = false;
	
	public static final int RESULT_EXIT = 100;
	public static final int RESULT_SINA = 101;
	public static final int RESULT_TECENT = 102;
	public static final int RESULT_SETTING = 103;
	
	public static final int RESULT_COUNTRY_CANCEL = 104;
	public static final int RESULT_COUNTRY_OK = 105;
	
	/**
	 * The country at index i here has the flag icon at myCountry_ic[i]. Both arrays hold 10
	 * entries, and the trailing commas add none.
	 */
	public static final String[] myCountry = {"日本","美国","英国","德国",
		"澳大利亚","新西兰","法国","加拿大","新加坡","荷兰",};
	
	public static final int[] myCountry_ic = {R.drawable.ic_jp,R.drawable.ic_us,
		R.drawable.ic_uk, R.drawable.ic_ger,R.drawable.ic_aus,R.drawable.ic_xxl,
		R.drawable.ic_fr, R.drawable.ic_ca, R.drawable.ic_si, R.drawable.ic_ho,};
	//当前选择的国家
	public static String countryId = "";
	
	/**
	 * The initial 0 matches none of the page codes above.
	 */
	public static int current_page = 0;
	
	
	public static PingTaiInfo[] pingtai = new PingTaiInfo[]{
		new PingTaiInfo("新浪微博", R.drawable.sinalogo),
		new PingTaiInfo("腾讯微博", R.drawable.tecentlogo),
		new PingTaiInfo("微信好友", R.drawable.wechatlogo),
		new PingTaiInfo("朋友圈", R.drawable.circlelogo)
	};
	
	///name和nameid 前面图片的id
	public static String TX = "tx_";
	public static String S = "s_";
	
	public static final String pinglunzan_other_zan[] = {"赞同评论"};
	public static final String pinglunzan_other_unzan[] = {"取消赞同评论"};
	public static final String pinglunzan_own[] = {"删除评论"};
	
	public static boolean isLockyaoyiyao = false;
	
	/**
	 * One entry, whose download link equals UrlPath.jiemowenUrl, so a change to one must be made
	 * in the other too.
	 */
	public static AppInfo app[] = new AppInfo[]{
		new AppInfo(R.drawable.jiemowenlogo, "示例问答", "100多位涉足不同领域的专业咨询顾问实时在线，免费解答各种出国留学相关问题。","http://www.expertapp.example/anroid_down.html")
	};
	
	public static boolean isSelectCountry = false;
}
