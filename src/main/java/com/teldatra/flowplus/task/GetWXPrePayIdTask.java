/*
 * Asks the server for a payment prepay id for a given amount and checks the server's signature
 * before exposing that id. The request carries a local timestamp, the amount and a fixed flag. The
 * reply's prepayid, sign and time are then checked by rebuilding the signature with MD5Util. If
 * the check fails, getPrePayId yields an empty string even though getResult still reports
 * "success".
 */
package com.teldatra.flowplus.task;

import android.content.Context;

import com.teldatra.flowplus.entity.Message;
import com.teldatra.flowplus.entity.User;
import com.teldatra.flowplus.manager.GlobalValueManager;
import com.teldatra.flowplus.task.util.MsgUtil;
import com.teldatra.flowplus.util.Logger;
import com.teldatra.flowplus.util.MD5Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWXPrePayIdTask extends BaseTask {
	
	private final String TAG = "GetWXPrePayIdTask";
	private String prepay_id = "";
	private String sign = "";
	private double payMoney = 0.0;
	
	private String result = "";

	public GetWXPrePayIdTask(Context context, double payM) {
		super(context);
		
		payMoney = payM;

	}

	@Override
	protected String getActionName() {
		
		return "wxPay.ajax";
	}

	@Override
	protected String getReqStr() {

		
		JSONObject json = new JSONObject();
		StringBuffer md5SSb = new StringBuffer();
		Date date = new Date(); 
		// The timestamp uses the device's local time zone and second precision.
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		String time = formatter.format(date);
		try {
			json.put("time", time);
			// The amount is sent as a string built from the double, so 10 becomes "10.0". The flag
			// is the number 0 in the JSON and the character "0" in the signing string.
			json.put("paymoney", payMoney+"");
			json.put("flag", 0);
			md5SSb.append(time);
			md5SSb.append(payMoney+"");
			md5SSb.append(0);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		User user = GlobalValueManager.getInstance(mContext).getUser();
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
				
				
				prepay_id = msg.getString("prepayid");
				sign = msg.getString("sign");
				String time = msg.getString("time");
				// The expected signature is MD5(MD5(prepayid) + time). For example, prepayid "p"
				// and time "t" must give MD5(MD5("p") + "t") to match sign.
				String temp = MD5Util.MD5(prepay_id);
				String Newsign = MD5Util.MD5(temp+time);
				// A mismatch clears prepay_id but leaves result as "success", so callers must test
				// the id for emptiness.
				if(!Newsign.equals(sign)) 
					prepay_id = "";
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			result = ret.getMsgbody().getErrordescription();
		}

		return result;
	}
	
	/**
	 * @return 预支付 ID，签名校验失败时为空
	 */
	public String getPrePayId() {
		return prepay_id;
	}


}
