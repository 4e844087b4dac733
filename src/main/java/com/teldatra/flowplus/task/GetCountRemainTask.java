/*
 * Fetches the logged-in user's account balance and payment history. The request carries the stored
 * user's access key and id, with an empty body and an empty signature. After the task finishes,
 * getResult parses the reply into the balance and a list of PayRec, which the two getters return.
 */
package com.teldatra.flowplus.task;

import android.content.Context;

import com.teldatra.flowplus.entity.Message;
import com.teldatra.flowplus.entity.PayRec;
import com.teldatra.flowplus.entity.User;
import com.teldatra.flowplus.manager.GlobalValueManager;
import com.teldatra.flowplus.task.util.MsgUtil;
import com.teldatra.flowplus.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
  * @ClassName: GetCountRemainTask
 */
public class GetCountRemainTask extends BaseTask {

	private final String TAG = "GetCountRemainTask";
	private String result = "";
	private double remain = 0;
	private List<PayRec> payRecs = new ArrayList<PayRec>();

	public GetCountRemainTask(Context context) {

		super(context);
	}

	@Override
	protected String getActionName() {
		return "accountBalance.ajax";
	}

	@Override
	protected String getReqStr() {

		JSONObject body = new JSONObject();
		User user = GlobalValueManager.getInstance(mContext).getUser();

		// Needs a stored user, because the result of getUser is used without a null check.
		String req = MsgUtil.getMsgStr(user.getAccesskey(), user.getUserid(), body, "", mContext);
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

				// "remain" is required. If it is missing, the JSONException skips the trade list,
				// remain stays 0, and the result is still "success".
				remain = resultObject.getDouble("remain");
				
				// "tradelist" is optional; without it the result has no records.
				if(resultObject.has("tradelist")){
					resultArray = resultObject.getJSONArray("tradelist");
				}else{
					resultArray = new JSONArray();
				}
				for (int i = 0; i < resultArray.length(); i++) {
					JSONObject trade = resultArray.getJSONObject(i);
					PayRec rec = new PayRec();

					// Each missing time or money field becomes 0. A missing paytype becomes "0",
					// which matches neither label.
					rec.setTime(trade.has("time") ? trade.getLong("time") : 0);
					rec.setMoney(trade.has("money") ? trade.getDouble("money") : 0);

					String type = trade.has("paytype") ? trade.getString("paytype") : "0";

					// Pay type "1" and "2" map to display labels. Any other value leaves the
					// record's pay type unset.
					if (type.equals("1")) {
						rec.setPaytype("微信");
					} else if (type.equals("2")) {
						rec.setPaytype("支付宝");
					}

					// Records are appended to the field, so calling getResult a second time adds
					// the same trades again.
					payRecs.add(rec);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			result = message.getMsgbody().getErrordescription();
		}

		return result;

	}
	
	public double getRemain(){
		return remain;
	}
	public List<PayRec> getPayRecList(){
		return payRecs;
	}

}
