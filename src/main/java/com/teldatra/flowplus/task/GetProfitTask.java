/*
 * Fetches the logged-in user's profit records. The request carries the stored user's key and id,
 * with an empty body and an empty signature. After the task finishes, getResult parses
 * "profitlist" into ProfitRec entries, which getProfitRecList returns.
 */
package com.teldatra.flowplus.task;

import android.content.Context;

import com.teldatra.flowplus.entity.Message;
import com.teldatra.flowplus.entity.ProfitRec;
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
  * @ClassName: GetProfitTask
 */
public class GetProfitTask extends BaseTask {

	private final String TAG = "GetProfitTask";
	private String result = "";
	private List<ProfitRec> profitRecs = new ArrayList<ProfitRec>();

	public GetProfitTask(Context context) {

		super(context);
	}

	@Override
	protected String getActionName() {
		return "selectGain.ajax";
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

				// "profitlist" is required. If it is missing, the list stays empty while the
				// result is still "success".
				resultArray = resultObject.getJSONArray("profitlist");
				for (int i = 0; i < resultArray.length(); i++) {
					JSONObject trade = resultArray.getJSONObject(i);
					ProfitRec rec = new ProfitRec();
					
					// Revenue and sale are read as strings and parsed below. A missing key becomes
					// "0".
					String r_t = trade.has("revenue")?trade.getString("revenue"):"0";
					String s_t = trade.has("sale")?trade.getString("sale"):"0";
					
					double r = 0.00;
					double s = 0.00;
					
					// Unparseable values leave the remaining amounts at zero
					try{
						// Revenue is parsed first. Revenue "abc" with sale "5" leaves both at 0,
						// while revenue "5" with sale "abc" keeps r at 5.0.
						r = Double.parseDouble(r_t);
						s = Double.parseDouble(s_t);
					}catch(Exception e){
						
					}
					
					rec.setProfitcycle(trade.has("profitcycle")?trade.getString("profitcycle"):"");
					rec.setRevenue(r);
					rec.setSale(s);
					// tradeno is read as a double. A non-numeric value throws JSONException, which
					// ends the loop and keeps only the records added so far.
					rec.setTradeno(trade.has("tradeno")?trade.getDouble("tradeno"):0);

					profitRecs.add(rec);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			result = message.getMsgbody().getErrordescription();
		}

		return result;

	}


	/**
	 * Returns the list the task keeps. Each call to getResult appends the records again.
	 */
	public List<ProfitRec> getProfitRecList(){
		return profitRecs;
	}
}
