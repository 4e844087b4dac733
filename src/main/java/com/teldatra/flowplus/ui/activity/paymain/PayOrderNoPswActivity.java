/*
 * Confirms and pays an order without a password. It shows the phone number, package name and price
 * from the "order" extra, and the pay button runs PayOrderTask with "0" and an empty password.
 * Success updates the cached user's balance, opens the success dialog and returns RESULT_OK; any
 * other result text is toasted and the screen stays open.
 */
package com.teldatra.flowplus.ui.activity.paymain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.entity.Order;
import com.teldatra.flowplus.entity.User;
import com.teldatra.flowplus.manager.GlobalValueManager;
import com.teldatra.flowplus.task.BaseTask;
import com.teldatra.flowplus.task.PayOrderTask;
import com.teldatra.flowplus.ui.activity.BaseActivity;
import com.teldatra.flowplus.ui.activity.dialog.PaySuccessActivity;
import com.teldatra.flowplus.util.ClickUtil;

public class PayOrderNoPswActivity extends BaseActivity implements BaseTask.Callback{
	private Button btnBack;
	private TextView tvTitle;
	private TextView tvPhone;
	private TextView tvFlow;
	private TextView tvMoney;
	private Button btnPay;
	
	private Order order = new Order();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayout()
	{
		return R.layout.fragment_flow_pay_order_ensure;
	}

	@Override
	protected void initViews()
	{
		order = (Order) getIntent().getSerializableExtra("order");
		btnBack = (Button) findViewById(R.id.app_top_module_back_btn);
		tvTitle = (TextView) findViewById(R.id.app_top_module_name_tv);
		tvTitle.setText("账户支付");
		tvPhone = (TextView) findViewById(R.id.tv_order_ensure_phone_num);
		tvFlow = (TextView) findViewById(R.id.tv_order_ensure_flow_value);
		tvMoney = (TextView) findViewById(R.id.tv_order_ensure_money);
		btnPay = (Button) findViewById(R.id.btn_account_pay_ensure);
		// 手机号按 3-4-4 分组显示
		StringBuffer buffer = new StringBuffer();
		// Uses the same 3-4-4 grouping as the keypad screen: 13812345678 becomes "138  1234
		// 5678", and a shorter number just gets fewer gaps.
		for(int i = 0;i<order.getUsermobile().length();i++){
			buffer.append(order.getUsermobile().charAt(i));
			if(i == 2 || i == 6){
				buffer.append("  ");
			}
		}
		tvPhone.setText(buffer);
		tvFlow.setText(order.getFlowpackgename());
		tvMoney.setText(order.getPrice()+"");
		btnBack.setOnClickListener(this);
		btnPay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v == btnBack)
		{
			finish();
		}else if(v == btnPay){
			// pay runs only when isFastClick returns false; a true result drops the tap.
			if(!ClickUtil.isFastClick()){
				pay();
			}
		}
	}
	
	private void pay(){
		PayOrderTask orderTask = new PayOrderTask(this, order.getOrderid(), "0", "");
		orderTask.setCallback(this);
		orderTask.setShowProgressDialog(true);
		orderTask.setCancleOutSide(false);
		orderTask.execute();
	}

	@Override
	public void onSuccess(BaseTask task)
	{
		if(task instanceof PayOrderTask){
			String result = ((PayOrderTask) task).getResult();
			// Only the literal "success" completes the payment; any other string is shown as the
			// message to the user.
			if(result.equals("success")){
				double remain = ((PayOrderTask) task).getRemain();
				User u = GlobalValueManager.getInstance(this).getUser();
				u.setRemain(remain);
				GlobalValueManager.getInstance(this).setUser(this);
				Intent intent = new Intent(this,PaySuccessActivity.class);
				startActivity(intent);
				setResult(RESULT_OK);
				finish();
			}else{
				showToast(result);
			}
		}
	}

	@Override
	public void onFail(BaseTask task, Exception e)
	{
		// A failure only toasts, so the screen stays open and pay can be pressed again.
		showToast("操作失败,请稍后重试！");
	}

}
