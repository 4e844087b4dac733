/*
 * Two-tab page whose RadioGroup switches between a pay container and an inquire container. Each
 * container holds a child fragment placed through the activity's support fragment manager. The
 * host activity's payNo and InquireNo fields record whether each tab shows its first page (1) or a
 * deeper one (2). keyBack reads them to step a tab back to its first page.
 */
package com.teldatra.flowplus.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.ui.activity.FlowMainActivity;
import com.teldatra.flowplus.ui.activity.set.TipsActivity;

/**
 * ====类名称==== PayMainFragment
 * ======类描述====
 * ====超值流量主界面
 */
public class PayMainFragment extends BaseFragment implements
		RadioGroup.OnCheckedChangeListener {
	private FlowMainActivity mActivity;
	private Button btnBack, btnTips;
	private TextView tvTitle;
	private RadioGroup rgSelect;
	private RadioButton rbFlowPay, rbFlowQuery;
	private LinearLayout llContentPay, llContentInquire;

	private PayMainNumInputFragment fragmentPay;
	private PayMainTradeInquireFragment fragmentInquire;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (FlowMainActivity) activity;
		// Both tabs start on their first page each time this fragment attaches, so stale counters
		// from an earlier visit cannot make keyBack act.
		mActivity.InquireNo = 1;
		mActivity.payNo = 1;
		fragmentPay = new PayMainNumInputFragment();
		fragmentInquire = new PayMainTradeInquireFragment();
		// commit only schedules the transaction, so the replacements run after this call returns
		// rather than inside onAttach.
		replaceContent(fragmentPay, fragmentInquire);
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_flow_pay;
	}

	@Override
	protected void initViews() {
		super.initViews();
		btnBack = (Button) findViewById(R.id.app_top_module_back_btn);
		btnTips = (Button) findViewById(R.id.app_top_module_function_btn);
		tvTitle = (TextView) findViewById(R.id.app_top_module_name_tv);
		btnTips.setVisibility(View.VISIBLE);
		tvTitle.setText("超值流量");
		btnBack.setBackgroundResource(R.drawable.bkg_sidebar_button);
		rgSelect = (RadioGroup) findViewById(R.id.rg_select);
		rbFlowPay = (RadioButton) findViewById(R.id.rb_flow_pay);
		rbFlowQuery = (RadioButton) findViewById(R.id.rb_flow_query);
		llContentPay = (LinearLayout) findViewById(R.id.ll_pay_flow_pay);
		llContentInquire = (LinearLayout) findViewById(R.id.ll_pay_flow_inquire);

		// Checked before the listener is attached at 460, so onCheckedChanged does not run for the
		// initial state and both containers keep the visibility set in the layout.
		rbFlowPay.setChecked(true);

		rgSelect.setOnCheckedChangeListener(this);
		btnBack.setOnClickListener(this);
		btnTips.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btnBack) {
			mActivity.toggle();
		} else if (v == btnTips) {
			Intent intent = new Intent(mContext, TipsActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the two known ids change visibility; exactly one container is visible afterwards,
		// which is what keyBack relies on to find the active tab.
		if (checkedId == R.id.rb_flow_pay) {
			llContentPay.setVisibility(View.VISIBLE);
			llContentInquire.setVisibility(View.GONE);
		} else if (checkedId == R.id.rb_flow_query) {
			llContentPay.setVisibility(View.GONE);
			llContentInquire.setVisibility(View.VISIBLE);
		}
	}

	// 改变fragment

	/**
	 * 
	 * 方法名:替换Fragment
	 * 
	 * @param pay
	 * @param inquire
	 */
	public void replaceContent(BaseFragment pay, BaseFragment inquire) {
		// Both containers are replaced in one transaction, so they change together.
		FragmentManager manager = mActivity.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.ll_pay_flow_pay, pay);
		transaction.replace(R.id.ll_pay_flow_inquire, inquire);
		transaction.commit();
	}

	/**
	 * 
	 * 方法名:替换购买界面Fragment
	 * 
	 * @param pay
	 */
	public void replacePayContent(BaseFragment pay) {
		FragmentManager manager = mActivity.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.ll_pay_flow_pay, pay);
		transaction.commit();
	}

	/**
	 * 
	 * 方法名:替换查询界面Fragment
	 * 
	 * @param inquire
	 */
	public void replaceInquireContent(BaseFragment inquire) {
		FragmentManager manager = mActivity.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.ll_pay_flow_inquire, inquire);
		transaction.commit();
	}

	/**
	 * 
	 * 方法名:回退监听
	 * 
	 * @return true or false
	 */
	public boolean keyBack() {
		// Returns true when it handled back: if the visible tab is on page 2, a fresh first-page
		// fragment replaces it. For example, the pay tab on a package page gets a new
		// PayMainNumInputFragment, whose onAttach sets payNo back to 1. Otherwise it returns false
		// and leaves back handling to the caller.
		if (llContentPay.getVisibility() == View.VISIBLE) {
			if (mActivity.payNo == 2) {
				replacePayContent(new PayMainNumInputFragment());
				return true;
			}
		} else if (llContentInquire.getVisibility() == View.VISIBLE) {
			if (mActivity.InquireNo == 2) {
				replaceInquireContent(new PayMainTradeInquireFragment());
				return true;
			}
		}
		return false;
	}

}
