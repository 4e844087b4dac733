/*
 * Shows the flow packages offered for one phone number as a grid of buttons, lets the user pick
 * one and starts payment for it. Arguments read in onCreateView feed initViews, which formats the
 * number and calls setView to build the buttons; with no packages it swaps in the number-input
 * screen instead. Each button's id is its list index, so onClick maps a tap back to flowPackages
 * through the shared index field. Confirming runs GetOrderIdToPayTask, whose onSuccess opens a
 * payment activity, and a RESULT_OK from that activity sends the host activity to PayMainFragment.
 */
package com.teldatra.flowplus.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.entity.FlowPackage;
import com.teldatra.flowplus.entity.Order;
import com.teldatra.flowplus.manager.ProfileManager;
import com.teldatra.flowplus.task.BaseTask;
import com.teldatra.flowplus.task.GetOrderIdToPayTask;
import com.teldatra.flowplus.ui.activity.FlowMainActivity;
import com.teldatra.flowplus.ui.activity.paymain.PayOrderActivity;
import com.teldatra.flowplus.ui.activity.paymain.PayOrderNoPswActivity;
import com.teldatra.flowplus.util.ClickUtil;
import com.teldatra.flowplus.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc:流量支付-选择套餐
 */
public class PayMainNumPayFragment extends BaseFragment implements BaseTask.Callback {
	/**
	 * Arguments are copied before the base view is built. A missing "flow" entry leaves
	 * flowPackages null, and initViews treats null like an empty list.
	 */
	private FlowMainActivity mActivity;
	private Button btnCancle;
	private Button btnEnsure;
	private TextView tvPrice;
	private TextView tvDetail;
	private TextView tvTips;
	private String phoneNum = "";
	/**
	 * Replaced as a whole by the argument list in onCreateView; setView puts the last flowRedSize
	 * entries in the second grid and the rest in the main grid.
	 */
	private List<FlowPackage> flowPackages = new ArrayList<FlowPackage>();
	private TextView tvPhoneNum;
	private TextView tvPhoneAddress;
	private BaseFragment fragment;
	private TextView tvPackageDetail;
	private TextView tvFlowRed;//通用流量提示
	private int flowRedSize = 0;//通用流量长度
	/**
	 * Holds both the list position of the chosen package and the id of its button, since setView
	 * gives each button its list index as id.
	 */
	private int index = 0;//当前选中的流量包下标
	/**
	 * Request code that ties the payment activity's result back to onActivityResult.
	 */
	public final int PAY_REQUEST = 10001;
	private Order order = new Order();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			phoneNum = getArguments().getString("phone");
			flowPackages = getArguments().getParcelableArrayList("flow");
			flowRedSize = getArguments().getInt("flowRedSize");
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means a host other than FlowMainActivity fails here with a ClassCastException;
		// the activity is later used for the fragment manager, button contexts and screen width.
		// Each attach writes 2 into its payNo field.
		mActivity = (FlowMainActivity) activity ;
		mActivity.payNo = 2;
	}
	
	@Override
	protected int getLayout() {
		return R.layout.fragment_flow_pay_style;
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		tvPhoneNum = (TextView) findViewById(R.id.tv_tel_num);
		tvPhoneAddress = (TextView) findViewById(R.id.tv_tel_num_address);
		btnCancle = (Button) findViewById(R.id.btn_flow_pay_cancel);
		btnEnsure = (Button) findViewById(R.id.btn_flow_pay_ensure);
		tvPrice = (TextView) findViewById(R.id.tv_flow_pay_style_sale_price1);
		tvDetail = (TextView) findViewById(R.id.tv_flow_pay_style_detail);
		tvTips = (TextView) findViewById(R.id.tv_flow_pay_instruction);
		tvPackageDetail = (TextView) findViewById(R.id.tv_package_detail);
		tvFlowRed = (TextView) findViewById(R.id.tv_flow_red);
		StringBuffer buffer = new StringBuffer();
		// Inserts two spaces after the 3rd and 7th characters, so "13812345678" shows as "138
		// 1234  5678".
		for (int i = 0; i < phoneNum.length(); i++) {
			buffer.append(phoneNum.charAt(i));
			if (i == 2 || i == 6) {
			    buffer.append("  ");
			}
		}
		tvPhoneNum.setText(buffer);
		
        btnCancle.setOnClickListener(this);
        btnEnsure.setOnClickListener(this);
        tvDetail.setOnClickListener(this);
        
        // setView and onClick read element 0 and later elements directly, so only a non-empty list
        // is passed on; otherwise the number-input fragment takes over the container and a toast
        // explains why.
        if (flowPackages != null && flowPackages.size() > 0) {
            setView(flowPackages,flowRedSize);
        } else {
        	fragment = new PayMainNumInputFragment();
			replaceContent(fragment);
        	showToast("没有可选流量包");
        }
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btnCancle) {
			fragment = new PayMainNumInputFragment();
			replaceContent(fragment);
		} else if (v == btnEnsure) {
			// Submits only when ClickUtil.isFastClick returns false, so taps it reports as too
			// quick send no order request.
			if (!ClickUtil.isFastClick()) {
				submitOrder(flowPackages.get(index).getId());
			}
		} else if (v == tvDetail) {
			// Toggles between the collapsed label and the selected package's settlement price; any
			// text containing 详情 counts as collapsed.
			if(tvDetail.getText().toString().indexOf("详情") != -1){
				tvDetail.setText("结算价:" + flowPackages.get(index).getRealprice() + "元>>");
			} else {
				tvDetail.setText("详情<<");
			}
		} else {//点击选择流量包
			// Any other clicked view is taken to be a package button, whose id was set to its list
			// index in setView; tapping the button with id 4 selects flowPackages.get(4).
			index = v.getId();
			tvPackageDetail.setText("已选" + flowPackages.get(index).getProductname());
			// Looks up every package button, in both grids, by its index id to reset its
			// background before the tapped one is highlighted.
			for (int i = 0; i < flowPackages.size(); i++) {
				((Button) findViewById(i)).setBackgroundResource(R.drawable.flow_style_nor);
			}
			v.setBackgroundResource(R.drawable.flow_style_pre);
			tvPrice.setText(flowPackages.get(index).getSaleprice()+"");
			// Changing package collapses the detail line so it does not keep showing the previous
			// package's settlement price.
			tvDetail.setText("详情<<");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Runs asynchronously; the outcome arrives in onSuccess or onFail of this fragment, which is
	 * set as the callback before execute.
	 */
	public void submitOrder(String id) {
		GetOrderIdToPayTask getOrderIdToPayTask = new GetOrderIdToPayTask(mContext, phoneNum, id);
		getOrderIdToPayTask.setCallback(this);
		getOrderIdToPayTask.setShowProgressDialog(true);
		getOrderIdToPayTask.setCancleOutSide(false);
		getOrderIdToPayTask.execute();
	}
	
	/**
	 * Replaces whatever occupies the activity's ll_pay_flow_pay container; used for the cancel
	 * button and for the empty-package case.
	 */
	public void replaceContent(BaseFragment fragment) {
		FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.ll_pay_flow_pay, fragment);
		transaction.commit();
	}
	
	// 根据后台返回数据动态设置控制--并且最后一个是通用流量
	private void setView(List<FlowPackage> flow,int flowRedSize) {
		// The red-flow hint is visible only when at least one package goes into the second grid.
		if (flowRedSize > 0) {
			tvFlowRed.setVisibility(View.VISIBLE);
		} else {
			tvFlowRed.setVisibility(View.GONE);
		}
		
		index = 0;
		// Buttons are placed by margins in a three-column grid scaled to screen width: for width
		// 1080 each button is 284 by 154 px, left margins are 56, 397 and 738 for columns 0, 1 and
		// 2, right margins are 28, and each row drops by 202 px (1080*3/16).
		int width = DisplayUtil.getScreenWidth(mActivity);
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.ll_flow_pay_style);
        RelativeLayout mainRedLayout = (RelativeLayout) findViewById(R.id.ll_flow_red_pay_style);
        // The first size minus flowRedSize packages go to the main grid; with 5 packages and
        // flowRedSize 2, indices 0 to 2 land there.
        for (int i = 0; i < flow.size()-flowRedSize; i++) {
        	int left = width / 38;
        	int right = width / 38;
        	int top = (i/3)*(width*3 / 16);
        	if (i%3 == 0) {
        		left = width / 19;
        	} 
        	else if (i%3 == 1) {
        		left = width * 14 / 38;
        	} 
        	else if (i%3 == 2) {
        		left = width * 26 / 38;
        	}

        	Button btn = new Button(mActivity);
        	btn.setBackgroundResource(R.drawable.bkg_flow_pay_style_btn);
        	// The first package starts highlighted, matching index = 0 above, and its sale price
        	// fills the price field.
        	if (i == 0) {
        		btn.setBackgroundResource(R.drawable.flow_style_pre);
        		tvPrice.setText(flow.get(i).getSaleprice()+"");
        	}
        	
			// onClick relies on this id to find the package in flowPackages.
			btn.setId(i);
			int flowNumInteger = flow.get(i).getAmount();
			String flowNum;
			// Amounts are taken as M; from 1024 up they show as whole G by integer division, so
			// 2048 shows 2G and 1536 shows 1G.
			if (flowNumInteger < 1024) {
				flowNum = flowNumInteger + "M";
			} else {
			    flowNum = flowNumInteger / 1024 + "G";
			}
			btn.setText(flowNum);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
			btn.setTextColor(getResources().getColor(R.color.personal_info_content_font_color));
			btn.setOnClickListener(this);

			android.widget.RelativeLayout.LayoutParams param = new android.widget.RelativeLayout.LayoutParams((width * 10)/38, width / 7);
			param.setMargins(left, top, right, 0);
        	btn.setLayoutParams(param);
        	mainLayout.addView(btn);
        	
        	// Set on every pass, so the operator text of the last main-grid package is what
        	// remains; if every package is in the second grid it is not set here.
        	tvPhoneAddress.setText(flow.get(i).getOp());
		}
        
        // The second grid restarts its row and column count at zero but keeps list indices as ids;
        // with 5 packages and flowRedSize 2, ids 3 and 4 sit in row 0, columns 0 and 1.
        int flowRedBeginItem = flow.size()-flowRedSize;
        for (int i = flow.size()-flowRedSize; i < flow.size(); i++) {
        	int itemStartNo = i-flowRedBeginItem;//流量包判断位置Item
        	
        	int left = width / 38;
        	int right = width / 38;
        	int top = (itemStartNo/3)*(width*3 / 16);
        	if (itemStartNo%3 == 0) {
        		left = width / 19;
        	} 
        	else if (itemStartNo%3 == 1) {
        		left = width * 14 / 38;
        	} 
        	else if (itemStartNo%3 == 2) {
        		left = width * 26 / 38;
        	}

        	Button btn = new Button(mActivity);
        	btn.setBackgroundResource(R.drawable.bkg_flow_pay_style_btn);
        	
			btn.setId(i);
			int flowNumInteger = flow.get(i).getAmount();
			String flowNum;
			if (flowNumInteger < 1024) {
				flowNum = flowNumInteger + "M";
			} else {
			    flowNum = flowNumInteger / 1024 + "G";
			}
			btn.setText(flowNum);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
			btn.setTextColor(getResources().getColor(R.color.personal_info_content_font_color));
			btn.setOnClickListener(this);

			android.widget.RelativeLayout.LayoutParams param = new android.widget.RelativeLayout.LayoutParams((width * 10)/38, width / 7);
			param.setMargins(left, top, right, 0);
        	btn.setLayoutParams(param);
        	mainRedLayout.addView(btn);
		}
        
        String text = tvPhoneAddress .getText().toString();
        String op = "";
        // The last two characters are the operator name; for example "广东移动" and "黑龙江移动"
        // give "移动".
        if(text.length() >= 4) {
        	op = text.substring(text.length() - 2,text.length());
        }
        // The suffix picks the instruction text for 电信, 联通 or 移动; any other suffix, or a text
        // shorter than 4 characters, leaves the tips empty.
        if(op.equals("电信")) {
			tvTips.setText(R.string.op_DT);
		} else if(op.equals("联通")) {
			tvTips.setText(R.string.op_CU);
		} else if(op.equals("移动")) {
			tvTips.setText(R.string.op_CM);
		} else {
			tvTips.setText("");
		}
        // Shows the name of package 0, the default selection set above.
        tvPackageDetail.setText("已选" + flowPackages.get(index).getProductname());
	}

	@Override
	public void onSuccess(BaseTask task) {
		// A result string of "success" means the task carries an order; any other string is itself
		// the message shown to the user.
		if (task instanceof GetOrderIdToPayTask) {
			String result = ((GetOrderIdToPayTask) task).getResult();
			if (result.equals("success")) {
				order = ((GetOrderIdToPayTask) task).getOrder();
				// The auto-pay flag from ProfileManager chooses the no-password payment screen
				// over the regular one.
				Intent intent = new Intent(mContext, ProfileManager.getInstance().getAutoPay(mContext)
						? PayOrderNoPswActivity.class : PayOrderActivity.class);
				intent.putExtra("order", order);
				startActivityForResult(intent, PAY_REQUEST);
			} else {
				showToast(result);
			}
		}
	}

	@Override
	public void onFail(BaseTask task, Exception e) {
		// Every failure, whatever the exception, shows the same toast and leaves the selection as
		// it was.
		showToast("操作失败~");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed payment leaves this screen, through the activity's own replaceContent
		// with PayMainFragment; cancelled or other results keep the package grid.
		if (requestCode == PAY_REQUEST && resultCode == Activity.RESULT_OK) {
			mActivity.replaceContent(new PayMainFragment());
		}
	}
}
