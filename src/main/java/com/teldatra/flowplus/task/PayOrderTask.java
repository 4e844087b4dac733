/*
 * Confirms payment of an order and reads the account balance that remains afterwards. The flag
 * chooses how the signature is built. getReqStr signs and sends the request, then getResult parses
 * the inherited httpResult and stores the balance, which getRemain returns.
 */
package com.teldatra.flowplus.task;

import android.content.Context;

import com.teldatra.flowplus.entity.Message;
import com.teldatra.flowplus.entity.User;
import com.teldatra.flowplus.manager.GlobalValueManager;
import com.teldatra.flowplus.task.util.MsgUtil;
import com.teldatra.flowplus.util.Logger;
import com.teldatra.flowplus.util.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderTask extends BaseTask{
	private final String TAG = "PayOrderTask";
	private String orderId;
	private String flag;
	private String psw;
	/**
	 * This stays 0 until a successful reply is parsed, and also when the reply has no "remain"
	 * field.
	 */
	private double remain;
	
	private String result = "";

	public PayOrderTask(Context context, String orderid, String flag, String psw) {
		super(context);
		
		this.orderId = orderid;
		this.flag = flag;
		this.psw = psw;
	}

	@Override
	protected String getActionName() {
		
		return "confirmPay.ajax";
	}

	@Override
	protected String getReqStr() {

		JSONObject json = new JSONObject();
		StringBuffer md5SSb = new StringBuffer();
		User user = GlobalValueManager.getInstance(mContext).getUser();
		long userid = user.getUserid();
		String accString = user.getAccesskey();
		String sig;
	
		// Flag "0" signs with the access key, and any other flag signs with MD5 of the payment
		// password. For example, order "A1", user 7 and key "k" give MD5("A17k"). A null flag
		// would throw here.
		if(flag.equals("0"))
			sig = MD5Util.MD5(orderId+userid+accString);
		else
			sig = MD5Util.MD5(orderId+userid+MD5Util.MD5(psw));
		try {
			json.put("orderid", orderId);
			json.put("flag", flag);
			json.put("signature", sig);
			
			// The signing string repeats the three JSON values in order: order id, flag, then
			// signature.
			md5SSb.append(orderId);
			md5SSb.append(flag);
			md5SSb.append(sig);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		String req = MsgUtil.getMsgStr(user.getAccesskey(),user.getUserid(),json,md5SSb.toString(),mContext);
		Logger.d(TAG, "request:"+req);
		return req;
	}

	public String getResult(){
        Message ret = MsgUtil.getMessageFromStr(httpResult);
		if (ret.getMsgbody().getErrorcode().equals("00")) {
			result = "success";
			JSONObject msg = ret.getMsgbody().getMsgContent();

			try {
				// A missing "remain" gives 0, while a value of the wrong type is caught and leaves
				// the previous value in place.
				remain = msg.has("remain") ? msg.getDouble("remain") : 0;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			result = ret.getMsgbody().getErrordescription();
		}

		return result;
	}
	public double getRemain () {
		return remain;
	}
}
