/*
 * Lets the user search payment records by phone number and time range, starting from today's
 * records. Attaching puts TradeRecordTodayFragment in the ll_pay_rec container, and initViews
 * fills both time fields with today's date and sets the from and to fields to cover the whole day.
 * Tapping a time field opens a date and a time dialog whose listeners update year, month, day,
 * hour and min and rewrite from or to. Querying sends from and to with the typed number to
 * GetTradeRecByTimeTask, and a non-empty result replaces ll_pay_flow_inquire with
 * PayMainTradeListFragment.
 */
package com.teldatra.flowplus.ui.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.entity.TradeRec;
import com.teldatra.flowplus.task.BaseTask;
import com.teldatra.flowplus.task.GetTradeRecByTimeTask;
import com.teldatra.flowplus.ui.activity.FlowMainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * @desc:交易查询
 */
public class PayMainTradeInquireFragment extends BaseFragment implements BaseTask.Callback {
	private FlowMainActivity mActivity;
	private EditText etNum;
	private TextView tvStartTime;
	private TextView tvEndTime;
	private LinearLayout btnQuery;
	/**
	 * Replaced in initViews with today's bounds, so these values hold only until the view is
	 * built.
	 */
	private String from = "1970-01-01 08:00:00";
	private String to = "2030-01-01 08:00:00";
	/**
	 * Picker state shared by the date and time listeners: the time listener formats whatever year,
	 * month and day hold, either today's values from showDatePickerDialog or the date the user
	 * picked. month is 0-based as in Calendar.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int min;
	private String phoneNum = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (FlowMainActivity) activity;
		// Writes 1 into the activity's InquireNo field, then loads today's records into ll_pay_rec
		// at once, before this fragment's own views exist.
		mActivity.InquireNo = 1;
		fragmentRec = new TradeRecordTodayFragment();
		replaceContent(fragmentRec,R.id.ll_pay_rec);
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_trade_inquire_input;
	}

	@Override
	protected void initViews() {
		super.initViews();
		
		etNum = (EditText) findViewById(R.id.et_trade_inquire_num_input);
		tvStartTime = (TextView) findViewById(R.id.tv_trade_start_time_input);
		tvEndTime = (TextView) findViewById(R.id.tv_trade_end_time_input);
		btnQuery = (LinearLayout) findViewById(R.id.btn_trade_inquire_1);
		
		btnQuery.setOnClickListener(this);
		tvStartTime.setOnClickListener(this);
		tvEndTime.setOnClickListener(this);
		
		Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String temp = sdf.format(date);
        tvStartTime.setText(temp);
        tvEndTime.setText(temp);
        
        // The fields show only the date, but the query range runs from 00:00:00 to 23:59:59 today.
        from = temp + " 00:00:00";
		to = temp + " 23:59:59";
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btnQuery) {
			// Hides the soft keyboard opened by the number field before the task and its progress
			// dialog start.
			InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputManager != null && inputManager.isActive()) {  
				inputManager.hideSoftInputFromWindow(etNum.getWindowToken(), 0);
			}
			query();
		} else if (v == tvStartTime) {
			showDatePickerDialog(0);
		} else if (v == tvEndTime) {
			showDatePickerDialog(1);
		}
	}

	private void query() {
		// The displayed texts are checked only for emptiness; the range actually sent is the from
		// and to fields, which initViews and the time listeners keep in full yyyy-MM-dd HH:mm:ss
		// form. The typed number may be empty and is passed as it is.
		String from = tvStartTime.getText().toString();
		String to = tvEndTime.getText().toString();
		phoneNum = etNum.getText().toString();
		
		if(TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
			showToast("输入不能为空~");
		} else {
		    getRecord(phoneNum, this.from, this.to);
		}
	}
	
	public void getRecord(String phoneNum, String from, String to) {
		// Requests page 1 on every query; the list fragment later receives from, to and phone
		// alongside the records.
		int mPage = 1;
		GetTradeRecByTimeTask getTradeRecTask = new GetTradeRecByTimeTask(mContext, mPage, phoneNum, from, to);
		getTradeRecTask.setCallback(this);
		getTradeRecTask.setShowProgressDialog(true);
		getTradeRecTask.execute();
	}
	
	public BaseFragment fragment;
	private BaseFragment fragmentRec;
	/**
	 * commitAllowingStateLoss lets the transaction go through even after the activity's state has
	 * been saved, where a plain commit would throw.
	 */
	public void replaceContent(BaseFragment fragment,int layout) {
		FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(layout, fragment);
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onSuccess(BaseTask task) {
		if (task instanceof GetTradeRecByTimeTask) {
			String result = ((GetTradeRecByTimeTask) task).getResult();
			// A null or empty list on success only shows a toast, so the current screen stays in
			// place.
			if (result.equals("success")) {
				ArrayList<TradeRec> recs = ((GetTradeRecByTimeTask) task).getTradeRecList();
				if (recs != null && recs.size() > 0) {
					fragment = new PayMainTradeListFragment();
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("recs",recs);
					// These are the from and to fields, the same values that were sent with the
					// query.
					bundle.putString("from", from);
					bundle.putString("to", to);
					bundle.putString("phone", phoneNum);
					fragment.setArguments(bundle);
					replaceContent(fragment, R.id.ll_pay_flow_inquire);
				} else {
					showToast("没有记录");
				}
			} else {
				showToast(result);
			}
		}
	}

	@Override
	public void onFail(BaseTask task, Exception e) {
		showToast("操作失败，请稍后再试");
	}

	private void showDatePickerDialog(int TimeNo) {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);
        
        // The date dialog is shown after the time dialog, so it sits on top; the time dialog's
        // listener then builds the timestamp from the stored date. 0 targets the start field and 1
        // the end field; any other value opens nothing.
        if(TimeNo == 0) {
        	new TimePickerDialog(mActivity, mStartOnTimeSetListener, hour, min, true).show();
        	new DatePickerDialog(mActivity, mStartDateSetListener, year, month, day).show();
        } else if(TimeNo == 1){
        	new TimePickerDialog(mActivity, mEndOnTimeSetListener, hour, min, true).show();
        	new DatePickerDialog(mActivity, mStartDateSetListener, year, month, day).show();
        }
    }
    
    private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        	// Only stores the chosen date; nothing is displayed until a time is set.
        	PayMainTradeInquireFragment.this.year = year;
        	PayMainTradeInquireFragment.this.month = monthOfYear;
        	PayMainTradeInquireFragment.this.day = dayOfMonth;
        }
    };
    
    private TimePickerDialog.OnTimeSetListener mStartOnTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {  
			//日期格式 yyyy-MM-dd HH:mm:ss
			Calendar c = Calendar.getInstance();
			PayMainTradeInquireFragment.this.hour = hourOfDay;
			PayMainTradeInquireFragment.this.min = minute;
			// Seconds are fixed at 0, so hour 9 and minute 5 become 09:05:00 on the stored date.
			c.set(year, month, day, PayMainTradeInquireFragment.this.hour, PayMainTradeInquireFragment.this.min, 0);  
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	        String date = format.format(c.getTime());
	        from = date;
	        tvStartTime.setText(from);
		}  
	};  
	
	private TimePickerDialog.OnTimeSetListener mEndOnTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {  
			//日期格式 yyyy-MM-dd HH:mm:ss
			Calendar c = Calendar.getInstance();
			PayMainTradeInquireFragment.this.hour = hourOfDay;
			PayMainTradeInquireFragment.this.min = minute;
			c.set(year, month, day, PayMainTradeInquireFragment.this.hour, PayMainTradeInquireFragment.this.min, 0);  
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	        String date = format.format(c.getTime());

	        // Mirrors the start listener but writes the to field and the end text.
	        to = date;
	        tvEndTime.setText(to);
		}  
	};  
}
