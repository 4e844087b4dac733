/*
 * Asks the server to send a verification code to a mobile number for a given type, without a
 * logged-in user. BaseTask skips the login check for this task, so only getResult judges the
 * reply.
 */
package com.teldatra.flowplus.task;

import android.content.Context;

import com.teldatra.flowplus.entity.Message;
import com.teldatra.flowplus.task.util.MsgUtil;
import com.teldatra.flowplus.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
  * @ClassName: GetCheckNoTask
 */
public class GetCheckNoTask extends BaseTask {

	private final String TAG = "GetCheckNoTask";
	private String mobile = "";
	private String type = "";

	public GetCheckNoTask(Context context, String mobile, String type) {
		super(context);
		this.mobile = mobile;
		this.type = type;
	}

	@Override
	protected String getActionName() {
		return "acquireCheckNo.ajax";
	}

	@Override
	protected String getReqStr() {

		JSONObject body = new JSONObject();
		StringBuffer md5Str = new StringBuffer();
		try {
			body.put("usermobile", mobile);
			body.put("type", type);

			// The signature is the mobile followed by the type. For example, "m" and "1" give
			// "m1".
			md5Str.append(mobile).append(type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String req = MsgUtil.getMsgStr("", 0L, body, md5Str.toString(), mContext);
		Logger.d(TAG, "request:" + req);
		return req;
	}

	/**
	 * Parses httpResult, so call it only after a successful run. "00" gives "success"; any other
	 * code gives the failure prefix and the server's description.
	 */
	public String getResult() {

		Message message = MsgUtil.getMessageFromStr(httpResult);
		String result="";

		if (message.getMsgbody().getErrorcode().equals("00")) {

			result = "success";

		} else {
			result = "获取验证码失败:" + message.getMsgbody().getErrordescription();
		}

		return result;

	}

}
