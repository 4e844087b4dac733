/*
 * Exercises the personal-info screens opened from the main activity's menu and checks that each
 * change reaches the server: after new address and email, login password or pay password, a fresh
 * login or a payment must see the new value. submit() holds the shared pattern: tap a menu item,
 * start the screen it launched, type values into fields by index, tap the button and return the
 * next started intent, whose msg extra holds the success text. Further tests cover the version and
 * tips screens, log out, and a session ended by a login made elsewhere.
 */
package com.teldatra.flowplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.entity.User;
import com.teldatra.flowplus.manager.GlobalValueManager;
import com.teldatra.flowplus.manager.ProfileManager;
import com.teldatra.flowplus.task.LoginForJalvoviaTask;
import com.teldatra.flowplus.task.util.MsgUtil;
import com.teldatra.flowplus.ui.activity.FlowMainActivity;
import com.teldatra.flowplus.ui.activity.LoginActivity;
import com.teldatra.flowplus.ui.activity.dialog.ExitActivity;
import com.teldatra.flowplus.ui.activity.dialog.LoginFailedActivity;
import com.teldatra.flowplus.ui.activity.personinfo.ChangePayPswActivity;
import com.teldatra.flowplus.ui.activity.set.TipsActivity;
import com.teldatra.flowplus.util.HttpClientUtil;
import com.teldatra.flowplus.util.MD5Util;

import org.json.JSONObject;
import org.junit.Test;

/** Personal info and passwords, version, tips, log out and an expired session. */
public class ProfileTest extends AppTestBase {

    private FlowMainActivity personalInfo() {
        FlowMainActivity main = start(FlowMainActivity.class, new Intent(app, FlowMainActivity.class));
        click(main, R.id.ll_username);
        return main;
    }

    /** Opens the screen that a personal-info item starts, fills its fields and submits. */
    private Intent submit(FlowMainActivity main, int item, int button, int[] fields, String... values) throws Exception {
        click(main, item);
        Activity screen = start(waitForStarted());
        // fields and values pair by index, so values must hold at least as many entries as fields.
        for (int i = 0; i < fields.length; i++)
            type(screen, fields[i], values[i]);
        click(screen, button);
        return waitForStarted();
    }

    private String login(String mobile, String password) throws Exception {
        // Runs the login task without the form and returns its result: success or the server's
        // error text.
        LoginForJalvoviaTask login = new LoginForJalvoviaTask(app, mobile, password);
        run(login);
        return login.getResult();
    }

    @Test
    public void changeAddressAndEmail() throws Exception {
        String mobile = loggedInAgent();
        // smsDigits(mobile, 0) serves as the login password for the fresh login at the end.
        String password = smsDigits(mobile, 0);
        FlowMainActivity main = personalInfo();
        assertEquals("广州", text(main, R.id.tv_personal_addr));
        // The auto-pay switch keeps the agent's choice when the screen comes back.
        ToggleButton autoPay = (ToggleButton) main.findViewById(R.id.tgbtn_personalinfo);
        // Switching on, then off, stores a real change to false; onResume() is called by hand as a
        // return to the screen, and both the switch and ProfileManager must still be off.
        autoPay.setChecked(true);
        autoPay.setChecked(false);
        main.getSupportFragmentManager().findFragmentById(R.id.frame_content).onResume();
        assertFalse(autoPay.isChecked());
        assertFalse(ProfileManager.getInstance().getAutoPay(app));
        Intent done = submit(main, R.id.ll_personal_addr, R.id.btn_change_addr, new int[] {R.id.et_new_addr}, "杭州");
        assertEquals("地址修改成功~", done.getStringExtra("msg"));
        done = submit(main, R.id.ll_personal_emile, R.id.btn_change_email, new int[] {R.id.et_new_email}, "x@y.cn");
        assertEquals("邮箱修改成功~", done.getStringExtra("msg"));
        main.getSupportFragmentManager().findFragmentById(R.id.frame_content).onResume();
        assertEquals("杭州", text(main, R.id.tv_personal_addr));
        assertEquals("x@y.cn", text(main, R.id.tv_personal_emile));

        // Clearing GlobalValueManager and logging in again must still yield the new address and
        // email, so they were saved on the server and not only in memory.
        GlobalValueManager.clean();
        assertEquals("success", login(mobile, password));
        User user = GlobalValueManager.getInstance(app).getUser();
        assertEquals("杭州", user.getAddress());
        assertEquals("x@y.cn", user.getEmail());
    }

    @Test
    public void changeLoginPassword() throws Exception {
        String mobile = loggedInAgent();
        String password = smsDigits(mobile, 0);
        int[] fields = {R.id.et_old_pwd, R.id.et_new_pwd, R.id.et_ensure_pwd};
        Intent done = submit(personalInfo(), R.id.ll_personal_change_password, R.id.btn_ensure_change, fields,
                password, "abc123", "abc123");
        assertEquals("登录密码修改成功~", done.getStringExtra("msg"));
        // The new password is stored locally, the old one is refused with a wrong name-or-password
        // error, and the new one logs in with getTips() false.
        assertEquals("abc123", ProfileManager.getInstance().getPassword(app));
        assertEquals("登录失败：用户名或密码错误", login(mobile, password));
        LoginForJalvoviaTask login = new LoginForJalvoviaTask(app, mobile, "abc123");
        run(login);
        assertEquals("success", login.getResult());
        assertFalse(login.getTips());
    }

    @Test
    public void changedPayPasswordPaysAndWrongOldOneIsRefused() throws Exception {
        String mobile = loggedInAgent();
        // smsDigits(mobile, 1) is used as the current pay password.
        String pin = smsDigits(mobile, 1);
        int[] fields = {R.id.et_old_pwd, R.id.et_new_pwd, R.id.et_ensure_pwd};
        FlowMainActivity main = personalInfo();
        click(main, R.id.ll_personal_change_pay_password);
        ChangePayPswActivity change = start(waitForStarted());
        // Chooses an old pay password that surely differs from the real one, 888888 if the pin is
        // 999999, otherwise 999999, so the server must refuse the change.
        type(change, R.id.et_old_pwd, pin.equals("999999") ? "888888" : "999999");
        type(change, R.id.et_new_pwd, "246810");
        type(change, R.id.et_ensure_pwd, "246810");
        click(change, R.id.btn_ensure_change);
        waitForToast("修改失败：原支付密码错误");
        Intent done = submit(main, R.id.ll_personal_change_pay_password, R.id.btn_ensure_change, fields,
                pin, "246810", "246810");
        assertEquals("支付密码修改成功~", done.getStringExtra("msg"));

        // Paying with the new pin 246810 proves the server took the change.
        assertEquals("success", pay("13912345678", "CM30", "1", "246810"));
    }

    @Test
    public void resetPayPasswordSendsANewOneBySms() throws Exception {
        String mobile = loggedInAgent();
        FlowMainActivity main = personalInfo();
        click(main, R.id.ll_personal_change_pay_password);
        ChangePayPswActivity change = start(waitForStarted());
        // The reset link opens a confirm dialog with a visible cancel button; confirming toasts
        // success, finishes the dialog with RESULT_OK and sends an SMS announcing the new pay
        // password.
        click(change, R.id.tv_reset);
        Intent confirm = waitForStarted();
        LoginFailedActivity dialog = start(confirm);
        assertEquals(android.view.View.VISIBLE, dialog.findViewById(R.id.btn_promt_change_cancel).getVisibility());
        click(dialog, R.id.btn_promt_change_ensure);
        waitForToast("重置密码成功");
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(dialog).getResultCode());
        assertTrue(server.lastSms(mobile).startsWith("您的支付密码已重置为"));

        // Paying with the digits smsDigits(mobile, 0) now returns shows that the password from
        // that SMS is accepted.
        assertEquals("success", pay("13912345678", "CM30", "1", smsDigits(mobile, 0)));
    }

    @Test
    public void versionScreenShowsVersionAndDownloadQrCode() throws Exception {
        loggedInAgent();
        FlowMainActivity main = start(FlowMainActivity.class, new Intent(app, FlowMainActivity.class));
        // Waits for a stored download URL before opening the version screen, whose QR image must
        // be a 300-pixel-wide bitmap.
        waitFor(() -> !ProfileManager.getInstance().getURLDownLoad(app).isEmpty());
        click(main, R.id.ll_version);
        assertEquals("当前版本V1.0\nCopyRight@2015", text(main, R.id.tv_version));
        BitmapDrawable qr = (BitmapDrawable) ((ImageView) main.findViewById(R.id.iv_qrimage)).getDrawable();
        assertNotNull(qr);
        assertEquals(300, qr.getBitmap().getWidth());
    }

    @Test
    public void tipsOpenFromTheRechargeScreen() throws Exception {
        loggedInAgent();
        FlowMainActivity main = start(FlowMainActivity.class, new Intent(app, FlowMainActivity.class));
        click(main, R.id.app_top_module_function_btn);
        Intent tips = waitForStarted();
        assertEquals(TipsActivity.class.getName(), tips.getComponent().getClassName());
        TipsActivity screen = start(TipsActivity.class, tips);
        assertEquals("温馨提示", text(screen, R.id.app_top_module_name_tv));
        click(screen, R.id.app_top_module_back_btn);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void logoutReturnsToTheLoginForm() throws Exception {
        String mobile = loggedInAgent();
        FlowMainActivity main = start(FlowMainActivity.class, new Intent(app, FlowMainActivity.class));
        click(main, R.id.ll_logout);
        ExitActivity exit = start(waitForStarted());
        // Confirming starts the login screen, finishes the main one and clears the stored access
        // key.
        click(exit, R.id.btn_promt_change_ensure);
        Intent login = waitForStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", ProfileManager.getInstance().getAccess(app));
        // With memory cleared and no access key the form stays open, with the agent's mobile as
        // username.
        GlobalValueManager.clean();
        LoginActivity form = start(LoginActivity.class, login);
        assertFalse(form.isFinishing());
        assertEquals(mobile, text(form, R.id.et_login_username));
    }

    @Test
    public void expiredSessionSendsTheUserToLogin() throws Exception {
        String mobile = loggedInAgent();
        // The agent logs in elsewhere, so the access key this app holds is no longer accepted.
        JSONObject body = new JSONObject().put("usermobile", mobile).put("password", MD5Util.MD5(smsDigits(mobile, 0)));
        // Sends the login request straight to the server, with an empty access key and the MD5 of
        // the password in the body.
        HttpClientUtil.sendData(MsgUtil.getMsgStr("", 0L, body, "", app),
                "http://server.example/fmp-app/appInterface/gyLogin.ajax");
        FlowMainActivity main = start(FlowMainActivity.class, new Intent(app, FlowMainActivity.class));
        // Starting the main screen with the old key must lead to login with token true, finish the
        // main screen and clear the key; the form then stays open and starts a dialog saying the
        // session expired.
        Intent login = waitForStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("token", false));
        assertTrue(main.isFinishing());
        assertEquals("", ProfileManager.getInstance().getAccess(app));
        LoginActivity form = start(LoginActivity.class, login);
        assertFalse(form.isFinishing());
        assertEquals("登录状态已过期，请重新登录~", waitForStarted().getStringExtra("msg"));
    }
}
