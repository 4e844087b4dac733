/*
 * Shows the app's version text and a QR code of the download address from ProfileManager. The
 * title bar's back button calls the activity's toggle, and its function button switches the
 * content to PayMainFragment.
 */
package com.teldatra.flowplus.ui.fragment;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.manager.ProfileManager;
import com.teldatra.flowplus.ui.activity.FlowMainActivity;
import com.teldatra.flowplus.util.QRImage;
import com.teldatra.flowplus.util.SysUtil;

public class VersionFragment extends BaseFragment {
	private Button btnBack;
	private Button btnFunc;
	private TextView tvTitle;
	private TextView tvVersion;
	private FlowMainActivity mActivity;
	private ImageView ivQrImage;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host activity to be a FlowMainActivity; any other host throws
		// ClassCastException here.
		mActivity = (FlowMainActivity) activity;
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_version_info;
	}

	@Override
	protected void initViews() {
		super.initViews();
		btnBack = (Button) findViewById(R.id.app_top_module_back_btn);
		tvTitle = (TextView) findViewById(R.id.app_top_module_name_tv);
		btnFunc = (Button) findViewById(R.id.app_top_module_function_btn);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		ivQrImage = (ImageView) findViewById(R.id.iv_qrimage);
		btnFunc.setVisibility(View.VISIBLE);
		btnFunc.setBackgroundResource(R.drawable.bkg_homepay_button);
		btnFunc.setOnClickListener(this);
		tvTitle.setText("版权信息");
		btnBack.setBackgroundResource(R.drawable.bkg_sidebar_button);
		btnBack.setOnClickListener(this);
		// Stays empty, leaving the version text blank, if SysUtil.getVersionName throws
		// NameNotFoundException.
		String version = "";
		try {
			String versionName = SysUtil.getVersionName(mContext);
			version = "当前版本V" + versionName + "\n" + "CopyRight@2015";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		tvVersion.setText(version);
		// Show the download address as a QR code
		String url = ProfileManager.getInstance().getURLDownLoad(mContext);
		// The QR image is set only for a non-empty address, at the 300 by 300 size passed to
		// createQRImage; otherwise the view is left as inflated.
		if (!TextUtils.isEmpty(url))
			ivQrImage.setImageBitmap(QRImage.createQRImage(url, 300, 300));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btnBack) {
			mActivity.toggle();
		} else if (v == btnFunc) {
			mActivity.replaceContent(new PayMainFragment());
		}
	}
}
