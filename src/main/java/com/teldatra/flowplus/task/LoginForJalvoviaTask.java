/*
 * Logs in with a mobile number and password and no check code. On success it fills the shared User
 * from the reply and writes the credentials through ProfileManager. On failure it blanks the
 * stored credentials. getReqStr sends the hashed password, and getResult then parses the inherited
 * httpResult, updates the global user, and sets isTips for getTips.
 */
package com.teldatra.flowplus.task;

import android.content.Context;

import com.teldatra.flowplus.entity.Message;
import com.teldatra.flowplus.entity.User;
import com.teldatra.flowplus.manager.GlobalValueManager;
import com.teldatra.flowplus.manager.ProfileManager;
import com.teldatra.flowplus.task.util.MsgUtil;
import com.teldatra.flowplus.util.Logger;
import com.teldatra.flowplus.util.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login Task
 * @Description 登录
 */
public class LoginForJalvoviaTask extends BaseTask{
	private final String TAG = "LoginTask";
	private String mId="";
	private String mPassword="";
	private String retLogin = "";
	/**
	 * This flag is true only when the reply content has an "isLogin" value of true.
	 */
	private boolean isTips = false;
	public LoginForJalvoviaTask(Context context,String id,String password) {
		super(context);
		mId = id;
		mPassword = password;
	}

	@Override
	protected String getActionName() {
		
		return "gyLogin.ajax";
	}

	@Override
	protected String getReqStr() {

		
		JSONObject json = new JSONObject();
		StringBuffer md5SSb = new StringBuffer();
		try {
			json.put("usermobile", mId);
			// The server receives MD5 of the raw password. The signing string is the mobile number
			// followed by that same hash.
			json.put("password", MD5Util.MD5(mPassword));
			md5SSb.append(mId+"");
			md5SSb.append(MD5Util.MD5(mPassword));
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		// No session exists yet, so the message is built with an empty access key and a user id of
		// 0.
		String req = MsgUtil.getMsgStr("",0L,json,md5SSb.toString(),mContext);
		// the request carries the password hash, so it is not logged
		Logger.d(TAG, "request built");
		return req;
	}

	public String getResult(){
		String acess = "";
		long userid = 0;
        Message ret = MsgUtil.getMessageFromStr(httpResult);
		if (ret.getMsgbody().getErrorcode().equals("00")) {
			retLogin = "success";
			// The cached User object is updated in place. Its fields change only when the reply
			// contains "userinfo", and the access key is read from the top level of the content
			// rather than from userinfo.
			User user = GlobalValueManager.getInstance(mContext).getUser();
			try {
					if(ret.getMsgbody().getMsgContent().has("userinfo")) {
						JSONObject ausrinfo = ret.getMsgbody().getMsgContent().getJSONObject("userinfo");
						user.setUsermobile(ausrinfo.has("usermobile") ? ausrinfo.getString("usermobile"):"");
						user.setUserid(ausrinfo.has("userid") ? ausrinfo.getLong("userid"):0);
						user.setRemain(ausrinfo.has("remain") ? ausrinfo.getDouble("remain"):0);
						user.setNickname(ausrinfo.has("nickname") ? ausrinfo.getString("nickname"):"");
						user.setEmail(ausrinfo.has("email") ? ausrinfo.getString("email"):"");
						user.setHeadpic(ausrinfo.has("headpic") ? ausrinfo.getString("headpic"):"");
						user.setAddress(ausrinfo.has("address") ? ausrinfo.getString("address"):"");
						user.setAccesskey(ret.getMsgbody().getMsgContent().has("accesskey") ? ret.getMsgbody().getMsgContent().getString("accesskey"):"");
					}
					
					isTips = ret.getMsgbody().getMsgContent().has("isLogin") ? ret.getMsgbody().getMsgContent().getBoolean("isLogin"):false;
					// If a JSONException occurs before this point, acess and userid keep their
					// defaults of "" and 0, and those defaults are what gets persisted below.
					acess = user.getAccesskey();
					userid = user.getUserid();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The profile is written even when parsing failed part way, and the plain password
			// given to the constructor is stored. GlobalValueManager.setUser runs only after all
			// four values are saved.
			ProfileManager.getInstance().setAcess(mContext, acess);
	    	ProfileManager.getInstance().setUserid(mContext, userid);
	    	ProfileManager.getInstance().setPassword(mContext, mPassword);
	    	ProfileManager.getInstance().setUsername(mContext, mId);
			GlobalValueManager.getInstance(mContext).setUser(mContext);
		} else {
			// On failure, the server's description follows a fixed login-failure prefix, and all
			// four stored credentials are reset to empty or 0.
			retLogin = "登录失败："+ret.getMsgbody().getErrordescription();
			ProfileManager.getInstance().setAcess(mContext, "");
	    	ProfileManager.getInstance().setUserid(mContext, 0);
	    	ProfileManager.getInstance().setPassword(mContext, "");
	    	ProfileManager.getInstance().setUsername(mContext, "");
		}

		return retLogin;
	}
	public boolean getTips()  {
		return isTips;
	}
}
