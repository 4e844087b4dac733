/*
 * On-screen keypad for entering an 11-digit phone number. When the text reaches 11 digits, or
 * Ensure is pressed at 11, it runs GetFlowPackgeTask for that number. On success with packages, it
 * passes the package list, the phone number and flowRedSize as arguments to a new
 * PayMainNumPayFragment and swaps it into the pay container. On failure it swaps in a fresh input
 * fragment. Attaching resets the activity's payNo to 1, which marks the pay tab as being on its
 * first page.
 */
package com.teldatra.flowplus.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.entity.FlowPackage;
import com.teldatra.flowplus.task.BaseTask;
import com.teldatra.flowplus.task.GetFlowPackgeTask;
import com.teldatra.flowplus.ui.activity.FlowMainActivity;

import java.util.ArrayList;

/**
 * ====类名称====
 * PayMainNumInputFragment
 * ====类描述====
 * 超值流量 号码输入
 */

public class PayMainNumInputFragment extends BaseFragment implements BaseTask.Callback {
	private FlowMainActivity mActivity;
	private Button btnNum0, btnNum1, btnNum2, btnNum3, btnNum4, btnNum5,
			btnNum6, btnNum7, btnNum8, btnNum9, btnNumCancle, btnNumEnsure,
			btnDelete;

	// 编辑框
	private EditText etNum;
	public BaseFragment fragment;
	/**
	 * Holds the number sent with the latest lookup; onSuccess puts it into the next page's
	 * arguments, so it is set before each getFlowPackage call.
	 */
	private String phoneNum = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (FlowMainActivity) activity;
		mActivity.payNo = 1;
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_flow_pay_num_input;
	}

	@Override
	protected void initViews() {
		super.initViews();
		etNum = (EditText) findViewById(R.id.tv_num_input);

		btnNum0 = (Button) findViewById(R.id.btn_num_0);
		btnNum1 = (Button) findViewById(R.id.btn_num_1);
		btnNum2 = (Button) findViewById(R.id.btn_num_2);
		btnNum3 = (Button) findViewById(R.id.btn_num_3);
		btnNum4 = (Button) findViewById(R.id.btn_num_4);
		btnNum5 = (Button) findViewById(R.id.btn_num_5);
		btnNum6 = (Button) findViewById(R.id.btn_num_6);
		btnNum7 = (Button) findViewById(R.id.btn_num_7);
		btnNum8 = (Button) findViewById(R.id.btn_num_8);
		btnNum9 = (Button) findViewById(R.id.btn_num_9);
		btnNumCancle = (Button) findViewById(R.id.btn_num_cancle);
		btnNumEnsure = (Button) findViewById(R.id.btn_num_ensure);
		btnDelete = (Button) findViewById(R.id.btn_flow_pay_num_delete);
		btnNum0.setOnClickListener(this);
		btnNum1.setOnClickListener(this);
		btnNum2.setOnClickListener(this);
		btnNum3.setOnClickListener(this);
		btnNum4.setOnClickListener(this);
		btnNum5.setOnClickListener(this);
		btnNum6.setOnClickListener(this);
		btnNum7.setOnClickListener(this);
		btnNum8.setOnClickListener(this);
		btnNum9.setOnClickListener(this);
		btnNumCancle.setOnClickListener(this);
		btnNumEnsure.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		etNum.setTextIsSelectable(true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Cancel acts as backspace on the character before the cursor, while btnDelete at 655
		// clears the whole field.
		if (v == btnNumCancle) {
			int index = etNum.getSelectionStart();
			Editable editable = etNum.getText();
			// 光标前没有字符时不删除
			if (index > 0) {
				editable.delete(index - 1, index);
			}
		} else if (v == btnNumEnsure) {
			// Only an exact length of 11 is accepted; the content is not otherwise checked.
			if (etNum.getText().toString().length() != 11) {
				showToast("请填写正确的手机号码");
			} else {
				phoneNum = etNum.getText().toString();
				getFlowPackage(phoneNum);
			}
		} else if (v == btnDelete) {
			etNum.setText("");
		} else {
			// 插入数字
			int index = etNum.getSelectionStart();
			// Every view not matched above is treated as a digit button, and its label is the text
			// inserted.
			String s = ((Button) v).getText().toString();
			Editable edit = etNum.getEditableText();
			// No cursor (-1) or a cursor at the end appends; otherwise the digit goes in at the
			// cursor, e.g. "138" with the cursor after "1" and key 5 gives "1538".
			if (index < 0 || index >= edit.length()) {
				edit.append(s);
			} else {
				edit.insert(index, s);
			}
			// The lookup fires whenever an insert makes the length exactly 11; a twelfth digit
			// does not trigger it.
			if (etNum.getText().toString().length() == 11) {
				phoneNum = etNum.getText().toString();
				getFlowPackage(phoneNum);
			}
		}

	}

	// 改变fragment
	public void replaceContent(BaseFragment fragment) {
		FragmentManager manager = mActivity.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.ll_pay_flow_pay, fragment);
		// State loss is allowed because this runs from task callbacks, which can arrive after the
		// activity has saved its state; in that case the swap may not survive a restore.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 
	 * 方法名:获取可选流量包
	 *
	 * @param phone 输入的电话
	 */
	public void getFlowPackage(String phone) {
		GetFlowPackgeTask flowPackgeTask = new GetFlowPackgeTask(mContext, phone);
		flowPackgeTask.setCallback(this);
		flowPackgeTask.setShowProgressDialog(true);
		flowPackgeTask.execute();
	}

	@Override
	public void onSuccess(BaseTask task) {
		if (task instanceof GetFlowPackgeTask) {
			String result = ((GetFlowPackgeTask) task).getResult();
			if (result.equals("success")) {
				ArrayList<FlowPackage> flowPackages = ((GetFlowPackgeTask) task)
						.getFlowPackageList();
				int flowRedSize = ((GetFlowPackgeTask) task).getFlowRedSize();
				// A null or empty package list keeps the user on this page with a toast.
				if (flowPackages != null && flowPackages.size() > 0) {
					fragment = new PayMainNumPayFragment();
					Bundle flowP = new Bundle();
					flowP.putParcelableArrayList("flow", flowPackages);
					flowP.putString("phone", phoneNum);
					flowP.putInt("flowRedSize", flowRedSize);
					fragment.setArguments(flowP);
					replaceContent(fragment);
				} else {
					showToast("没有可选流量包");
				}
			} else {
				showToast(result);
			}
		}
	}

	@Override
	public void onFail(BaseTask task, Exception e) {
		if (task instanceof GetFlowPackgeTask) {
			showToast("获取可选流量包失败~请重新尝试");
			// Only failures of the package lookup are handled; a new input fragment replaces this
			// one, which clears the typed number.
			fragment = new PayMainNumInputFragment();
			replaceContent(fragment);
		}
	}
}
