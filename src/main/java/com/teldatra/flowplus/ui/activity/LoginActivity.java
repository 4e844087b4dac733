/*
 * Runs the login screen: it pre-fills the saved username and password, requires an 11-character
 * mobile number, and picks one of two login tasks depending on whether a verification code was
 * entered. It can also request a verification code with GetCheckNoTask; once that succeeds, a
 * background thread runs a 60-second countdown and posts button updates through the main-thread
 * handler. Task results come back through the BaseTask.Callback methods. A successful login opens
 * FlowMainActivity with the task's tips flag and finishes, while a failed one opens
 * LoginFailedActivity with a message. onResume skips the screen when GlobalValueManager already
 * holds a user with an access key and a non-zero user id.
 */
package com.teldatra.flowplus.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.entity.User;
import com.teldatra.flowplus.manager.GlobalValueManager;
import com.teldatra.flowplus.manager.ProfileManager;
import com.teldatra.flowplus.task.BaseTask;
import com.teldatra.flowplus.task.GetCheckNoTask;
import com.teldatra.flowplus.task.LoginForJalvoviaTask;
import com.teldatra.flowplus.task.LoginTask;
import com.teldatra.flowplus.ui.activity.account.ForgetPswActivity;
import com.teldatra.flowplus.ui.activity.account.RegisterActivity;
import com.teldatra.flowplus.ui.activity.dialog.LoginFailedActivity;

import org.apache.commons.httpclient.HttpException;

public class LoginActivity extends BaseActivity implements BaseTask.Callback {

	private Button btnBack;
	private Button btnGetCheckNo;
	private Button btnLogin;
	private Button btnReg;
	private TextView tvTitle;
	private TextView tvForgetPassword;
	private EditText etUsername;
	private EditText etPassword;
	private EditText etCheckNo;
	/**
	 * Read from the "token" extra; onResume shows the expired-session dialog for it and then
	 * clears it.
	 */
	private boolean tokenExpire = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected int getLayout() {
		return R.layout.activity_login;
	}

	@Override
	protected void initViews() {

		tokenExpire = getIntent().getBooleanExtra("token", false);
		btnBack = (Button) findViewById(R.id.app_top_module_back_btn);
		btnGetCheckNo = (Button) findViewById(R.id.btn_login_getcheck);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnReg = (Button) findViewById(R.id.btn_reg);
		tvTitle = (TextView) findViewById(R.id.app_top_module_name_tv);
		tvForgetPassword = (TextView) findViewById(R.id.tv_login_forget);
		etUsername = (EditText) findViewById(R.id.et_login_username);
		etPassword = (EditText) findViewById(R.id.et_login_password);
		etCheckNo = (EditText) findViewById(R.id.et_login_checkno);
		tvTitle.setText("登录");
		btnBack.setOnClickListener(this);
		btnGetCheckNo.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		tvForgetPassword.setOnClickListener(this);
		btnReg.setOnClickListener(this);

		// Saved credentials pre-fill the fields, so a returning user only needs to tap login.
		String username = ProfileManager.getInstance().getUsername(this);
		String password = ProfileManager.getInstance().getPassword(this);

		etPassword.setText(password);
		etUsername.setText(username);
	}

	@Override
	protected void onResume() {
		super.onResume();
		User user = GlobalValueManager.getInstance(this).getUser();
		// A stored user counts as logged in only with a non-empty access key and a non-zero id;
		// the main screen then opens and this activity finishes.
		if (user != null && !TextUtils.isEmpty(user.getAccesskey())
                && !TextUtils.isEmpty(user.getUserid() + "")
				&& user.getUserid() !=0) {
			Intent intent = new Intent(this, FlowMainActivity.class);
			startActivity(intent);
			finish();
		}
		if (tokenExpire) {
			Intent in = new Intent(this, LoginFailedActivity.class);
			in.putExtra("msg", "登录状态已过期，请重新登录~");
			startActivity(in);
			// Clearing the flag keeps later resumes from reopening the dialog.
			tokenExpire = false;
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference against the fields assigned in initViews.
		if (v == btnBack) {
			finish();
		} else if (v == btnLogin) {
			String username = etUsername.getText().toString().trim();
			String password = etPassword.getText().toString().trim();
			String code = etCheckNo.getText().toString().trim();
			login(username, password, code);
		} else if (v == btnGetCheckNo) {
			waitCheckNo(etUsername.getText().toString().trim());
		} else if (v == tvForgetPassword) {
			Intent intent = new Intent(this, ForgetPswActivity.class);
			startActivity(intent);
		} else if (v == btnReg) {
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
		}
	}

	Handler handler = new Handler();

	// 验证码倒计时：每秒在主线程刷新按钮文字，结束后恢复按钮
	Runnable checkNO = new Runnable() {
		// Shared by the background loop and the posted updates; only the posted updates on the
		// main thread decrement it.
		private int second;

		@Override
		public void run() {
			// Each loop pass posts one update and sleeps a second, and the loop exits once a
			// posted update has lowered second to 0. Example: the first update shows 60 seconds,
			// and the update that sees 1 re-enables the button, restores its text and drops second
			// to 0.
			second = 60;
			while (second > 0) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						btnGetCheckNo.setText("重新发送(" + second + "秒)");
						if (second == 1) {
							btnGetCheckNo.setEnabled(true);
							btnGetCheckNo.setText("获取验证码");
							btnGetCheckNo.setBackgroundResource(R.drawable.bkg_button);
						}
						--second;
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * An empty or non-11-character number only shows a toast. Otherwise the button is disabled
	 * before the request returns and stays disabled until onSuccess, onFail or the countdown
	 * restores it.
	 */
	private void waitCheckNo(String mobile) {
		if (TextUtils.isEmpty(mobile)) {
			showToast("请输入手机号码~");
		} else if (mobile.length() != 11) {
			showToast("用户名不合法");
		} else {
			GetCheckNoTask mGetCheckNoTask = new GetCheckNoTask(this, mobile, "10");
			mGetCheckNoTask.setCallback(this);
			mGetCheckNoTask.setShowProgressDialog(false);
			mGetCheckNoTask.execute();
			btnGetCheckNo.setBackgroundResource(R.drawable.btn_pre);
			btnGetCheckNo.setEnabled(false);
			showToast("获取验证码");
		}
	}

	/**
	 * Checks run in this order: empty username, empty password, then length. Only the first
	 * failing check is reported. A typed code is sent with the password (LoginTask).
	 */
	private void login(String mobile, String psw, String code) {
		if (TextUtils.isEmpty(mobile)) {
			showToast("用户名不能为空");
		} else if (TextUtils.isEmpty(psw)) {
			showToast("密码不能为空");
		} else if (mobile.length() != 11) {
			showToast("用户名不合法");
		} else {
			// With an empty code, LoginForJalvoviaTask is sent the mobile number and password
			// only.
			BaseTask loginTask = TextUtils.isEmpty(code) ? new LoginForJalvoviaTask(this, mobile, psw)
					: new LoginTask(this, mobile, psw, code);
			loginTask.setCallback(this);
			loginTask.setShowProgressDialog(true, "正在登录...");
			loginTask.execute();
		}
	}

	@Override
	public void onSuccess(BaseTask task) {
		if (task instanceof LoginForJalvoviaTask || task instanceof LoginTask) {
			// The result and the tips flag are read from whichever of the two login task types
			// ran.
			boolean withCode = task instanceof LoginTask;
			String result = withCode ? ((LoginTask) task).getResult() : ((LoginForJalvoviaTask) task).getResult();
			if (result.equals("success")) {
				Intent intent = new Intent(this, FlowMainActivity.class);
				intent.putExtra("tips", withCode ? ((LoginTask) task).getTips() : ((LoginForJalvoviaTask) task).getTips());
				startActivity(intent);
				finish();
			} else {

				Intent in = new Intent(this, LoginFailedActivity.class);
				in.putExtra("msg", result);
				startActivity(in);
			}
		} else if (task instanceof GetCheckNoTask) {
			String result = ((GetCheckNoTask) task).getResult();
			if (result.equals("success")) {
				// The countdown starts only after the server reports success, and each successful
				// request starts a new thread.
				Thread wait = new Thread(checkNO);
				wait.start();
			} else {
				showToast(result);
				// On a non-success result, the normal background is restored and the button can be
				// tapped again.
				btnGetCheckNo.setBackgroundResource(R.drawable.btn_nor);
				btnGetCheckNo.setEnabled(true);
			}
		}

	}

	@Override
	public void onFail(BaseTask task, Exception e) {
		// A failed code request re-enables the button; since it is not a login task, it also falls
		// through to one of the exception-type toasts below.
		if (task instanceof GetCheckNoTask) {
			showToast("请求失败,请稍后尝试~");
			btnGetCheckNo.setBackgroundResource(R.drawable.btn_nor);
			btnGetCheckNo.setEnabled(true);
		}
		if (task instanceof LoginForJalvoviaTask || task instanceof LoginTask) {

			Intent in = new Intent(this, LoginFailedActivity.class);
			in.putExtra("msg", "请求失败,请稍后尝试~");
			startActivity(in);
		} else if (e instanceof HttpException) {
			showToast("存在网络问题，请求失败");
		} else {
			showToast("请求失败~");
		}

	}

}
