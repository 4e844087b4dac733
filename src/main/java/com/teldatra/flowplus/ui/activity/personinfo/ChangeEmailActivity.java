/*
 * Lets the user change the stored email. A fresh User is seeded from the global user, the submit
 * click writes the trimmed input into its email and sends it through SetPersonalInfoTask, and the
 * task callbacks either open a message screen and close this one or show a toast. Mobile, address,
 * email and nickname are all copied, so the request carries the current values of the other three
 * fields next to the new email.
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
import com.teldatra.flowplus.entity.User;
import com.teldatra.flowplus.manager.GlobalValueManager;
import com.teldatra.flowplus.task.BaseTask;
import com.teldatra.flowplus.task.SetPersonalInfoTask;
import com.teldatra.flowplus.ui.activity.BaseActivity;
import com.teldatra.flowplus.ui.activity.dialog.LoginFailedActivity;

/**
 * Serves as its own task callback and click listener, so the request started in submitInfo and the
 * button clicks both come back to this instance.
 */
public class ChangeEmailActivity extends BaseActivity implements BaseTask.Callback {

    private Button btnBack, btnSubmit;
    private TextView tvTitle;
    private EditText etEmail;

    /**
     * Working copy sent with the request, filled in initViews and changed only in submitInfo. The
     * global user object is only read, never written here.
     */
    private User mUser = new User();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_change_email;
    }

    @Override
    protected void initViews() {
        User u = GlobalValueManager.getInstance(this).getUser();
        // Only these four fields are copied; any other User field keeps whatever the User
        // constructor leaves in it.
        mUser.setUsermobile(u.getUsermobile());
        mUser.setAddress(u.getAddress());
        mUser.setEmail(u.getEmail());
        mUser.setNickname(u.getNickname());
        btnBack = (Button) findViewById(R.id.app_top_module_back_btn);
        tvTitle = (TextView) findViewById(R.id.app_top_module_name_tv);
        tvTitle.setText("修改邮箱");
        etEmail = (EditText) findViewById(R.id.et_new_email);
        btnSubmit = (Button) findViewById(R.id.btn_change_email);
        btnBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is compared by identity with the stored buttons; other views fall
        // through with no action.
        if (v == btnBack) {
            finish();
        } else if (v == btnSubmit) {
            submitInfo();
        }
    }

    private void submitInfo() {
        // Only emptiness is checked, after trimming, so "   " is rejected, but any non-blank text
        // is sent without a format check.
        if (TextUtils.isEmpty(etEmail.getText().toString().trim())) {
            showToast("请输入邮箱地址");
        } else {
            mUser.setEmail(etEmail.getText().toString().trim());
            SetPersonalInfoTask infoTask = new SetPersonalInfoTask(this, mUser);
            infoTask.setCallback(this);
            infoTask.setShowProgressDialog(true);
            infoTask.execute();
        }
    }

    @Override
    public void onSuccess(BaseTask task) {
        if (task instanceof SetPersonalInfoTask) {
            String resule = ((SetPersonalInfoTask) task).getResult();
            // Only the exact string "success" counts as success; any other result text is shown to
            // the user as a toast, unchanged.
            if (resule.equals("success")) {
                Intent intent = new Intent(this, LoginFailedActivity.class);
                intent.putExtra("msg", "邮箱修改成功~");
                // The confirmation text goes in the "msg" extra; finishing afterwards means going
                // back skips this form.
                startActivity(intent);
                finish();
            } else {
                showToast(resule);
            }
        }
    }

    @Override
    public void onFail(BaseTask task, Exception e) {
        // Failures show one generic toast whatever the exception; the input stays in the field for
        // another try.
        showToast("操作失败,请稍后重试！");
    }
}
