/*
 * Loads the recharge packages offered for a mobile number. The request signs only the mobile and
 * carries the stored user's key and id. getResult fills one list with the regular packages
 * followed by the red-list packages, and counts the red ones in flowRedSize. Callers can split the
 * list with that count.
 */
package com.teldatra.flowplus.task;

import android.content.Context;

import com.teldatra.flowplus.entity.FlowPackage;
import com.teldatra.flowplus.entity.Message;
import com.teldatra.flowplus.entity.User;
import com.teldatra.flowplus.manager.GlobalValueManager;
import com.teldatra.flowplus.task.util.MsgUtil;
import com.teldatra.flowplus.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
  * @ClassName: GetFlowPackgeTask
 */
public class GetFlowPackgeTask extends BaseTask {

	private final String TAG = "GetFlowPackgeTask";
	private String userMobile = "";
	private String result = "";
	
	private ArrayList<FlowPackage> flowPackages = new ArrayList<FlowPackage>();
	private int flowRedSize = 0;

	public GetFlowPackgeTask(Context context, String phone) {
		super(context);
		userMobile = phone;
	}

	@Override
	protected String getActionName() {
		return "selectRechangeInfo.ajax";
	}

	@Override
	protected String getReqStr() {
		JSONObject body = new JSONObject();
		StringBuffer md5Str = new StringBuffer();
		try {
			body.put("usermobile", userMobile);
			md5Str.append(userMobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		User user = GlobalValueManager.getInstance(mContext).getUser();
		// Needs a stored user, because the result of getUser is used without a null check.
		String req = MsgUtil.getMsgStr(user.getAccesskey(), user.getUserid(), body, md5Str.toString(), mContext);
		Logger.d(TAG, "request:" + req);
		return req;
	}

	public String getResult() {

		Message message = MsgUtil.getMessageFromStr(httpResult);
		if (message.getMsgbody().getErrorcode().equals("00")) {

			result = "success";

			JSONObject resultObject = message.getMsgbody().getMsgContent();
			JSONArray resultArray = new JSONArray();

			try {		

				// "flowlist" is required. If it is missing, the list stays empty but the result is
				// still "success". A field missing from an entry becomes "" or 0.
				resultArray = resultObject.getJSONArray("flowlist");
				for (int i = 0; i < resultArray.length(); i++) {
					JSONObject trade = resultArray.getJSONObject(i);
					FlowPackage rec = new FlowPackage();

					rec.setId(trade.has("flowPackageId") ? trade
							.getString("flowPackageId") : "");
					// getInt throws if flowamount is not numeric, which ends parsing and keeps
					// only the packages added so far.
					rec.setAmount(trade.has("flowamount") ? trade
							.getInt("flowamount") : 0);
					rec.setSaleprice(trade.has("saleprice") ? trade
							.getDouble("saleprice") : 0);
					rec.setRealprice(trade.has("realprice") ? trade
							.getDouble("realprice") : 0);
					rec.setProductname(trade.has("productname") ? trade
							.getString("productname"):"");
					rec.setOp(trade.has("carrieroperator") ? trade
							.getString("carrieroperator") : "");
					flowPackages.add(rec);
				}

				// Red-list entries go after the regular ones in the same list. For example, 3
				// flowlist and 2 flowRedlist entries give 5 packages; indices 3 and 4 are red, and
				// flowRedSize is 2.
				if (resultObject.has("flowRedlist")) {
					resultArray = resultObject.getJSONArray("flowRedlist");
					// The count is set before the loop. If an entry throws partway through,
					// flowRedSize can be larger than the number of red packages actually added.
					flowRedSize = resultArray.length();
					for (int i = 0; i < resultArray.length(); i++) {
						JSONObject trade = resultArray.getJSONObject(i);
						FlowPackage rec = new FlowPackage();

						rec.setId(trade.has("flowPackageId") ? trade
								.getString("flowPackageId") : "");
						rec.setAmount(trade.has("flowamount") ? trade
								.getInt("flowamount") : 0);
						rec.setSaleprice(trade.has("saleprice") ? trade
								.getDouble("saleprice") : 0);
						rec.setRealprice(trade.has("realprice") ? trade
								.getDouble("realprice") : 0);
						rec.setProductname(trade.has("productname") ? trade
								.getString("productname") : "");
						rec.setOp(trade.has("carrieroperator") ? trade
								.getString("carrieroperator") : "");
						flowPackages.add(rec);
					}
				}

			} catch (JSONException e) {
				// Packages parsed before the error stay in the list, and the result remains
				// "success".
				e.printStackTrace();
			}

		} else {
			result = message.getMsgbody().getErrordescription();
		}

		return result;

	}

	
	/**
	 * Returns the list the task keeps. Each call to getResult appends to it again.
	 */
	public ArrayList<FlowPackage> getFlowPackageList(){
		return flowPackages;
	}
	
	/**
	 * The red-list packages are the last this many elements of getFlowPackageList. The value is 0
	 * when the reply has no flowRedlist.
	 */
	public int getFlowRedSize(){
		return flowRedSize;
	}
	
}
