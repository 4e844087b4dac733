/*
 * Asks the server to reset the logged-in user's payment password. It sends an empty body signed
 * only with the cached access key and user id. getResult maps code "00" to "success" and any other
 * code to a fixed operation-failure prefix plus the server's description.
 */
package com.teldatra.flowplus.task;

import android.content.Context;

import com.teldatra.flowplus.entity.Message;
import com.teldatra.flowplus.entity.User;
import com.teldatra.flowplus.manager.GlobalValueManager;
import com.teldatra.flowplus.task.util.MsgUtil;
import com.teldatra.flowplus.util.Logger;

import org.json.JSONObject;

public class ResetPayPasswordTask extends BaseTask{

	private final String TAG = "ResetPayPasswordTask";

	private String modify;
	
	public ResetPayPasswordTask(Context context) {
		super(context);
		
	}

	@Override
	protected String getActionName() {
		
		return "resetPayPassword.ajax";
	}

	@Override
	protected String getReqStr() {

		// Both the JSON body and the signing string stay empty, so the request identifies the
		// caller only through the cached user's key and id.
		JSONObject json = new JSONObject();
		StringBuffer md5SSb = new StringBuffer();
		User user = GlobalValueManager.getInstance(mContext).getUser();

		
		String req = MsgUtil.getMsgStr(user.getAccesskey(),user.getUserid(),json,md5SSb.toString(),mContext);
		Logger.d(TAG, "request:"+req);
		return req;
	}

	public String getResult(){
        Message ret = MsgUtil.getMessageFromStr(httpResult);
		if (ret.getMsgbody().getErrorcode().equals("00")) {
			// modify is null until getResult runs, and after that it always holds either "success"
			// or the failure text.
			modify = "success";
		} else {
			modify = "操作失败："+ret.getMsgbody().getErrordescription();
		}
		return modify;
	}
	
}
