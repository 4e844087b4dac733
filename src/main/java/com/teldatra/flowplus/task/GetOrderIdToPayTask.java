/*
 * Creates a payment order for a flow package and a mobile number, then returns the order details
 * from the server. The body holds the mobile, the package id and the current time, and is sent
 * with the stored user's key and id. After the task finishes, getResult fills the single Order
 * object that getOrder returns.
 */
package com.teldatra.flowplus.task;

import android.content.Context;

import com.teldatra.flowplus.entity.Message;
import com.teldatra.flowplus.entity.Order;
import com.teldatra.flowplus.entity.User;
import com.teldatra.flowplus.manager.GlobalValueManager;
import com.teldatra.flowplus.task.util.MsgUtil;
import com.teldatra.flowplus.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderIdToPayTask extends BaseTask {

	private final String TAG = "GetOrderIdToPayTask";
	private String result = "";
	private String usermobile;
	private String flowPackageid;
	private Order order = new Order();

	public GetOrderIdToPayTask(Context context, String phone,
			String flowpackageid) {
		super(context);
		usermobile = phone;
		flowPackageid = flowpackageid;
	}

	@Override
	protected String getActionName() {
		return "rechargeRequest.ajax";
	}

	@Override
	protected String getReqStr() {
		JSONObject body = new JSONObject();
		StringBuffer md5Str = new StringBuffer();
		try {
			Date date = new Date();
			// The time uses the device's default time zone and is precise to the second. It is
			// formatted once, so the body and the signature carry the same string.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = df.format(date);
			
			body.put("usermobile", usermobile);
			body.put("flowpackageid", flowPackageid);
			body.put("time", time);
			
			// The signature order is mobile, package id, then time. For example, "m", "p" and a
			// time string t give "mpt".
			md5Str.append(usermobile).append(flowPackageid).append(time);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Needs a stored user, because the result of getUser is used without a null check.
		User user = GlobalValueManager.getInstance(mContext).getUser();
		String req = MsgUtil.getMsgStr(user.getAccesskey(), user.getUserid(),
				body, md5Str.toString(), mContext);
		Logger.d(TAG, "request:" + req);
		return req;
	}

	/**
	 * On "00" each field found in msgContent is copied to the order; a missing field becomes "" or
	 * 0. On any other code the result is the server's description, with no prefix.
	 */
	public String getResult() {

		Message message = MsgUtil.getMessageFromStr(httpResult);
		if (message.getMsgbody().getErrorcode().equals("00")) {

			result = "success";

			JSONObject resultObject = message.getMsgbody().getMsgContent();
			try {
				order.setUsermobile(resultObject.has("usermobile") ? resultObject.getString("usermobile") : "");
				order.setPrice(resultObject.has("price") ? resultObject.getDouble("price") : 0);
				// The key is read exactly as spelled, "singnature".
				order.setSingnature(resultObject.has("singnature") ? resultObject.getString("singnature") : "");
				order.setOrderid(resultObject.has("orderid") ? resultObject.getString("orderid") : "");
				order.setFlowpackgename(resultObject.has("flowpackgename") ? resultObject.getString("flowpackgename") : "");

			} catch (JSONException e) {
				// Fields copied before the error keep their values, and the result stays
				// "success".
				e.printStackTrace();
			}

		} else {
			result = message.getMsgbody().getErrordescription();
		}

		return result;

	}

	/**
	 * Returns the same instance on every call. Its fields are filled only after getResult has seen
	 * code "00".
	 */
	public Order getOrder() {
		return order;
	}

}
