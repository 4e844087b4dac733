/*
 * Collects a six-digit payment password on an in-screen keypad and pays the order from the "order"
 * extra. Each digit press appends to psw, stars the next of six boxes and advances index. The
 * sixth digit starts PayOrderTask with a progress dialog that outside touches cannot cancel. On
 * success the cached user's balance is updated, the success dialog opens and RESULT_OK is
 * returned; any other result is toasted and the screen stays.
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

public class PayOrderActivity extends BaseActivity implements BaseTask.Callback
{
	private Button btnBack;
	private TextView tvTitle;
	private TextView tvPhone;
	private TextView tvFlow;
	private TextView tvMoney;
	private TextView[] tvPsw = new TextView[6];
	private Button[] btnPsw = new Button[10];
	/**
	 * psw and index move together: index counts the digits entered, from 0 to 6, and is also the
	 * next box to fill.
	 */
	private StringBuffer psw = new StringBuffer();
	private Button btnDelete;
	private int index = 0;
	private Order order = new Order();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayout()
	{
		return R.layout.fragment_flow_pay_psw_input;
	}

	@Override
	protected void initViews()
	{
		order = (Order) getIntent().getSerializableExtra("order");
		btnBack = (Button) findViewById(R.id.app_top_module_back_btn);
		tvTitle = (TextView) findViewById(R.id.app_top_module_name_tv);
		tvTitle.setText("账户支付");
		tvPhone = (TextView) findViewById(R.id.tv_psw_input_phone_num);
		tvFlow = (TextView) findViewById(R.id.tv_psw_input_flow_value);
		tvMoney = (TextView) findViewById(R.id.tv_psw_input_money);
		tvPsw[0] = (TextView) findViewById(R.id.tv_psw_input_psw_1);
		tvPsw[1] = (TextView) findViewById(R.id.tv_psw_input_psw_2);
		tvPsw[2] = (TextView) findViewById(R.id.tv_psw_input_psw_3);
		tvPsw[3] = (TextView) findViewById(R.id.tv_psw_input_psw_4);
		tvPsw[4] = (TextView) findViewById(R.id.tv_psw_input_psw_5);
		tvPsw[5] = (TextView) findViewById(R.id.tv_psw_input_psw_6);
		btnPsw[0] = (Button) findViewById(R.id.btn_psw_input_num_0);
		btnPsw[1] = (Button) findViewById(R.id.btn_psw_input_num_1);
		btnPsw[2] = (Button) findViewById(R.id.btn_psw_input_num_2);
		btnPsw[3] = (Button) findViewById(R.id.btn_psw_input_num_3);
		btnPsw[4] = (Button) findViewById(R.id.btn_psw_input_num_4);
		btnPsw[5] = (Button) findViewById(R.id.btn_psw_input_num_5);
		btnPsw[6] = (Button) findViewById(R.id.btn_psw_input_num_6);
		btnPsw[7] = (Button) findViewById(R.id.btn_psw_input_num_7);
		btnPsw[8] = (Button) findViewById(R.id.btn_psw_input_num_8);
		btnPsw[9] = (Button) findViewById(R.id.btn_psw_input_num_9);
		btnDelete = (Button) findViewById(R.id.btn_psw_input_delete);
		// 手机号按 3-4-4 分组显示
		StringBuffer buffer = new StringBuffer();
		// Inserts two spaces after the 3rd and 7th characters, so 13812345678 displays as "138
		// 1234  5678".
		for (int i = 0; i < order.getUsermobile().length(); i++)
		{
			buffer.append(order.getUsermobile().charAt(i));
			if (i == 2 || i == 6)
			{
				buffer.append("  ");
			}
		}
		tvPhone.setText(buffer);
		tvFlow.setText(order.getFlowpackgename());
		tvMoney.setText(order.getPrice() + "");
		btnBack.setOnClickListener(this);
		for (int i = 0; i < btnPsw.length; i++)
		{
			// The tag holds the digit itself, which is how onClick reads the pressed number
			// without one branch per button.
			btnPsw[i].setTag(i);
			btnPsw[i].setOnClickListener(this);
		}
		btnDelete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v == btnBack)
		{
			finish();
		} else if (v == btnDelete)
		{
			// Backspace drops the last digit and clears its box. With "123" entered, index goes
			// from 3 to 2, psw becomes "12" and box 2 is blanked.
			if (psw.toString().length() > 0)
			{
				index--;
				String s=psw.toString().substring(0, psw.toString().length()-1);
				psw = new StringBuffer(s);
				tvPsw[index].setText("");
			}
		} else
		{
			// Any other clicked view is a digit button; once six digits are in, further presses
			// are ignored until one is deleted.
			if (index < 6)
			{
				int num = (Integer) v.getTag();
				psw.append(num + "");
				tvPsw[index].setText("*");
				index++;
				if (index == 6)
				{
					pay();
				}
			}
		}
	}

	private void pay()
	{
		// Passes "1" with the typed password, whereas PayOrderNoPswActivity passes "0" with an
		// empty one.
		PayOrderTask orderTask = new PayOrderTask(this, order.getOrderid(), "1",
				psw.toString());
		orderTask.setCallback(this);
		orderTask.setShowProgressDialog(true);
		orderTask.setCancleOutSide(false);
		orderTask.execute();
	}

	@Override
	public void onSuccess(BaseTask task)
	{
		if (task instanceof PayOrderTask)
		{
			String result = ((PayOrderTask) task).getResult();
			if (result.equals("success"))
			{
				double remain = ((PayOrderTask) task).getRemain();
				// The balance returned by the task is copied onto the User held by
				// GlobalValueManager before setUser(this) is called.
				User u = GlobalValueManager.getInstance(this).getUser();
				u.setRemain(remain);
				GlobalValueManager.getInstance(this).setUser(this);
				Intent intent = new Intent(this, PaySuccessActivity.class);
				startActivity(intent);
				setResult(RESULT_OK);
				finish();
			} else
			{
				showToast(result);
			}
		}
	}

	@Override
	public void onFail(BaseTask task, Exception e)
	{
		showToast("操作失败,请稍后重试！");
	}

}
