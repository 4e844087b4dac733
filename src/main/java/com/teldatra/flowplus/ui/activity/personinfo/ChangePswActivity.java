/*
 * Changes the login password. Submit checks that the three fields are filled and that both new
 * entries match, and only then sends the old and new values through SetPasswordTask. Its callbacks
 * either open a message screen with a confirmation and close this one, or show the returned text
 * or a generic error as a toast.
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
import com.teldatra.flowplus.task.SetPasswordTask;
import com.teldatra.flowplus.ui.activity.BaseActivity;
import com.teldatra.flowplus.ui.activity.dialog.LoginFailedActivity;

/**
 * Serves as its own task callback and click listener, so the request and the two buttons both
 * report back to this instance.
 */
public class ChangePswActivity extends BaseActivity implements BaseTask.Callback {

    private Button btnBack, btnSubmit;
    private TextView tvTitle;
    private EditText etOld, etNew, etNewEnsure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_change_pwd;
    }

    @Override
    protected void initViews() {
        btnBack = (Button) findViewById(R.id.app_top_module_back_btn);
        tvTitle = (TextView) findViewById(R.id.app_top_module_name_tv);
        tvTitle.setText("修改登录密码");
        etOld = (EditText) findViewById(R.id.et_old_pwd);
        etNew = (EditText) findViewById(R.id.et_new_pwd);
        etNewEnsure = (EditText) findViewById(R.id.et_ensure_pwd);
        btnSubmit = (Button) findViewById(R.id.btn_ensure_change);
        btnBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is compared by identity with the stored buttons; other views cause no
        // action.
        if (v == btnBack) {
            finish();
        } else if (v == btnSubmit) {
            submitInfo();
        }
    }

    private void submitInfo() {
        // Passwords are read untrimmed, so leading or trailing spaces are part of the value that
        // is checked and sent.
        String oldP = etOld.getText().toString();
        String newP = etNew.getText().toString();
        String newPEnsure = etNewEnsure.getText().toString();
        // The empty check runs before the match check, so three empty fields show the empty-input
        // prompt rather than passing as equal.
        if (TextUtils.isEmpty(oldP) || TextUtils.isEmpty(newPEnsure) || TextUtils.isEmpty(newP)) {
            showToast("输入不能为空");
        } else if (newP.equals(newPEnsure)) {

            SetPasswordTask setPasswordTask = new SetPasswordTask(this, oldP, newP);
            setPasswordTask.setCallback(this);
            setPasswordTask.setShowProgressDialog(true);
            setPasswordTask.execute();
        } else {
            showToast("新密码输入不一致");
        }
    }

    @Override
    public void onSuccess(BaseTask task) {
        if (task instanceof SetPasswordTask) {
            String resule = ((SetPasswordTask) task).getResult();
            // Only the exact string "success" counts as success; any other result text is shown to
            // the user as a toast, unchanged.
            if (resule.equals("success")) {
                Intent intent = new Intent(this, LoginFailedActivity.class);
                intent.putExtra("msg", "登录密码修改成功~");
                startActivity(intent);
                // The confirmation text travels in the "msg" extra; finishing means going back
                // skips the password form.
                finish();
            } else {
                showToast(resule);
            }
        }
    }

    @Override
    public void onFail(BaseTask task, Exception e) {
        // Failures show one generic toast whatever the exception; the inputs stay filled for
        // another try.
        showToast("操作失败,请稍后重试！");
    }
}
