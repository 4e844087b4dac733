/*
 * Base for support-library fragments. onCreateView inflates the subclass layout without attaching
 * it, keeps it in mView, runs initViews and returns the view. mContext is the activity received in
 * onAttach, which runs before onCreateView, so initViews and showToast can use it.
 */
package com.teldatra.flowplus.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

/**
 * 片段基类：onCreateView 加载 getLayout() 的布局并调用 initViews()
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	protected Context mContext;
	private View mView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(getLayout(), container, false);
		initViews();
		return mView;
	}

	protected abstract int getLayout();

	protected void initViews() {
	}

	/**
	 * Searches only this fragment's own view. It must not be called before onCreateView, while
	 * mView is still null.
	 */
	public View findViewById(int id) {
		return mView.findViewById(id);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	public void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
}
