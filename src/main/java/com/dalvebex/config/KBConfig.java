/*
 * Gives named static getters and setters for login, vehicle, radio message, gift count and flag
 * settings, each pair reading and writing one fixed key through KBSpreferences. It holds no state
 * of its own, so every call goes straight to the shared store, which
 * KBSpreferences.initPreferences must have opened first. Before that, getters return empty
 * defaults (null, 0 or false), while setters throw a NullPointerException because the store is
 * used unchecked.
 */
package com.dalvebex.config;

public class KBConfig
{
	/**
	 * These strings are the stored key names; changing one loses any value already saved under the
	 * old name.
	 */
	private static final String JOIN_RAADIO_MSG="radio_msg";
	private static final String GIFT_NUM="giftnum";
	private static final String IS_WXLOGIN="is_wxlogin";
	private static final String TODAY_STR = "today_str";
	private static final String LOAD_FIRST = "load_first";
	private static final String IS_GET = "is_getdb";
	private static final String LOGIN_USER_NAME="login_user";
	private static final String LOGIN_USER_PWD="login_pwd";
	private static final String LOGIN_USER_NICKNAME="login_nickname";
	private static final String LOGIN_USER_CARTYPE="user_cartype";
	private static final String LOGIN_USER_CARDATA="user_cardata";
	private static final String LOGIN_USER_CARNUM="user_carnum";
	private static final String LOGIN_USER_CARJIA="user_carjia";
	private static final String LOGIN_USER_CARFDJ="user_carfdj";
	private static final String LOGIN_USER_CITYID="user_carcityid";
	private static final String LOGIN_USER_CITYNAME="user_carcityname";
	
	
	/**
	 * Returns null when the key was never set or the store is not open.
	 */
	public static String getLoginUser(){
    	return KBSpreferences.getStringValue(LOGIN_USER_NAME);
    }
    
    /**
     * The password is stored as given, as a plain string value.
     */
    public static String getLoginPwd(){
    	return KBSpreferences.getStringValue(LOGIN_USER_PWD);
    }
    
    public static String getLoginNickName(){
    	return KBSpreferences.getStringValue(LOGIN_USER_NICKNAME);
    }
    
    public static String getLoginCarType(){
    	return KBSpreferences.getStringValue(LOGIN_USER_CARTYPE);
    }
    
    public static String getLoginCarData(){
    	return KBSpreferences.getStringValue(LOGIN_USER_CARDATA);
    }
    
    /**
     * Each setter commits synchronously, so the value is written before the call returns.
     */
    public static void setLoginUser(String user){
    	KBSpreferences.setStringValue(LOGIN_USER_NAME, user);
    }
    public static void setLoginPwd(String pwd){
    	KBSpreferences.setStringValue(LOGIN_USER_PWD, pwd);
    }
    
    public static void setLoginNickName(String nickname){
    	KBSpreferences.setStringValue(LOGIN_USER_NICKNAME, nickname);
    }
    
    public static void setLoginCarType(String type){
    	KBSpreferences.setStringValue(LOGIN_USER_CARTYPE, type);
    }
    
    public static void setLoginCarData(String data){
    	KBSpreferences.setStringValue(LOGIN_USER_CARDATA, data);
    }
    
    public static String getCarNum(){
    	return KBSpreferences.getStringValue(LOGIN_USER_CARNUM);
    }
    
    public static void setCarNum(String num){
    	KBSpreferences.setStringValue(LOGIN_USER_CARNUM, num);
    }
    
    public static String getCarJia(){
    	return KBSpreferences.getStringValue(LOGIN_USER_CARJIA);
    }
    
    public static void setCarJia(String data){
    	KBSpreferences.setStringValue(LOGIN_USER_CARJIA, data);
    }
    
    public static String getCarFdj(){
    	return KBSpreferences.getStringValue(LOGIN_USER_CARFDJ);
    }
    
    public static void setCarFdj(String data){
    	KBSpreferences.setStringValue(LOGIN_USER_CARFDJ, data);
    }
    
    /**
     * Gives 0 when unset, which cannot be told apart from a stored 0; the Integer result is
     * unboxed to int here.
     */
    public static int getCarCityId(){
    	return KBSpreferences.getIntegerValue(LOGIN_USER_CITYID);
    }
    
    public static void setCarCityId(int num){
    	KBSpreferences.setIntegerValue(LOGIN_USER_CITYID,num);
    }
    
    public static String getCarCityName(){
    	return KBSpreferences.getStringValue(LOGIN_USER_CITYNAME);
    }
    
    public static void setCarCityName(String data){
    	KBSpreferences.setStringValue(LOGIN_USER_CITYNAME, data);
    }
    
    public static String getRadioMsg(){
    	return KBSpreferences.getStringValue(JOIN_RAADIO_MSG);
    }
    
    public static void setRadioMsg(String msg){
    	KBSpreferences.setStringValue(JOIN_RAADIO_MSG, msg);
    }
    
    /**
     * Same default rule as the city id: 0 when no count was stored.
     */
    public static int getGiftNum(){
    	return KBSpreferences.getIntegerValue(GIFT_NUM);
    }
    
    public static void setGiftNum(int num){
    	KBSpreferences.setIntegerValue(GIFT_NUM,num);
    }
    
    
    /**
     * False until set, and also while the store is not open.
     */
    public static boolean getIsWxLogin(){
    	return KBSpreferences.getBooleanValue(IS_WXLOGIN);
    }
    
    public static void setIsWxLogin(boolean is){
    	KBSpreferences.setBooleanValue(IS_WXLOGIN,is);
    }
   
	public static String getTodayStr(){
		return KBSpreferences.getStringValue(TODAY_STR);
	}
	
	public static void setTodayStr(String todayStr){
		KBSpreferences.setStringValue(TODAY_STR,todayStr);
	}
	
	/**
	 * Stored under its own key, separate from the one used by getIsFirst.
	 */
	public static boolean getLoadFirst(){
		return KBSpreferences.getBooleanValue(LOAD_FIRST);
	}
	
	public static void setLoadFirst(boolean flag){
		KBSpreferences.setBooleanValue(LOAD_FIRST,flag);
	}

	/**
	 * Reads the key "is_getdb"; false until setIsFirst stores true.
	 */
	public static boolean getIsFirst(){
		return KBSpreferences.getBooleanValue(IS_GET);
	}
	
	public static void setIsFirst(boolean flag){
		KBSpreferences.setBooleanValue(IS_GET,flag);
	}
}
