/*
 * Shows the recharge trade records for a phone number and a time range, in a pull-to-refresh list.
 * The query values, and optionally a preloaded list, come from the fragment arguments. The list is
 * filtered and its date headers are marked before the base onCreateView runs. The adapter built in
 * initViews holds the same list object. A refresh runs GetTradeRecByTimeTask, either when the user
 * pulls or from onResume when the list is empty. Its onSuccess callback refills the list in place,
 * marks the headers again, notifies the adapter and records the update time in GlobalValueManager.
 * A new task starts only when no earlier one is RUNNING.
 */
package com.teldatra.flowplus.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.teldatra.flowplus.task.GetTradeRecByTimeTask;
import com.teldatra.flowplus.ui.activity.FlowMainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 充值主界面中的交易记录
 */
public class PayMainTradeListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
		BaseTask.Callback {

	private FlowMainActivity mActivity;
	private PullToRefreshListView lvTradeRecord;
	/**
	 * The adapter is built on this exact object. After initViews it must be changed only with
	 * clear and add, since assigning a new list would leave the adapter showing the old one.
	 */
	private ArrayList<TradeRec> tradeRecs = new ArrayList<TradeRec>();
	private TradeRecAdapter adapterTradeRec;
	private GetTradeRecByTimeTask getTradeRecTask = null;
	/**
	 * Page number sent with the query; onSuccess clears the old records only when it is 1.
	 */
	private int mPage;
	private View mListFooter;
	// 通过参数传入的查询条件
	private String from;
	private String to;
	private String phoneNum;

	public PayMainTradeListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			from = getArguments().getString("from");
			to = getArguments().getString("to");
			phoneNum = getArguments().getString("phone");
			// Replaces the initial empty list with the one passed in the arguments, so setIsShow
			// filters and marks that list.
			tradeRecs = getArguments().getParcelableArrayList("recs");
			setIsShow();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be attached to a FlowMainActivity; any other host
		// throws ClassCastException.
		mActivity = (FlowMainActivity) activity;
		mActivity.InquireNo=2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTradeRecTask = null;
		mPage = 1;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the first load automatically when nothing was passed in. The explicit onRefresh
		// call starts the task, and the RUNNING check inside onRefresh keeps any second trigger
		// from starting a duplicate.
		if (tradeRecs.isEmpty()) {
			lvTradeRecord.setRefreshing();
			onRefresh(lvTradeRecord);
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_trade_inquire_list;
	}

	@Override
	protected void initViews() {
		super.initViews();
		mListFooter = LayoutInflater.from(mContext).inflate(R.layout.listitem_footer, null);
		mListFooter.setOnClickListener(this);
		// The footer starts visible only when there are 10 or more records.
		if (tradeRecs.isEmpty() || tradeRecs.size() < 10) {
			mListFooter.setVisibility(View.GONE);
		} else {
			mListFooter.setVisibility(View.VISIBLE);
		}
		mListFooter.setVisibility(View.GONE);
		adapterTradeRec = new TradeRecAdapter(mActivity, tradeRecs);
		lvTradeRecord = (PullToRefreshListView) findViewById(R.id.lv_trade_inquire);
		// The footer is added before setAdapter, because older ListView versions reject
		// addFooterView after an adapter is set.
		lvTradeRecord.getRefreshableView().addFooterView(mListFooter);
		lvTradeRecord.setAdapter(adapterTradeRec);
		lvTradeRecord.setOnRefreshListener(this);
		lvTradeRecord.getRefreshableView().setOnItemClickListener(this);
	}

	/*
	 * 设置item的时间显示方式
	 */
	private void setIsShow() {
		// Removes, through the iterator, every record whose status is "1", so those records are
		// never shown. Removing through the iterator avoids a ConcurrentModificationException.
		for (Iterator<TradeRec> it = tradeRecs.iterator(); it.hasNext();) {
			TradeRec r = it.next();
			if (r.getStatus().equals("1")) {
				it.remove();
			}
		}
		if (tradeRecs.size() > 0) {
			// The record time is passed to Date as milliseconds, and only its calendar day, in the
			// default time zone, is compared.
			Date date = new Date(tradeRecs.get(0).getTime());
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
			String dateStr = dateFormat.format(date);
			tradeRecs.get(0).setShow(true);
			// A header shows only where the day differs from the previous record's day. For
			// example, records from May 3 10:00, May 3 08:00 and May 2 20:00 get show = true,
			// false, true. A day that reappears after a different day gets a second header.
			for (int i = 1; i < tradeRecs.size(); i++) {
				Date date1 = new Date(tradeRecs.get(i).getTime());
				if (dateFormat.format(date1).equals(dateStr)) {
					tradeRecs.get(i).setShow(false);
				} else {
					tradeRecs.get(i).setShow(true);
				}
				// dateStr always holds the day of the record just checked, so each comparison is
				// with the neighbour above.
				dateStr = dateFormat.format(date1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mListFooter) {
			getMore();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull while a task is running is ignored. A pull always restarts from page 1 and shows
		// no progress dialog, because the pull indicator already shows progress.
		if (getTradeRecTask == null || getTradeRecTask.getStatus() != AsyncTask.Status.RUNNING) {
			mPage = 1;
			getTradeRecTask = new GetTradeRecByTimeTask(mContext, mPage, phoneNum, from, to);
			getTradeRecTask.setCallback(this);
			getTradeRecTask.setShowProgressDialog(false);
			getTradeRecTask.execute();
		}
	}

	/**
	 * Started from a footer click. It shows a progress dialog, since no pull indicator is visible
	 * then.
	 */
	public void getMore() {
		if (getTradeRecTask == null || getTradeRecTask.getStatus() != AsyncTask.Status.RUNNING) {
			mPage = 1;
			getTradeRecTask = new GetTradeRecByTimeTask(mContext, mPage, phoneNum, from, to);
			getTradeRecTask.setCallback(this);
			getTradeRecTask.setShowProgressDialog(true);
			getTradeRecTask.execute();
		}
	}

	@Override
	public void onSuccess(BaseTask task) {
		// Callbacks from other task types are ignored.
		if (task instanceof GetTradeRecByTimeTask) {
			// The pull indicator is closed before the result is checked, so it also closes when
			// the server returns an error message.
			lvTradeRecord.onRefreshComplete();
			String result = ((GetTradeRecByTimeTask) task).getResult();
			// Any result other than "success" is treated as a message and shown to the user as it
			// is.
			if (result.equals("success")) {
				List<TradeRec> list = ((GetTradeRecByTimeTask) task).getTradeRecList();

				if (mPage == 1)
					tradeRecs.clear();
				if (list.isEmpty()) {
					mListFooter.setVisibility(View.GONE);
				} else {
					mListFooter.setVisibility(View.VISIBLE);
				}
				mListFooter.setVisibility(View.GONE);

				// Appends in place, so the adapter's reference stays valid.
				for (TradeRec msg : list) {
					tradeRecs.add(msg);
				}
				// Runs over the whole list again, so the new records are filtered by status and
				// the header flags stay consistent across old and new rows.
				setIsShow();
				adapterTradeRec.notifyDataSetChanged();
				// The same string is shown in the label and stored under
				// KEY_TRADEREC_LAST_UPDATE.
				String time = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
				lvTradeRecord.setLastUpdatedLabel("上次更新时间：" + time);
				lvTradeRecord.onRefreshComplete();
				GlobalValueManager.getInstance(mContext).setLastUpdate(mContext, GlobalValueManager.KEY_TRADEREC_LAST_UPDATE, time);
				GlobalValueManager.getInstance(mContext).setTradeRecList(mContext);
			} else {
				showToast(result);
			}
		}
	}

	@Override
	public void onFail(BaseTask task, Exception e) {
		if (task instanceof GetTradeRecByTimeTask) {
			lvTradeRecord.onRefreshComplete();
			showToast("获取记录失败~");
		}
	}

	/**
	 * Builds one row per record: phone, time, product, sale and real price with a "元" suffix, and
	 * a status text and icon. A date header is shown above the row when setIsShow flagged it.
	 */
	private class TradeRecAdapter extends BaseAdapter {
		private Context mContext;
		private List<TradeRec> mList;
		private String lastDate = "";

		public TradeRecAdapter(Context context, List<TradeRec> list) {
			this.mContext = context;
			this.mList = list;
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
			// Every row reports id 0, so item ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_trade_record, null);

			TradeRec rec = mList.get(position);

			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.ll_trade_inquire_list_time);

			TextView tvTitleTime = (TextView) convertView.findViewById(R.id.tv_trade_inquire_list_time);

			TextView tvPhoneNo = (TextView) convertView.findViewById(R.id.tv_item_trade_no);
			TextView tvTime = (TextView) convertView.findViewById(R.id.tv_item_trade_time);
			TextView tvProductName = (TextView) convertView.findViewById(R.id.tv_item_trade_name);
			TextView tvSalePrice = (TextView) convertView.findViewById(R.id.tv_item_sale_price);
			TextView tvRealPrice = (TextView) convertView.findViewById(R.id.tv_item_rest_money);
			TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_trade_record_success_fail);
			ImageView ivStatus = (ImageView) convertView.findViewById(R.id.iv_trade_record_success_fail);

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

			// Status "0" maps to success and "2" to in-progress. Any other value, including one
			// not handled here, falls through to the failure text and icon.
			String status = "充值失败";
			int res = R.drawable.ic_trade_fail;
			if (rec.getStatus().equals("0")) {
				status = "充值成功";
				res = R.drawable.ic_trade_succ;
			} else if (rec.getStatus().equals("2")) {
				status = "流量下发中";
				res = R.drawable.ic_trade_wait;
			}
			tvStatus.setText(status);
			ivStatus.setBackgroundResource(res);

			// The header text is filled for every row but made visible only on rows flagged by
			// setIsShow, which are the first row of each day.
			if (rec.isShow()) {
				layout.setVisibility(View.VISIBLE);
			} else {
				layout.setVisibility(View.GONE);
			}

			lastDate = timeStr;
			return convertView;
		}

	}
}
