/*
 * Changes the payment password, or starts a reset. Submit checks the three fields locally and only
 * then sends the old and new values through SetPayPasswordTask, whose callbacks open a message
 * screen and close this one or show a toast. The reset link opens the same message screen for a
 * result under RESET_CODE, and onActivityResult closes this screen only when that screen returns
 * RESULT_OK.
 */
package com.teldatra.flowplus.ui.activity.personinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.task.BaseTask;
import com.teldatra.flowplus.task.SetPayPasswordTask;
import com.teldatra.flowplus.ui.activity.BaseActivity;
import com.teldatra.flowplus.ui.activity.dialog.LoginFailedActivity;

/**
 * Serves as its own task callback and click listener, so the request and all three clickable views
 * report back to this instance.
 */
public class ChangePayPswActivity extends BaseActivity implements BaseTask.Callback {

    private Button btnBack, btnSubmit;
    private TextView tvTitle, tvReset;
    private EditText etOld, etNew, etNewEnsure;
    /**
     * Request code that onActivityResult uses to tell the reset confirmation's result apart from
     * other results.
     */
    private final int RESET_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_change_pay_pwd;
    }

    @Override
    protected void initViews() {
        btnBack = (Button) findViewById(R.id.app_top_module_back_btn);
        tvTitle = (TextView) findViewById(R.id.app_top_module_name_tv);
        tvTitle.setText("修改支付密码");
        etOld = (EditText) findViewById(R.id.et_old_pwd);
        etNew = (EditText) findViewById(R.id.et_new_pwd);
        etNewEnsure = (EditText) findViewById(R.id.et_ensure_pwd);
        btnSubmit = (Button) findViewById(R.id.btn_ensure_change);
        tvReset = (TextView) findViewById(R.id.tv_reset);
        btnBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        tvReset.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity; the reset text is handled like a button.
        if (v == btnBack) {
            finish();
        } else if (v == btnSubmit) {
            submitInfo();
        } else if (v == tvReset) {
            reset();
        }
    }

    private void submitInfo() {
        // Passwords are read untrimmed, so spaces count as characters in the checks below and in
        // the request.
        String oldP = etOld.getText().toString();
        String newP = etNew.getText().toString();
        String newPEnsure = etNewEnsure.getText().toString();
        // The empty check comes first, so two empty new-password fields show the empty-input
        // prompt, not a match.
        if (TextUtils.isEmpty(oldP) || TextUtils.isEmpty(newPEnsure) || TextUtils.isEmpty(newP)) {
            showToast("输入不能为空");
        } else if (newP.equals(newPEnsure)) {

            SetPayPasswordTask setPasswordTask = new SetPayPasswordTask(this, oldP, newP);
            setPasswordTask.setCallback(this);
            setPasswordTask.setShowProgressDialog(true);
            setPasswordTask.execute();
        } else {
            showToast("新密码输入不一致");
        }
    }

    private void reset() {
        Intent intent = new Intent(this, LoginFailedActivity.class);
        intent.putExtra("msg", "确认重置密码后，新密码将会以短信的形式发送到您的手机");
        // Opened for a result rather than with startActivity, so this screen learns whether the
        // user confirmed the reset.
        startActivityForResult(intent, RESET_CODE);
    }

    @Override
    public void onSuccess(BaseTask task) {
        if (task instanceof SetPayPasswordTask) {
            String resule = ((SetPayPasswordTask) task).getResult();
            // Only the exact string "success" counts as success; any other result text is shown to
            // the user as a toast, unchanged.
            if (resule.equals("success")) {
                Intent intent = new Intent(this, LoginFailedActivity.class);
                intent.putExtra("msg", "支付密码修改成功~");
                startActivity(intent);
                // Finishing after the confirmation opens keeps the old password form off the back
                // stack.
                finish();
            } else {
                showToast(resule);
            }
        }
    }

    @Override
    public void onFail(BaseTask task, Exception e) {
        // One generic toast for every failure; the typed passwords stay in the fields.
        showToast("操作失败,请稍后重试！");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESET_CODE:
                // Any other result code, such as a cancel, leaves this screen open so the user can
                // still change the password by hand.
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
