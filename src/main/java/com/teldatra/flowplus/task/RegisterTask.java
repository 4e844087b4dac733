/*
 * Registers a new account with a mobile number, check code, email, address and name. No session
 * exists at this point, so the request is built without an access key. getResult reports "success"
 * on code "00". Otherwise it returns a fixed registration-failure prefix followed by the server's
 * description.
 */
package com.teldatra.flowplus.task;

import android.content.Context;

import com.teldatra.flowplus.entity.Message;
import com.teldatra.flowplus.task.util.MsgUtil;
import com.teldatra.flowplus.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register Task
 * @Description 注册
 */
public class RegisterTask extends BaseTask{

	private final String TAG = "RegisterTask";

	private String mUserMobile = "";
	private String mCheck = "";
	private String mEmail = "";
	private String mAddress = "";
	private String mName = "";
	
	private String result = "";

	public RegisterTask(Context context,String id,String check,String email,String address,String name) {
		super(context);
		mUserMobile = id;
		mCheck = check;
		mEmail = email;
		mAddress = address;
		mName = name;
	}

	@Override
	protected String getActionName() {
		return "userRegister.ajax";
	}

	@Override
	protected String getReqStr() {

		JSONObject json = new JSONObject();
		StringBuffer md5SSb = new StringBuffer();
		try {
			json.put("checkno", mCheck);
			json.put("usermobile", mUserMobile);
			json.put("address", mAddress);
			json.put("email", mEmail);
			json.put("username", mName);
			
			// The signing order (mobile, name, address, email, check code) differs from the JSON
			// insertion order, and the server-side check depends on this exact sequence.
			md5SSb.append(mUserMobile+"");
			md5SSb.append(mName);
			md5SSb.append(mAddress);
			md5SSb.append(mEmail);
			md5SSb.append(mCheck);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The message is built with an empty access key and user id 0 because the user is not
		// logged in yet.
		String req = MsgUtil.getMsgStr("",0L,json,md5SSb.toString(),mContext);
		Logger.d(TAG, "request:"+req);
		return req;
	}

	public String getResult(){
        Message ret = MsgUtil.getMessageFromStr(httpResult);
		if (ret.getMsgbody().getErrorcode().equals("00")) {
			result = "success";
		} else {
			result = "注册失败："+ret.getMsgbody().getErrordescription();
		}
		return result;
	}
}
