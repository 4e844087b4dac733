/*
 * Shows trade records in a pull-to-refresh list, starting from the records cached by
 * GlobalValueManager. onCreate takes that cached list and runs setIsShow, initViews binds the
 * title bar, footer and adapter to the same list object, and onResume starts a load when the list
 * is empty. Each load runs a GetTradeRecTask, and its onSuccess or onFail callback ends the
 * refresh animation. On success the list is refilled in place, re-marked by setIsShow and the
 * adapter notified.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovia.flowplus.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldatra.flowplus.entity.TradeRec;
import com.teldatra.flowplus.manager.GlobalValueManager;
import com.teldatra.flowplus.task.BaseTask;
import com.teldatra.flowplus.task.GetTradeRecTask;
import com.teldatra.flowplus.ui.activity.FlowMainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TradeRecordFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, BaseTask.Callback {

	private Button btnBack;
	private Button btnFunc;
	private TextView tvTitle;
	private PullToRefreshListView lvTradeRecord;
	private View mListFooter;
	/**
	 * The adapter keeps whatever object this field holds when initViews runs, so records must be
	 * changed in place with clear, add or remove; assigning a new list would leave the view
	 * showing the old one.
	 */
	private List<TradeRec> tradeRecs = new ArrayList<TradeRec>();
	/**
	 * Page number sent to GetTradeRecTask; it is only ever set to 1 in this class, so each
	 * successful load replaces the whole list.
	 */
	private int mPage;
	private GetTradeRecTask getTradeRecTask = null;
	private FlowMainActivity mActivity;
	private TradeRecAdapter adapterTradeRec;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (FlowMainActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setIsShow then removes entries from this very list object returned by
		// GlobalValueManager, not from a copy.
		tradeRecs = GlobalValueManager.getInstance(mActivity).getTradeRecList();
		setIsShow();
		getTradeRecTask = null;
		mPage = 1;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Needs lvTradeRecord already assigned by initViews. A load starts here only when nothing
		// is cached, and the running-task check in onRefresh keeps this call from starting a
		// second load.
		if (tradeRecs.isEmpty()) {
			lvTradeRecord.setRefreshing();
			onRefresh(lvTradeRecord);
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_trade_record;
	}

	/**
	 * Drops records with status "1" and marks the first record of each day
	 * so that the date header is shown only once per day.
	 */
	private void setIsShow() {
		// Status "1" records are dropped first, so the adapter never sees them; getStatus must not
		// return null here or equals throws.
		Iterator<TradeRec> it = tradeRecs.iterator();
		while (it.hasNext()) {
			TradeRec r = it.next();
			if (r.getStatus().equals("1")) {
				it.remove();
			}
		}
		// A record gets the day header when its day, formatted in the default time zone, differs
		// from the previous record's day. Times of 3 May 10:00, 3 May 08:00 and 2 May 20:00 give
		// true, false, true. Only neighbours are compared, so a day interrupted by another day's
		// record gets a second header.
		if (tradeRecs.size() > 0) {
			Date date = new Date(tradeRecs.get(0).getTime());
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
			String dateStr = dateFormat.format(date);
			tradeRecs.get(0).setShow(true);
			for (int i = 1; i < tradeRecs.size(); i++) {
				Date date1 = new Date(tradeRecs.get(i).getTime());
				if (dateFormat.format(date1).equals(dateStr)) {
					tradeRecs.get(i).setShow(false);
				} else {
					tradeRecs.get(i).setShow(true);
				}
				dateStr = dateFormat.format(date1);
			}
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		mListFooter = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_footer, null);
		mListFooter.setOnClickListener(this);
		if (tradeRecs.isEmpty() ||  tradeRecs.size() < 10) {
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
		btnFunc.setOnClickListener(this);
		tvTitle.setText("交易记录");
		btnBack.setBackgroundResource(R.drawable.bkg_sidebar_button);
		btnBack.setOnClickListener(this);
		adapterTradeRec = new TradeRecAdapter(mActivity, tradeRecs);
		lvTradeRecord = (PullToRefreshListView) findViewById(R.id.lv_account_recent_list);

		// The footer is added before setAdapter, as ListView requires for addFooterView on older
		// Android versions.
		lvTradeRecord.getRefreshableView().addFooterView(mListFooter);
		lvTradeRecord.setLastUpdatedLabel(GlobalValueManager.getInstance(
				mContext).getLastUpdate(mContext, GlobalValueManager.KEY_TRADEREC_LAST_UPDATE));
		lvTradeRecord.setAdapter(adapterTradeRec);
		lvTradeRecord.setOnRefreshListener(this);
		lvTradeRecord.getRefreshableView().setOnItemClickListener(this);
	}

	/**
	 * Back calls the activity's toggle, the footer reloads through getMore, and the function
	 * button replaces the content with a new PayMainFragment.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btnBack) {
			mActivity.toggle();
		} else if (v == mListFooter) {
			getMore();
		} else if (v == btnFunc) {
			mActivity.replaceContent(new PayMainFragment());
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A task is started only if none exists or the last one is not RUNNING, so pulling
		// mid-load does not send a second request; a new instance is made each time because an
		// AsyncTask can execute only once.
		if (getTradeRecTask == null
				|| getTradeRecTask.getStatus() != AsyncTask.Status.RUNNING) {
			mPage = 1;
			getTradeRecTask = new GetTradeRecTask(mContext, mPage);
			getTradeRecTask.setCallback(this);
			getTradeRecTask.setShowProgressDialog(false);
			getTradeRecTask.execute();
		}
	}

	/**
	 * Runs the same page-1 load as onRefresh, but with the task's progress dialog shown.
	 */
	public void getMore() {
		if (getTradeRecTask == null
				|| getTradeRecTask.getStatus() != AsyncTask.Status.RUNNING) {
			mPage = 1;
			getTradeRecTask = new GetTradeRecTask(mContext, mPage);
			getTradeRecTask.setCallback(this);
			getTradeRecTask.setShowProgressDialog(true);
			getTradeRecTask.execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onSuccess(BaseTask task) {
		if (task instanceof GetTradeRecTask) {
			lvTradeRecord.onRefreshComplete();
			String result = ((GetTradeRecTask) task).getResult();
			// Any other result string is shown as a toast, and the list keeps its current records.
			if (result.equals("success")) {
				List<TradeRec> list = ((GetTradeRecTask) task).getTradeRecList();
				if (mPage == 1) {
					tradeRecs.clear();
				}
				if (list.isEmpty()) {
					mListFooter.setVisibility(View.GONE);
				} else {
					mListFooter.setVisibility(View.VISIBLE);
				}
				mListFooter.setVisibility(View.GONE);
				Iterator<TradeRec> it = list.iterator();
				while (it.hasNext()) {
					tradeRecs.add(it.next());
				}
				// Runs again on the new list to drop status "1" records and recompute the day
				// headers before the adapter redraws.
				setIsShow();
				adapterTradeRec.notifyDataSetChanged();
				// The same timestamp goes to the refresh label and to GlobalValueManager, where
				// initViews reads it the next time.
				String time = new SimpleDateFormat(
						"MM/dd/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
				lvTradeRecord.setLastUpdatedLabel("上次更新时间：" + time);
				lvTradeRecord.onRefreshComplete();
				GlobalValueManager.getInstance(mContext).setLastUpdate(mContext,
						GlobalValueManager.KEY_TRADEREC_LAST_UPDATE, time);
				GlobalValueManager.getInstance(mContext).setTradeRecList(
						mContext);
			} else {
				showToast(result);
			}
		}
	}

	@Override
	public void onFail(BaseTask task, Exception e) {
		if (task instanceof GetTradeRecTask) {
			// Ends the refresh animation on failure too; the list keeps its old records.
			lvTradeRecord.onRefreshComplete();
			showToast("获取记录失败~");
		}
	}

	/**
	 * Renders one row per record of the list passed in, which is the fragment's tradeRecs object
	 * itself.
	 */
	private class TradeRecAdapter extends BaseAdapter {
		private List<TradeRec> mList;
		private Context mContext;
		private String lastDate = "";

		public TradeRecAdapter(Context context, List<TradeRec> list) {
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

			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_trade_record, null);
			TradeRec rec = mList.get(position);
			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.ll_trade_inquire_list_time);
			LinearLayout layout1 = (LinearLayout) view
					.findViewById(R.id.ll_rec_real_price);
			layout1.setVisibility(View.VISIBLE);
			TextView tvTitleTime = (TextView) view
					.findViewById(R.id.tv_trade_inquire_list_time);
			TextView tvPhoneNo = (TextView) view
					.findViewById(R.id.tv_item_trade_no);
			TextView tvTime = (TextView) view
					.findViewById(R.id.tv_item_trade_time);
			TextView tvProductName = (TextView) view
					.findViewById(R.id.tv_item_trade_name);
			TextView tvSalePrice = (TextView) view
					.findViewById(R.id.tv_item_sale_price);
			TextView tvRealPrice = (TextView) view
					.findViewById(R.id.tv_item_rest_money);
			TextView tvStatus = (TextView) view
					.findViewById(R.id.tv_trade_record_success_fail);
			ImageView ivStatus = (ImageView) view
					.findViewById(R.id.iv_trade_record_success_fail);
			tvPhoneNo.setText(rec.getUsermobile());
			Date date = new Date(rec.getTime());
			SimpleDateFormat dateFormatTitle = new SimpleDateFormat("yyyy年MM月dd日");
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String timeStr = dateFormat.format(date);
			String timeStrTitle = dateFormatTitle.format(date);
			tvTitleTime.setText(timeStrTitle);
			tvTime.setText(timeStr);
			tvProductName.setText(rec.getProductname());
			tvSalePrice.setText(rec.getSaleprice() + "元");
			tvRealPrice.setText(rec.getRealprice() + "元");

			// Starts from the failure label and icon, and only status "0" and "2" replace them, so
			// any other value shows as failed.
			String status = "充值失败";
			int res = R.drawable.ic_trade_fail;
			if (rec.getStatus().equals("0")) {
				status = "充值成功";
				res = R.drawable.ic_trade_succ;
			} else if(rec.getStatus().equals("2")) {
				status = "流量下发中";
				res = R.drawable.ic_trade_wait;
			}
			tvStatus.setText(status);
			ivStatus.setBackgroundResource(res);

			// Only records that setIsShow flagged as the first of their day show the date header.
			if (rec.isShow()) {
				layout.setVisibility(View.VISIBLE);
			} else {
				layout.setVisibility(View.GONE);
			}
			lastDate = timeStr;
			return view;
		}

	}
}
