/*
 * Shows the trade records of one day only: the day of the first record in the cached list, whether
 * or not that is today. onCreate takes GlobalValueManager's list into recsInCache, and setIsShow
 * copies the leading run of same-day records into tradeRecs, which backs the adapter. A pull or a
 * footer click runs GetTradeRecTask. On success onSuccess clears both lists, refills recsInCache
 * from the result and derives tradeRecs again. The title bar of the shared layout is hidden, and
 * no load starts by itself.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class TradeRecordTodayFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, BaseTask.Callback {

	private PullToRefreshListView lvTradeRecord;
	private View mListFooter;
	/**
	 * The list object GlobalValueManager returned; onSuccess clears and refills it, and setIsShow
	 * removes status "1" entries from it.
	 */
	private List<TradeRec> recsInCache;
	/**
	 * Holds only the records shown; the adapter keeps this object, so it is filled in place and
	 * never reassigned.
	 */
	private List<TradeRec> tradeRecs = new ArrayList<TradeRec>();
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
		recsInCache = GlobalValueManager.getInstance(mActivity).getTradeRecList();
		setIsShow(recsInCache);
		getTradeRecTask = null;
		mPage = 1;
	}

	/**
	 * Starts no load, even when nothing is cached; records change only after the user pulls the
	 * list or taps the footer.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_trade_record;
	}

	/**
	 * Drops records with status "1" and copies the records of the first
	 * (most recent) day into the displayed list.
	 */
	private void setIsShow(List<TradeRec> rec) {
		// Status "1" records are removed from the source list itself, not only left out of what is
		// shown.
		Iterator<TradeRec> it = rec.iterator();
		while (it.hasNext()) {
			TradeRec r = it.next();
			if (r.getStatus().equals("1")) {
				it.remove();
			}
		}
		// Copies the first record and each following record of the same day, and returns at the
		// first record of a different day after flagging it for a header; later records are left
		// untouched. For days 3 May, 3 May, 2 May, 2 May, tradeRecs gets the first two. tradeRecs
		// is not cleared here, so callers must clear it first, as onSuccess does.
		if (rec.size() > 0) {
			Date date = new Date(rec.get(0).getTime());
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
			String dateStr = dateFormat.format(date);
			rec.get(0).setShow(true);
			tradeRecs.add(rec.get(0));
			for (int i = 1; i < rec.size(); i++) {
				Date date1 = new Date(rec.get(i).getTime());
				if (dateFormat.format(date1).equals(dateStr)) {
					rec.get(i).setShow(false);
					tradeRecs.add(rec.get(i));
				} else {
					rec.get(i).setShow(true);
					return;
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
		adapterTradeRec = new TradeRecAdapter(mActivity, tradeRecs);
		lvTradeRecord = (PullToRefreshListView) findViewById(R.id.lv_account_recent_list);

		lvTradeRecord.getRefreshableView().addFooterView(mListFooter);
		lvTradeRecord.setLastUpdatedLabel(GlobalValueManager.getInstance(
				mContext).getLastUpdate(mContext, GlobalValueManager.KEY_TRADEREC_LAST_UPDATE));
		lvTradeRecord.setAdapter(adapterTradeRec);
		lvTradeRecord.setOnRefreshListener(this);
		lvTradeRecord.getRefreshableView().setOnItemClickListener(this);
		// Hides the title bar of the shared fragment_trade_record layout, so this fragment has no
		// back or function button and onClick handles only the footer.
		RelativeLayout title = (RelativeLayout)findViewById(R.id.setting_module_title);
		title.setVisibility(View.GONE);
		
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
		// Starts a new task only when none exists or the last one is not RUNNING, and makes a new
		// instance each time because an AsyncTask can execute only once.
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
			if (result.equals("success")) {
				List<TradeRec> list = ((GetTradeRecTask) task).getTradeRecList();
				// mPage is only ever set to 1 in this class, so both lists are emptied and the
				// fetched records replace the cache rather than extend it.
				if (mPage == 1) {
					tradeRecs.clear();
					recsInCache.clear();
				}
				if (list.isEmpty()) {
					mListFooter.setVisibility(View.GONE);
				} else {
					mListFooter.setVisibility(View.VISIBLE);
				}
				mListFooter.setVisibility(View.GONE);
				Iterator<TradeRec> it = list.iterator();
				while (it.hasNext()) {
					recsInCache.add(it.next());
				}
				// Rebuilds tradeRecs from the refilled cache, so only the records sharing the
				// first fetched record's day are shown.
				setIsShow(recsInCache);
				adapterTradeRec.notifyDataSetChanged();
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
			// Ends the refresh animation on failure; both lists keep their old records.
			lvTradeRecord.onRefreshComplete();
			showToast("获取记录失败~");
		}
	}

	/**
	 * Renders the rows of tradeRecs, with the date header shown only where setIsShow set the flag,
	 * which is the first row of the day.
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

			String status = "充值失败";
			int res = R.drawable.ic_trade_fail;
			// Only status "0" and "2" get their own label and icon; any other value keeps the
			// failure ones.
			if (rec.getStatus().equals("0")) {
				status = "充值成功";
				res = R.drawable.ic_trade_succ;
			} else if(rec.getStatus().equals("2")) {
				status = "流量下发中";
				res = R.drawable.ic_trade_wait;
			}
			tvStatus.setText(status);
			ivStatus.setBackgroundResource(res);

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
