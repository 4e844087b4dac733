/*
 * Asks the server to reset the password for a mobile number, using a verification code, and
 * reports the server's answer. The request carries no access key and user id 0. BaseTask skips the
 * login check for this task. After the task finishes, getResult turns the reply into "success" or
 * a failure message.
 */
package com.teldatra.flowplus.task;

import android.content.Context;

import com.teldatra.flowplus.entity.Message;
import com.teldatra.flowplus.task.util.MsgUtil;
import com.teldatra.flowplus.util.AESUtil;
import com.teldatra.flowplus.util.Logger;
import com.teldatra.flowplus.util.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
  * @ClassName: ForgetPswTask
 */
public class ForgetPswTask extends BaseTask {

	private final String TAG = "ForgetPswTask";
	private String mUserMobile = "";
	private String mPassword = "";
	private String mCheck = "";
	
	private String result = "";

	public ForgetPswTask(Context context, String id, String password, String check) {
		super(context);
		mUserMobile = id;
		mPassword = password;
		mCheck = check;
	}

	@Override
	protected String getActionName() {
		return "retrievePassWord.ajax";
	}

	@Override
	protected String getReqStr() {
		
		JSONObject body = new JSONObject();
		StringBuffer md5Str = new StringBuffer();
		try {
			// The signature string joins the same three values in body order: MD5 of the code,
			// then the mobile, then the encrypted password.
			body.put("checkno", MD5Util.MD5(mCheck));
			body.put("usermobile", mUserMobile);
			body.put("newpassword", AESUtil.encrypt(mPassword, "AES_KEY_PLACEHOLDER"));

			md5Str.append(MD5Util.MD5(mCheck)).append(mUserMobile).append(AESUtil.encrypt(mPassword, "AES_KEY_PLACEHOLDER"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String req = MsgUtil.getMsgStr("", 0L, body, md5Str.toString(), mContext);
		Logger.d(TAG, "request prepared");
		return req;
	}

	/**
	 * Call only after a successful run, because it parses httpResult. Error code "00" gives
	 * "success"; any other code gives the failure prefix plus the server's description.
	 */
	public String getResult() {
		
		Message message = MsgUtil.getMessageFromStr(httpResult);
		if (message.getMsgbody().getErrorcode().equals("00")) {

			result = "success";

		} else {
			result = "密码找回失败："+message.getMsgbody().getErrordescription();
		}
		
		return result;

	}
}
