/*
 * Fetches the trade records for one mobile number within a start and end time and turns the reply
 * into TradeRec objects. The base task uses getActionName and getReqStr to send the call.
 * getResult then parses the inherited httpResult field, so it only makes sense once that field
 * holds the reply. Parsed records collect in tradeRecs, which getTradeRecList returns to the
 * caller.
 */
package com.teldatra.flowplus.task;

import android.content.Context;

import com.teldatra.flowplus.entity.Message;
import com.teldatra.flowplus.entity.TradeRec;
import com.teldatra.flowplus.entity.User;
import com.teldatra.flowplus.manager.GlobalValueManager;
import com.teldatra.flowplus.task.util.MsgUtil;
import com.teldatra.flowplus.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTradeRecByTimeTask extends BaseTask{

	private final String TAG = "GetTradeRecTask";
	private int page;
	private String userMobile;
	private String startTime;
	private String endTime;
	/**
	 * Records are only ever appended and the list is never cleared, so each successful getResult
	 * call adds its rows again.
	 */
	private ArrayList<TradeRec> tradeRecs = new ArrayList<TradeRec>();
	private String result = "";
	
	public GetTradeRecByTimeTask(Context context, int pagem, String mobile, String start, String end) {
		super(context);
		
		page = pagem;
		userMobile = mobile;
		startTime = start;
		endTime = end;
	}

	@Override
	protected String getActionName() {
		
		return "tradeInfoByUserMobile.ajax";
	}

	@Override
	protected String getReqStr() {

		
		JSONObject json = new JSONObject();
		StringBuffer md5SSb = new StringBuffer();
		try {
			json.put("usermobile", userMobile);
			json.put("starttime", startTime);
			json.put("endtime", endTime);
			// The signing string joins the values in the same order as the JSON fields, with no
			// separators. For example, mobile "138", start "a" and end "b" give "138ab".
			md5SSb.append(userMobile);
			md5SSb.append(startTime);
			md5SSb.append(endTime);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		// The message is signed with the cached user's access key and id. getUser is dereferenced
		// directly, so a user must already be loaded.
		User user = GlobalValueManager.getInstance(mContext).getUser();
		String req = MsgUtil.getMsgStr(user.getAccesskey(),user.getUserid(),json,md5SSb.toString(),mContext);
		Logger.d(TAG, "request:"+req);
		return req;
	}
	public String getResult(){
        	Message ret = MsgUtil.getMessageFromStr(httpResult);
		// Only error code "00" counts as success. Any other code returns the server's error
		// description instead of "success".
		if (ret.getMsgbody().getErrorcode().equals("00")) {
			result = "success";
			JSONObject msg = ret.getMsgbody().getMsgContent();
			JSONArray ary = new JSONArray();
			try {
				ary = msg.getJSONArray("resultlist");
				for (int i = 0; i < ary.length(); i++) {
					JSONObject iOjbect = ary.getJSONObject(i);
					TradeRec tradeRec = new TradeRec();
					// A missing key falls back to 0 or an empty string. A value of the wrong type
					// throws a JSONException, which ends the loop early but keeps the records
					// already added, and result stays "success".
					tradeRec.setTime(iOjbect.has("time") ? iOjbect.getLong("time"):0);
					tradeRec.setUsermobile(iOjbect.has("usermobile") ? iOjbect
							.getString("usermobile") : "");
					tradeRec.setProductname(iOjbect.has("productname") ? iOjbect
							.getString("productname") : "");
					tradeRec.setSaleprice(iOjbect.has("saleprice") ? iOjbect
							.getDouble("saleprice") : 0);
					tradeRec.setRealprice(iOjbect.has("realprice") ? iOjbect
							.getDouble("realprice") : 0);
					tradeRec.setStatus(iOjbect.has("status") ? iOjbect
							.getString("status") : "");
					
					tradeRecs.add(tradeRec);

				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			result = ret.getMsgbody().getErrordescription();
		}

		return result;
	}
	
	public ArrayList<TradeRec> getTradeRecList() {
		return tradeRecs;
	}
}
