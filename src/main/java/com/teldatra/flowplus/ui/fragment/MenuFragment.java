/*
 * Side menu that shows the cached user's nickname and mobile number on two lines. Each row click
 * builds a new fragment and hands it to FlowMainActivity.replaceContent. The logout row starts
 * ExitActivity instead.
 */
package com.teldatra.flowplus.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.entity.User;
import com.teldatra.flowplus.manager.GlobalValueManager;
import com.teldatra.flowplus.ui.activity.FlowMainActivity;
import com.teldatra.flowplus.ui.activity.dialog.ExitActivity;

/**
 * ====类名称==== MenuFragment
 * ====类描述==== 侧边栏
 */
public class MenuFragment extends BaseFragment {
	private FlowMainActivity mActivity;
	private LinearLayout llUserName,llRemain,llProfit,llTrade,llVersion,llFlowPlus,llLogout,llSet;
	private TextView tvUserName;
	// 用户信息
	private User mUser;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (FlowMainActivity) activity;
	}
	
	@Override
	protected int getLayout() {
		return R.layout.fragment_menu;
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		llFlowPlus = (LinearLayout) findViewById(R.id.ll_flow_plus);
		llUserName = (LinearLayout) findViewById(R.id.ll_username);
		llRemain = (LinearLayout) findViewById(R.id.ll_remain);
		llProfit = (LinearLayout) findViewById(R.id.ll_profit);
		llTrade = (LinearLayout) findViewById(R.id.ll_trade);
		llVersion = (LinearLayout) findViewById(R.id.ll_version);
		llSet = (LinearLayout) findViewById(R.id.ll_set);
		llLogout = (LinearLayout) findViewById(R.id.ll_logout);
		tvUserName = (TextView) findViewById(R.id.tv_username);
		llUserName.setOnClickListener(this);
		llRemain.setOnClickListener(this);
		llProfit.setOnClickListener(this);
		llTrade.setOnClickListener(this);
		llVersion.setOnClickListener(this);
		llFlowPlus.setOnClickListener(this);
		llLogout.setOnClickListener(this);
		llSet.setOnClickListener(this);
		
		// The user is read once when the views are built, so later changes to the nickname or
		// mobile show only after the views are rebuilt.
		mUser = GlobalValueManager.getInstance(mContext).getUser();
		tvUserName.setText(mUser.getNickname() + "\n" + mUser.getUsermobile());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Stays null for logout, so that click never replaces the main content.
		Fragment newContent = null;
		// A fresh fragment is created on every click, so the target screen always starts from its
		// initial state; the user-name row and the settings row both open PersonalInfoFragment.
		if(v == llUserName){
			newContent = new PersonalInfoFragment();
		}else if(v == llRemain){
			newContent = new AccountBalanceFragment();
		}else if(v == llProfit){
			newContent = new ProfitFragment();
		}else if(v == llTrade){
			newContent = new TradeRecordFragment();
		}else if(v == llVersion){
			newContent = new VersionFragment();
		}else if(v == llFlowPlus){
			newContent = new PayMainFragment();
		}else if(v == llSet){
			newContent = new PersonalInfoFragment();
		}else if(v == llLogout){
			// 退出登录功能
			Intent intent = new Intent(mContext, ExitActivity.class);
			startActivity(intent);
		}
		if (newContent != null) {
			mActivity.replaceContent(newContent);
		}
	}

	
}
