/*
 * Shows the account balance screen: it first renders the remain and recharge records cached in
 * GlobalValueManager, then refreshes both from the server through GetCountRemainTask. The WeChat
 * button checks the typed amount, hides the keyboard and runs GetWXPrePayIdTask. onSuccess tells
 * the two tasks apart by type. A balance result updates the views and writes back into
 * GlobalValueManager. A prepay id result opens PayActivity. The payRecs list is shared by
 * reference with PayRecAdapter, so it is refilled in place rather than reassigned.
 */
package com.teldatra.flowplus.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.entity.PayRec;
import com.teldatra.flowplus.entity.User;
import com.teldatra.flowplus.manager.GlobalValueManager;
import com.teldatra.flowplus.task.BaseTask;
import com.teldatra.flowplus.task.GetCountRemainTask;
import com.teldatra.flowplus.task.GetWXPrePayIdTask;
import com.teldatra.flowplus.ui.activity.FlowMainActivity;
import com.teldatra.flowplus.ui.activity.wechat.PayActivity;
import com.teldatra.flowplus.ui.activity.wechat.PaySelfActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ====类名称==== AccountBalanceFragment
 * ====类描述==== 账户余额
 */
public class AccountBalanceFragment extends BaseFragment implements BaseTask.Callback {
	private FlowMainActivity mActivity;
	private Button btnBack, btnClose , btnWeChat , btnAliPay,btnFunc;
	private TextView tvTitle,tvRemain,tvLatest;
	private EditText etPayMoney;
	private ListView lvRensent;
	// 账户余额数据
	private List<PayRec> payRecs = new ArrayList<PayRec>();
	/**
	 * Holds the same list instance as payRecs (see 102), so clearing and refilling payRecs and
	 * then calling notifyDataSetChanged is how the list view updates; assigning a new list to
	 * payRecs afterwards would leave the adapter showing the old one.
	 */
	private PayRecAdapter adapterPayRec;
	private GetCountRemainTask getCountRemainTask;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (FlowMainActivity) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cached records are used first so the list has content while the server refresh started
		// at the end of initViews is still running.
		payRecs = GlobalValueManager.getInstance(mContext).getPayRecList(); //充值记录
		getCountRemainTask = null;
	}
	
	@Override
	protected int getLayout() {
		return R.layout.fragment_account_balance;
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		btnBack = (Button) findViewById(R.id.app_top_module_back_btn);
		tvTitle = (TextView) findViewById(R.id.app_top_module_name_tv);
		btnClose = (Button) findViewById(R.id.btn_account_pay_money_delete);
		etPayMoney = (EditText) findViewById(R.id.et_account_pay_money);
		tvRemain = (TextView) findViewById(R.id.tv_account_money);
		lvRensent = (ListView) findViewById(R.id.lis_account_recent_list);
		btnWeChat = (Button) findViewById(R.id.btn_account_pay_weixin);
		btnAliPay = (Button) findViewById(R.id.btn_account_pay_zhifubao);
		tvLatest = (TextView) findViewById(R.id.tv_account_recent_trade);
		btnFunc = (Button) findViewById(R.id.app_top_module_function_btn);
		//开启充值功能
		btnFunc.setVisibility(View.VISIBLE);
		btnFunc.setBackgroundResource(R.drawable.bkg_homepay_button);
		btnFunc.setOnClickListener(this);
		
		tvTitle.setText("账户余额");
		// "0.##" drops trailing zeros and keeps at most two decimals, e.g. 10.0 shows as "10",
		// 12.5 as "12.5", 3.456 as "3.46".
		DecimalFormat df = new DecimalFormat("0.##");
		double re = GlobalValueManager.getInstance(mContext).getUser().getRemain();
		tvRemain.setText(df.format(re) + "");
		btnBack.setBackgroundResource(R.drawable.bkg_sidebar_button);
		btnBack.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		btnWeChat.setOnClickListener(this);
		btnAliPay.setOnClickListener(this);
		// The recent-trade header is only shown when there is at least one record.
		if (payRecs.size() <= 0) {
			tvLatest.setVisibility(View.GONE);
		} else {
			tvLatest.setVisibility(View.VISIBLE);
		}
		adapterPayRec = new PayRecAdapter(mContext, payRecs);
		lvRensent.setAdapter(adapterPayRec);
		
		// Runs every time the views are built, so each visit to this screen re-queries the balance
		// with a progress dialog.
		getCountRemain();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Views are matched by identity against the fields set in initViews; any other view is
		// ignored here after BaseFragment's handling.
		if (v == btnBack) {
			mActivity.toggle();
		} else if (v == btnClose) {
			etPayMoney.setText("");
		} else if (v == btnWeChat) {
			weChatPayGetId();
			
		} else if (v == btnAliPay) {
			showToast("尚未开通支付宝支付~");
		}else if(v == btnFunc){
			mActivity.replaceContent(new PayMainFragment());
		}
	}

	/**
	 * 
	 * 方法名:微信支付获取id
	 */
	private void weChatPayGetId() {
		// Empty input and any text Double.valueOf rejects end with a toast; otherwise the amount
		// in yuan (e.g. "12.5" becomes 12.5) goes to GetWXPrePayIdTask, whose result comes back
		// through onSuccess.
		String m = etPayMoney.getText().toString();
		if(TextUtils.isEmpty(m)){
			showToast("请输入充值金额~");
		}else{
			double payMoney;
			try{
				payMoney = Double.valueOf(m);
			}catch(Exception e){
				e.printStackTrace();
				showToast("请输入正确格式的充值金额~");
				return;
			}
			//隐藏软件盘
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is dismissed before the task starts so it does not cover the progress
			// dialog.
			if (imm != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(
						etPayMoney.getWindowToken(), 0);
			}
			GetWXPrePayIdTask getWXPrePayIdTask = new GetWXPrePayIdTask(
					mContext, payMoney);
			getWXPrePayIdTask.setCallback(this);
			getWXPrePayIdTask.setShowProgressDialog(true);
			getWXPrePayIdTask.execute();
		}
	}

	/**
	 * 
	 * 方法名:微信支付
	 */
	private void weChatPay() {
		String m = etPayMoney.getText().toString();
		if(TextUtils.isEmpty(m)){
			showToast("请输入充值金额~");
		}else{
			double payMoney;
			try{
				payMoney = Double.valueOf(m);
			}catch(Exception e){
				e.printStackTrace();
				showToast("请输入正确格式的充值金额~");
				return;
			}
			//隐藏软件盘
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(
						etPayMoney.getWindowToken(), 0);
			}
			// Math.round is used instead of a plain cast because the multiplication is inexact,
			// e.g. 0.29 * 100 is 28.999999999999996, which a cast would cut to 28 fen while
			// rounding gives 29.
			Intent intent = new Intent(mContext,
					PaySelfActivity.class);
			// 金额换算为分
			intent.putExtra("money", (int) Math.round(payMoney * 100));
			startActivity(intent);
		}
	}
	
	/**
	 * 
	 * 方法名:获取账户余额和充值记录
	 */
	private void getCountRemain() {
		// The task is kept in a field, and the fragment itself is the callback, so the result
		// lands in onSuccess or onFail.
		getCountRemainTask = new GetCountRemainTask(mContext);
		getCountRemainTask.setCallback(this);
		getCountRemainTask.setShowProgressDialog(true);
		getCountRemainTask.execute();
	}

	@Override
	public void onSuccess(BaseTask task) {
		if (task instanceof GetCountRemainTask) {
			String result = ((GetCountRemainTask) task).getResult();
			// The task reports "success" or an error message; the message is shown to the user
			// as-is.
			if (result.equals("success")) {
				double re = ((GetCountRemainTask) task).getRemain();
				tvRemain.setText(new DecimalFormat("0.##").format(re) + "");
				List<PayRec> list = ((GetCountRemainTask) task).getPayRecList();
				// Copied in place instead of replacing payRecs, because the adapter keeps a
				// reference to this exact list.
				payRecs.clear();
				for (PayRec rec : list) {
					payRecs.add(rec);
				}
				if (payRecs.size() <= 0) {
					tvLatest.setVisibility(View.GONE);
				} else {
					tvLatest.setVisibility(View.VISIBLE);
				}
				adapterPayRec.notifyDataSetChanged();
				// The refreshed records are then stored in the manager so that the next onCreate
				// starts from them.
				GlobalValueManager.getInstance(mContext).setPayRecList(mContext);
				// 更新用户信息
				User u = GlobalValueManager.getInstance(mContext).getUser();
				// The new remain is set on the cached User object before setUser is called with
				// only a context, so the value must already be on the object at that point.
				u.setRemain(re);
				GlobalValueManager.getInstance(mContext).setUser(mContext);
			} else {
				showToast(result);
			}
		} else if(task instanceof GetWXPrePayIdTask){
			String result = ((GetWXPrePayIdTask) task).getResult();
			if (result.equals("success")) {
				String prepayID = ((GetWXPrePayIdTask) task).getPrePayId();
				// A successful call can still return no id; that case gets its own toast instead
				// of opening PayActivity.
				if (TextUtils.isEmpty(prepayID)) {
					showToast("获取支付单号失败~");
				} else {
					Intent intent = new Intent(mContext,
							PayActivity.class);
					intent.putExtra("id", prepayID);
					startActivity(intent);
				}
			}else{
				showToast(result);
			}
		}
	}

	@Override
	public void onFail(BaseTask task, Exception e) {
		// One message covers a failure of either task; the views keep whatever they last showed.
		showToast("数据获取失败~");
	}

	/**
	 * ====类名称==== PayRecAdapter 
	 * ====类描述==== 充值记录 
	 */
	private class PayRecAdapter extends BaseAdapter {
		private Context mContext;
		// 充值记录数据
		private List<PayRec> mList;

		public PayRecAdapter(Context context, List<PayRec> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows recycled by the ListView are reused and only rebound below; new rows are
			// inflated without a parent.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account_pay_recent, null);
			}
			PayRec rec = mList.get(position);
			TextView tvTime = (TextView) convertView.findViewById(R.id.tv_account_pay_time);
			TextView tvMoney = (TextView) convertView.findViewById(R.id.tv_account_pay_money);
			// getTime is used as milliseconds since the epoch and formatted as a year/month/day
			// label; a new formatter is built for each row.
			Date date = new Date(rec.getTime());
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
			tvTime.setText(dateFormat.format(date));
			tvMoney.setText("+" + rec.getMoney());
			return convertView;
		}

	}

}
