/*
 * Stores the user's login values and settings in PreferenceManager through a lazily created
 * singleton. Each getter and setter reads or writes one fixed key and keeps no state of its own.
 * The context given to each call goes straight to PreferenceManager.getInstance. Missing values
 * come back as "" for strings, 0 for the user id and false for auto-pay.
 */
package com.teldatra.flowplus.manager;

import android.content.Context;

/**
 *<p>{@code ProfileManager}
 *<p>Desscription : 用户基本信息管理类
 **/
public class ProfileManager {
	private static ProfileManager instance;
	
	/**
	 * Created on first call; after clean the next call makes a new instance, which behaves the
	 * same because the object holds no fields.
	 */
	public static ProfileManager getInstance(){
		if(instance == null)
			instance = new ProfileManager();
		return instance;
	}
	
	private static final String KEY_USERNAME = "key_username";
	private static final String KEY_PASSWORD = "key_password";
	private static final String KEY_ACCESS = "key_access";
	private static final String KEY_USERID = "key_userid";
	private static final String KEY_AUTOPAY = "key_autopay";
	private static final String KEY_DOWNLOAD = "key_download";
	
	
	public void setUsername(Context content,String username){
		PreferenceManager.getInstance(content).putString(KEY_USERNAME, username);
	}
	
	public String getUsername(Context content){
		return PreferenceManager.getInstance(content).getString(KEY_USERNAME, "");
	}
	
	public void setPassword(Context content,String password){
		PreferenceManager.getInstance(content).putString(KEY_PASSWORD, password);
	}
	
	public String getPassword(Context content){
		return PreferenceManager.getInstance(content).getString(KEY_PASSWORD, "");
	}
	
	/**
	 * Writes under KEY_ACCESS, the same key that getAccess reads.
	 */
	public void setAcess(Context content,String accessid){
		PreferenceManager.getInstance(content).putString(KEY_ACCESS, accessid);
	}
	
	public String getAccess(Context content){
		return PreferenceManager.getInstance(content).getString(KEY_ACCESS, "");
	}

	public void setUserid(Context content,long userid){
		PreferenceManager.getInstance(content).putLong(KEY_USERID, userid);
	}
	
	public long getUserid(Context content){
		return PreferenceManager.getInstance(content).getLong(KEY_USERID,0);
	}
	
	public void setAutoPay(Context content,boolean auto){
		PreferenceManager.getInstance(content).putBoolean(KEY_AUTOPAY, auto);
	}
	
	public boolean getAutoPay(Context content){
		return PreferenceManager.getInstance(content).getBoolean(KEY_AUTOPAY, false);
	}
	
	/**
	 * Stores a download URL string, and getURLDownLoad returns "" until one has been saved.
	 */
	public void setURLDownLoad(Context context,String url){
		PreferenceManager.getInstance(context).putString(KEY_DOWNLOAD, url);
	}
	
	public String getURLDownLoad(Context context){
		return PreferenceManager.getInstance(context).getString(KEY_DOWNLOAD,"");
	}
	
	
	public static void clean(){
		instance = null;
	}
}
