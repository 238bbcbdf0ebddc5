/*
 * Builds request bodies for a server API as JSON strings. Each method puts a "type" code naming
 * the request, adds its parameters, and serialises the object. No method sends anything or shares
 * state. On a JSONException the error is printed and an empty string is returned. Most values are
 * stored as ""+value, so a null argument becomes the text "null" and a page number 3 becomes "3".
 * Values put without that prefix are left out of the body when null, because org.json's put
 * removes the key for a null value.
 */
package com.ixneto.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * 获取头条json
	 */
	public static String getMainImgJson(){
		JSONObject jsonObj = new JSONObject();
		String jsonStr="";		
		try {
			// Type "0" here and "1" in getMainPPTJson are the only difference between these two
			// bodies.
			jsonObj.put("type","0");
			jsonStr=jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return jsonStr;
	}
	/**
	 * 获取头条json
	 */
	public static String getMainPPTJson(){
		JSONObject jsonObj = new JSONObject();
		String jsonStr="";		
		try {
			jsonObj.put("type","1");
			jsonStr=jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return jsonStr;
	}
	/**
	 * 获取新闻、话题列表json
	 */
	public static String getNewsListJson(int page){
		JSONObject jsonObj = new JSONObject();
		String jsonStr="";		
		try {
			jsonObj.put("type","2");
			jsonObj.put("page",""+page);
			jsonStr=jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return jsonStr;
	}
	/**
	 * 获取栏目json
	 */
	public static String getLanmuListJson(){
		JSONObject jsonObj = new JSONObject();
		String jsonStr="";		
		try {
			jsonObj.put("type","3");
			jsonStr=jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return jsonStr;
	}
	/**
	 * 获取二级栏目json
	 */
	public static String getLanmuSecondJson(int id){
		JSONObject jsonObj = new JSONObject();
		String jsonStr="";		
		try {
			// Uses the same type "3" as getLanmuListJson; the added id is what marks the
			// second-level request.
			jsonObj.put("type","3");
			jsonObj.put("id",""+id);
			jsonStr=jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return jsonStr;
	}
	/**
	 * 获取栏目详情列表json
	 */
	public static String getLanmuList2Json(String id){
		JSONObject jsonObj = new JSONObject();
		String jsonStr="";		
		try {
			jsonObj.put("type","4");
			jsonObj.put("id",""+id);
			jsonStr=jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return jsonStr;
	}
	
	/**
	 * 获取新闻详情json
	 */
	public static String getNewsInfoJson(String nid,float screenwidth){
		JSONObject jsonObj = new JSONObject();
		String jsonStr="";		
		try {
			jsonObj.put("type","5");
			jsonObj.put("nid",""+nid);
			// The width is sent reduced by 20 and as a string, so 720f becomes "700.0".
			jsonObj.put("screenwidth",""+(screenwidth-20));
			// isget is a JSON number: 0 here, 1 in getNewsInfodianpingJson.
			jsonObj.put("isget",0);
			jsonStr=jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return jsonStr;
	}
	
	public static String getNewsInfodianpingJson(String nid,float screenwidth,String userid){
		JSONObject jsonObj = new JSONObject();
		String jsonStr="";		
		try {
			jsonObj.put("type","5");
			jsonObj.put("nid",""+nid);
			// Here the width goes in unchanged, as a JSON number rather than a reduced string.
			jsonObj.put("screenwidth",screenwidth);
			// userid is put as it is, so a null userid leaves the key out.
			jsonObj.put("userid",userid); 
			jsonObj.put("isget",1);
			jsonStr=jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return jsonStr;
	}
	
	public static String getNewsInfoCancelShoucang(String nid,float screenwidth,String userid){
		JSONObject jsonObj = new JSONObject();
		String jsonStr="";		
		try {
			jsonObj.put("type","17");
			jsonObj.put("nid",""+nid);
			jsonObj.put("userid",userid); 
			jsonStr=jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return jsonStr;
	}
	
	/**
	 * 获取新闻评论列表
	 */
	public static String getNewsPinglunJson(String nid){
		JSONObject jsonObj = new JSONObject();
		String jsonStr="";		
		try {
			jsonObj.put("type","6");
			jsonObj.put("nid",""+nid);
			jsonStr=jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return jsonStr;
	}
	
	/**
	 * 获取热门新闻
	 */
	public static String getHotListJson(){
		JSONObject jsonObj = new JSONObject();
		String jsonStr="";		
		try {
			jsonObj.put("type","7");
			jsonStr=jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return jsonStr;
	}
	
	/**
	 * 点赞
	 */
	public static String ZanJson(String nid,String pid,String userid,int zan){
		JSONObject jsonObj = new JSONObject();
		String jsonStr="";		
		try {
			jsonObj.put("type","8");
			jsonObj.put("nid", ""+nid);
			jsonObj.put("pid", ""+pid);
			jsonObj.put("userid", ""+userid);
			// All four values are stringified: zan 1 becomes "1", and a null id becomes "null".
			jsonObj.put("zan", ""+zan);
			jsonStr=jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return jsonStr;
	}
	/**
	 * 用户信息
	 */
	public static String UserInfoJson(String uid,String nick,String username,String weibotype,String country,String headurl){
		JSONObject jsonObj = new JSONObject();
		String jsonStr="";		
		try {
			jsonObj.put("type","9");
			jsonObj.put("id", ""+uid);
			jsonObj.put("nick", ""+nick);
			jsonObj.put("username", ""+username);
			// weibotype must hold an integer. A null or non-numeric value throws
			// NumberFormatException, which is not caught here and leaves the method. The parsed
			// value is sent as a JSON number.
			jsonObj.put("weibotype", Integer.parseInt(weibotype));
			jsonObj.put("country", country);
			jsonObj.put("headurl", ""+headurl);
			

			jsonStr=jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return jsonStr;
	}
	
	/**
	 * 修改用户信息
	 */
	public static String ChangeUserInfoJson(String uid,String country){
		JSONObject jsonObj = new JSONObject();
		String jsonStr="";		
		try {
			jsonObj.put("type","15");
			// The user id goes under "userid" here, while UserInfoJson uses "id".
			jsonObj.put("userid", ""+uid);
			jsonObj.put("country", country);
			
			jsonStr=jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return jsonStr;
	}
	
	/**
	 * 收藏列表
	 */
	public static String getShoucangListJson(String userid){
		JSONObject jsonObj = new JSONObject();
		String jsonStr="";		
		try {
			jsonObj.put("type","10");
			// userid is put as it is here, unlike ShoucangJson, which stringifies it.
			jsonObj.put("userid", userid);
			jsonStr=jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return jsonStr;
	}
	
	/**
	 * 收藏
	 */
	public static String ShoucangJson(String nid,String userid){
		JSONObject jsonObj = new JSONObject();
		String jsonStr="";		
		try {
			jsonObj.put("type","11");
			jsonObj.put("nid", ""+nid);
			jsonObj.put("userid", ""+userid);
			jsonStr=jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return jsonStr;
	}
	
	/**
	 * 上传评论
	 */
	public static String WritePinglunJson(String userid,String pinfo,String nid){
		JSONObject jsonObj = new JSONObject();
		String jsonStr="";		
		try {
			jsonObj.put("type","12");
			jsonObj.put("userid", ""+userid);
			// pinfo and nid are put as they are while userid is stringified, so a null comment
			// text drops its key.
			jsonObj.put("pinfo", pinfo);
			jsonObj.put("nid", nid);
			jsonStr=jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return jsonStr;
	}
	
	/**
	 * 下载页面
	 */
	public static String getDownload(){
		JSONObject jsonObj = new JSONObject();
		String jsonStr="";		
		try {
			jsonObj.put("type","13");
			jsonStr=jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return jsonStr;
	}
	
	/**
	 * 意见反馈
	 */
	public static String FeedBack(String username,String fankui){
		JSONObject jsonObj = new JSONObject();
		String jsonStr="";		
		try {
			jsonObj.put("type","14");
			jsonObj.put("fankui", fankui);
			jsonStr=jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return jsonStr;
	}
	
	/**
	 * 设备统计
	 */
	public static String DeviceJson(String deviceID,String userid){
		JSONObject jsonObj = new JSONObject();
		String jsonStr="";		
		try {
			jsonObj.put("type","16");
			// The device id goes under "f_dev_id"; as with userid, a null value drops the key.
			jsonObj.put("f_dev_id", deviceID);
			jsonObj.put("userid", userid);
			jsonStr=jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return jsonStr;
	}
	
	
	/**
	 * 检测更新
	 */
	public static String UpdateJson(){
		JSONObject jsonObj = new JSONObject();
		String jsonStr="";		
		try {
			jsonObj.put("type","18");
			jsonStr=jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return jsonStr;
	}
	
	/**
	 * 自动切换国内国外外频道
	 */
	public static String CountryJson(String userid){
		JSONObject jsonObj = new JSONObject();
		String jsonStr="";		
		try {
			jsonObj.put("type","19");
			jsonObj.put("userid", userid);
			jsonStr=jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return jsonStr;
	}	
	
    /**
     * 删除评论
     * */
	 public static String DelPinglun(String pid){
			JSONObject jsonObj = new JSONObject();
			String jsonStr="";
			try {
				jsonObj.put("type","20");
				// pid is put as it is, not stringified, so a null pid drops the key.
				jsonObj.put("pid",pid);
				jsonStr=jsonObj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonStr;
		}
}
