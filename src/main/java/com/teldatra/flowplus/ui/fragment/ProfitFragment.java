/*
 * Shows profit records in a pull-to-refresh list. It starts from the list held by
 * GlobalValueManager and reloads through GetProfitTask when that list is empty on resume, or when
 * the user pulls. The adapter holds the same list object, so onSuccess clears and refills it in
 * place before notifying. A successful load with records stores the update time under
 * KEY_PROFITREC_LAST_UPDATE, and initViews shows that value as the pull label when the view is
 * next built. The back button toggles the side menu; the function button swaps the content for
 * PayMainFragment.
 */
package com.teldatra.flowplus.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovia.flowplus.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldatra.flowplus.entity.ProfitRec;
import com.teldatra.flowplus.manager.GlobalValueManager;
import com.teldatra.flowplus.task.BaseTask;
import com.teldatra.flowplus.task.GetProfitTask;
import com.teldatra.flowplus.ui.activity.FlowMainActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 盈利记录界面
 * 
 */
public class ProfitFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
		BaseTask.Callback {

	private FlowMainActivity mActivity;
	private Button btnBack;
	private Button btnFunc;
	private TextView tvTitle;
	private PullToRefreshListView lvTradeRecord;
	private List<ProfitRec> profitRecs = new ArrayList<ProfitRec>();
	private TradeRecAdapter adapterTradeRec;
	private GetProfitTask getProfitTask = null;
	private View mListFooter;

	public ProfitFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (FlowMainActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach has already run, so mActivity is set here. The clear and add calls in onSuccess
		// act on the object returned by getProfitRecList.
		profitRecs = GlobalValueManager.getInstance(mActivity).getProfitRecList();
		getProfitTask = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only when nothing is held yet; a non-empty stored list is shown without a request.
		if (profitRecs.isEmpty()) {
			lvTradeRecord.setRefreshing();
			onRefresh(lvTradeRecord);
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_profit;
	}

	@Override
	protected void initViews() {
		super.initViews();
		mListFooter = LayoutInflater.from(mContext).inflate(R.layout.listitem_footer, null);
		mListFooter.setOnClickListener(this);
		// The footer starts visible only when there are 10 or more records.
		if (profitRecs.isEmpty() || profitRecs.size() < 10) {
			mListFooter.setVisibility(View.GONE);
		} else {
			mListFooter.setVisibility(View.VISIBLE);
		}
		mListFooter.setVisibility(View.GONE);
		btnBack = (Button) findViewById(R.id.app_top_module_back_btn);
		tvTitle = (TextView) findViewById(R.id.app_top_module_name_tv);
		btnFunc = (Button) findViewById(R.id.app_top_module_function_btn);
		btnFunc.setVisibility(View.VISIBLE);
		btnFunc.setBackgroundResource(R.drawable.bkg_homepay_button);
		// 响应去充值界面跳转
		btnFunc.setOnClickListener(this);
		// 初始化top栏模块的文本
		tvTitle.setText("盈利");
		btnBack.setBackgroundResource(R.drawable.bkg_sidebar_button);
		btnBack.setOnClickListener(this);
		// Built on profitRecs itself, so later changes to that list reach the adapter once it is
		// notified.
		adapterTradeRec = new TradeRecAdapter(mActivity, profitRecs);
		lvTradeRecord = (PullToRefreshListView) findViewById(R.id.lv_account_recent_list);
		lvTradeRecord.getRefreshableView().addFooterView(mListFooter);
		// Shows the time saved by the last successful load before any new request.
		lvTradeRecord.setLastUpdatedLabel(
				GlobalValueManager.getInstance(mContext).getLastUpdate(mContext, GlobalValueManager.KEY_PROFITREC_LAST_UPDATE));
		lvTradeRecord.setAdapter(adapterTradeRec);
		lvTradeRecord.setOnRefreshListener(this);
		lvTradeRecord.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btnBack) {
			// 打开或关闭侧拉菜单
			mActivity.toggle();
		} else if (v == mListFooter) {
			getMore();
		} else if (v == btnFunc) {
			// 跳到交易支付界面
			mActivity.replaceContent(new PayMainFragment());
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull while a task is running is ignored. The request carries no page or range, so each
		// load fetches the whole list again.
		if (getProfitTask == null || getProfitTask.getStatus() != AsyncTask.Status.RUNNING) {
			getProfitTask = new GetProfitTask(mContext);
			getProfitTask.setCallback(this);
			getProfitTask.setShowProgressDialog(false);
			getProfitTask.execute();
		}
	}

	public void getMore() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onSuccess(BaseTask task) {
		if (task instanceof GetProfitTask) {
			// The pull indicator is closed before the result is checked, so it also closes on an
			// error message.
			lvTradeRecord.onRefreshComplete();
			String result = ((GetProfitTask) task).getResult();
			if (result.equals("success")) {
				List<ProfitRec> list = ((GetProfitTask) task).getProfitRecList();

				// The list is cleared before the emptiness check, so an empty result empties the
				// display. The else branch notifies the adapter for that case.
				profitRecs.clear();
				if (!list.isEmpty()) {
					if (list.size() <= 10) {
						mListFooter.setVisibility(View.GONE);
					} else {
						mListFooter.setVisibility(View.VISIBLE);
					}
					mListFooter.setVisibility(View.GONE);
					for (ProfitRec msg : list) {
						profitRecs.add(msg);
					}
					adapterTradeRec.notifyDataSetChanged();
					// The same string is used for the label and the stored value, so the label
					// shown later matches this load.
					String time = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
					lvTradeRecord.setLastUpdatedLabel("上次更新时间：" + time);
					lvTradeRecord.onRefreshComplete();
					GlobalValueManager.getInstance(mContext).setLastUpdate(mContext, GlobalValueManager.KEY_PROFITREC_LAST_UPDATE,
							time);
					GlobalValueManager.getInstance(mContext).setProfitRecList(mContext);
				} else {
					mListFooter.setVisibility(View.GONE);
					adapterTradeRec.notifyDataSetChanged();
				}
			} else {
				// Any result other than "success" is shown as it is in a toast.
				showToast(result);
			}
		}
	}

	@Override
	public void onFail(BaseTask task, Exception e) {
		// Both branches show the same message, but only a GetProfitTask failure closes the pull
		// indicator.
		if (task instanceof GetProfitTask) {
			lvTradeRecord.onRefreshComplete();
			showToast("获取数据失败~");
		} else {
			showToast("获取数据失败~");
		}
	}

	private class TradeRecAdapter extends BaseAdapter {
		private Context mContext;
		private List<ProfitRec> mList;

		public TradeRecAdapter(Context context, List<ProfitRec> list) {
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

			// Reuses a recycled row when one is given, because every field is set again below.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_profit, null);
			}

			ProfitRec rec = mList.get(position);
			TextView name = (TextView) convertView.findViewById(R.id.tv_profit_today);
			TextView money = (TextView) convertView.findViewById(R.id.tv_profit_money1);
			TextView sale = (TextView) convertView.findViewById(R.id.tv_profit_sale_money_num);
			TextView num = (TextView) convertView.findViewById(R.id.tv_profit_trade_numb);
			// "0.##" keeps at most two decimals and drops trailing zeros. For example, 3.456
			// becomes "3.46", 12.50 becomes "12.5" and 7.0 becomes "7".
			DecimalFormat df = new DecimalFormat("0.##");

			name.setText(rec.getProfitcycle());
			money.setText(df.format(rec.getRevenue()) + "");
			sale.setText(df.format(rec.getSale()) + "");
			num.setText(df.format(rec.getTradeno()) + "");

			return convertView;
		}
	}
}
