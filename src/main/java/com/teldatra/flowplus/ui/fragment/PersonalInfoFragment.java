/*
 * Shows the current user's profile taken from GlobalValueManager. Taps on its rows open the
 * activities that change address, email, login password and payment password. The text fields are
 * filled in onResume, not initViews, so edits made in those activities appear when the user comes
 * back. The toggle writes the auto-pay setting to ProfileManager on each change.
 */
package com.teldatra.flowplus.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.entity.User;
import com.teldatra.flowplus.manager.GlobalValueManager;
import com.teldatra.flowplus.manager.ProfileManager;
import com.teldatra.flowplus.ui.activity.FlowMainActivity;
import com.teldatra.flowplus.ui.activity.personinfo.ChangeAddrActivity;
import com.teldatra.flowplus.ui.activity.personinfo.ChangeEmailActivity;
import com.teldatra.flowplus.ui.activity.personinfo.ChangePayPswActivity;
import com.teldatra.flowplus.ui.activity.personinfo.ChangePswActivity;

/**
 * 个人信息的片段
 * 
 */
public class PersonalInfoFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

	private FlowMainActivity mActivity;
	private LinearLayout llPersonalHead;
	private LinearLayout llChangePsw;
	private LinearLayout llChangePayPwd;
	private LinearLayout llEmail;
	private LinearLayout llAddress;
	private ToggleButton tgPayOuto;
	private TextView tvNickName;
	private TextView tvPhone;
	private TextView tvEmail;
	private TextView tvAddress;
	private Button btnBack;
	private TextView tvTitle;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to FlowMainActivity, which also provides toggle for the side
		// menu.
		mActivity = (FlowMainActivity) activity;
	}

	private User mUser;

	@Override
	protected int getLayout() {
		return R.layout.fragment_personal_info;
	}

	@Override
	protected void initViews() {
		super.initViews();

		// Read here as well as in onResume; the displayed fields take their values from the
		// onResume read.
		mUser = GlobalValueManager.getInstance(mContext).getUser();

		btnBack = (Button) findViewById(R.id.app_top_module_back_btn);
		tvTitle = (TextView) findViewById(R.id.app_top_module_name_tv);

		llPersonalHead = (LinearLayout) findViewById(R.id.ll_personal_head);
		llAddress = (LinearLayout) findViewById(R.id.ll_personal_addr);
		llEmail = (LinearLayout) findViewById(R.id.ll_personal_emile);
		llChangePsw = (LinearLayout) findViewById(R.id.ll_personal_change_password);
		llChangePayPwd = (LinearLayout) findViewById(R.id.ll_personal_change_pay_password);

		tvNickName = (TextView) findViewById(R.id.tv_personal_name);
		tvPhone = (TextView) findViewById(R.id.tv_personal_phone_num);
		tvEmail = (TextView) findViewById(R.id.tv_personal_emile);
		tvAddress = (TextView) findViewById(R.id.tv_personal_addr);
		tgPayOuto = (ToggleButton) findViewById(R.id.tgbtn_personalinfo);
		tvTitle.setText("个人信息");
		// The back button is restyled as the side-menu button, and a click on it calls
		// mActivity.toggle().
		btnBack.setBackgroundResource(R.drawable.bkg_sidebar_button);
		btnBack.setOnClickListener(this);

		llPersonalHead.setOnClickListener(this);
		llAddress.setOnClickListener(this);
		llChangePsw.setOnClickListener(this);
		llEmail.setOnClickListener(this);
		// The listener is set before onResume calls setChecked. When the stored value differs from
		// the current state, onCheckedChanged fires and writes that same value back to
		// ProfileManager.
		tgPayOuto.setOnCheckedChangeListener(this);
		llChangePayPwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each row launches its own editing activity; the head row matches but does nothing.
		if (v == btnBack) {
			mActivity.toggle();
		} else if (v == llPersonalHead) {
		} else if (v == llAddress) {
			Intent intent = new Intent(mContext, ChangeAddrActivity.class);
			startActivity(intent);
		} else if (v == llChangePsw) {
			Intent intent = new Intent(mContext, ChangePswActivity.class);
			startActivity(intent);
		} else if (v == llEmail) {
			Intent intent = new Intent(mContext, ChangeEmailActivity.class);
			startActivity(intent);
		} else if (v == llChangePayPwd) {
			Intent intent = new Intent(mContext, ChangePayPswActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		// The user is read again on each resume so that changes saved elsewhere are shown. The
		// user is assumed to be non-null here.
		mUser = GlobalValueManager.getInstance(mContext).getUser();
		tvNickName.setText(mUser.getNickname());
		tvPhone.setText(mUser.getUsermobile());
		tvAddress.setText(mUser.getAddress());
		tvEmail.setText(mUser.getEmail());
		tgPayOuto.setChecked(ProfileManager.getInstance().getAutoPay(mContext));
		super.onResume();
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
		// The setting is stored at once on each change, with no confirmation step.
		ProfileManager.getInstance().setAutoPay(mContext, isChecked);
	}
}
