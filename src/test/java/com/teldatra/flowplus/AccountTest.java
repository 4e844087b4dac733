/*
 * Drives registration, login, the login SMS code and password reset end to end. It fills fields
 * and clicks buttons on real activities under Robolectric, while the tasks talk to the server that
 * AppTestBase starts. Each test takes a fresh number from newMobile, so accounts never clash on
 * the shared server. Codes and passwords are read back from the last SMS to that number with
 * smsDigits. Screens that the app opens are caught as Intents with waitForStarted and, where a
 * test continues, started from those Intents.
 */
package com.teldatra.flowplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.manager.ProfileManager;
import com.teldatra.flowplus.task.GetCheckNoTask;
import com.teldatra.flowplus.task.LoginForJalvoviaTask;
import com.teldatra.flowplus.task.LoginTask;
import com.teldatra.flowplus.ui.activity.FlowMainActivity;
import com.teldatra.flowplus.ui.activity.LoginActivity;
import com.teldatra.flowplus.ui.activity.account.ForgetPswActivity;
import com.teldatra.flowplus.ui.activity.account.RegisterActivity;
import com.teldatra.flowplus.ui.activity.dialog.LoginFailedActivity;
import com.teldatra.flowplus.ui.activity.personinfo.ChangePswActivity;

import org.junit.Test;

/** Register, log in, the log-in SMS code and forgotten passwords, through the screens and the backend stand-in. */
public class AccountTest extends AppTestBase {

    @Test
    public void registerWithSmsCode() throws Exception {
        String mobile = newMobile();
        RegisterActivity register = start(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        type(register, R.id.et_forget_pwd_phone_num, mobile);
        click(register, R.id.btn_forget_pwd_getcheck);
        // The code is typed only once the server has recorded the SMS; reading earlier would find
        // no digits.
        waitFor(() -> server.lastSms(mobile) != null);
        type(register, R.id.et_forget_pwd_check_no, smsDigits(mobile, 0));
        type(register, R.id.et_register_name, "李四");
        type(register, R.id.et_register_email, "li@example.cn");
        type(register, R.id.et_register_address, "深圳");
        click(register, R.id.btn_forget_pwd_ensure_change);
        waitForToast("注册成功~");
        // Success shows a toast and closes the screen, and the server then sends a confirmation
        // SMS to the same number.
        assertTrue(register.isFinishing());
        assertTrue(server.lastSms(mobile).startsWith("注册成功"));
    }

    @Test
    public void registerRefusesEmptyFieldsAndATakenNumber() throws Exception {
        String mobile = newMobile();
        // Registering the number first makes the later code request and submit take the
        // taken-number path.
        register(mobile);
        RegisterActivity register = start(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        // An empty form is checked for the mobile first and then for the code, so each click gives
        // exactly one toast.
        click(register, R.id.btn_forget_pwd_ensure_change);
        waitForToast("手机号不能为空");
        type(register, R.id.et_forget_pwd_phone_num, mobile);
        click(register, R.id.btn_forget_pwd_ensure_change);
        waitForToast("验证码不能为空");
        click(register, R.id.btn_forget_pwd_getcheck);
        waitForToast("获取验证码失败:该号码已注册");
        // A refused code request leaves the button enabled. A sent request disables it and starts
        // the countdown checked in loginScreenGetsSmsCodeForLoginTask.
        assertTrue(register.findViewById(R.id.btn_forget_pwd_getcheck).isEnabled());
        // Any code will do here, because the server refuses the number as already taken.
        type(register, R.id.et_forget_pwd_check_no, "000000");
        click(register, R.id.btn_forget_pwd_ensure_change);
        waitForToast("注册失败：该号码已注册");
    }

    @Test
    public void firstLoginPromptsToChangeThePassword() throws Exception {
        String mobile = newMobile();
        // register returns the password the server sent by SMS, which is what this first login
        // uses.
        String password = register(mobile);
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        type(login, R.id.et_login_username, mobile);
        type(login, R.id.et_login_password, password);
        click(login, R.id.btn_login);
        Intent main = waitForStarted();
        assertEquals(FlowMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(mobile, ProfileManager.getInstance().getUsername(app));

        // Starting the main screen from the captured Intent leads to the prompt dialog, which is
        // caught as the next started Intent.
        FlowMainActivity flow = start(main);
        Intent prompt = waitForStarted();
        assertEquals("为了您账号的安全，请及时修改密码", prompt.getStringExtra("msg"));
        LoginFailedActivity dialog = start(prompt);
        click(dialog, R.id.btn_promt_change_ensure);
        // click already idles the looper, so the started ChangePswActivity is read directly rather
        // than waited for.
        assertEquals(ChangePswActivity.class.getName(),
                nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginRefusesWrongPasswordAndBadInput() throws Exception {
        String mobile = newMobile();
        register(mobile);
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        // The checks appear in order: empty username, then empty password, then username format.
        // The seven-digit "1380000" gets the format toast while a password is present.
        click(login, R.id.btn_login);
        waitForToast("用户名不能为空");
        type(login, R.id.et_login_username, mobile);
        type(login, R.id.et_login_password, "");
        click(login, R.id.btn_login);
        waitForToast("密码不能为空");
        type(login, R.id.et_login_username, "1380000");
        type(login, R.id.et_login_password, "x");
        click(login, R.id.btn_login);
        waitForToast("用户名不合法");
        type(login, R.id.et_login_username, mobile);
        click(login, R.id.btn_login);
        // A well-formed number with a wrong password opens the failure dialog with the server's
        // message. The login screen stays open and no access key is stored.
        Intent failed = waitForStarted();
        assertEquals(LoginFailedActivity.class.getName(), failed.getComponent().getClassName());
        assertEquals("登录失败：用户名或密码错误", failed.getStringExtra("msg"));
        assertFalse(login.isFinishing());
        assertEquals("", ProfileManager.getInstance().getAccess(app));
    }

    @Test
    public void loginScreenGetsSmsCodeForLoginTask() throws Exception {
        String mobile = newMobile();
        String password = register(mobile);
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        type(login, R.id.et_login_username, mobile);
        click(login, R.id.btn_login_getcheck);
        waitForToast("获取验证码");
        // After a successful request the button is disabled, and shortly afterwards its label
        // shows the countdown.
        assertFalse(login.findViewById(R.id.btn_login_getcheck).isEnabled());
        waitFor(() -> server.lastSms(mobile).startsWith("您的验证码"));
        waitFor(() -> text(login, R.id.btn_login_getcheck).startsWith("重新发送("));

        // Calls LoginTask directly with the right code but a wrong password; the password error
        // still comes back.
        LoginTask wrong = new LoginTask(app, mobile, password + "1", smsDigits(mobile, 0));
        run(wrong);
        assertEquals("登录失败：用户名或密码错误", wrong.getResult());

        // The typed code goes with the password: a wrong one is refused, the SMS'd one logs in.
        type(login, R.id.et_login_password, password);
        // Picks a code that surely differs from the SMS'd one: "111111" if that code happens to be
        // "000000", otherwise "000000".
        type(login, R.id.et_login_checkno, smsDigits(mobile, 0).equals("000000") ? "111111" : "000000");
        click(login, R.id.btn_login);
        assertEquals("登录失败：验证码错误", waitForStarted().getStringExtra("msg"));
        type(login, R.id.et_login_checkno, smsDigits(mobile, 0));
        click(login, R.id.btn_login);
        Intent main = waitForStarted();
        assertEquals(FlowMainActivity.class.getName(), main.getComponent().getClassName());
        // The "tips" extra is true for this login with the SMS'd password; after a reset,
        // forgottenPasswordIsResetWithSmsCode sees getTips() false.
        assertTrue(main.getBooleanExtra("tips", false));
        assertNotEquals("", ProfileManager.getInstance().getAccess(app));
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() throws Exception {
        String mobile = newMobile();
        register(mobile);
        ForgetPswActivity forget = start(ForgetPswActivity.class, new Intent(app, ForgetPswActivity.class));
        type(forget, R.id.et_forget_pwd_phone_num, mobile);
        click(forget, R.id.btn_forget_pwd_getcheck);
        waitFor(() -> server.lastSms(mobile).startsWith("您的验证码"));
        type(forget, R.id.et_forget_pwd_check_no, smsDigits(mobile, 0));
        type(forget, R.id.et_forget_pwd_new_pwd, "newpass1");
        // Mismatched new passwords get a toast, and the form stays filled for the corrected retry
        // below.
        type(forget, R.id.et_forget_pwd_ensure_new_pwd, "newpass2");
        click(forget, R.id.btn_forget_pwd_ensure_change);
        waitForToast("密码不一致~");
        type(forget, R.id.et_forget_pwd_ensure_new_pwd, "newpass1");
        click(forget, R.id.btn_forget_pwd_ensure_change);
        Intent done = waitForStarted();
        assertEquals("密码重置成功~", done.getStringExtra("msg"));

        // Logging in with the new password through the task confirms the reset, and getTips() is
        // false for that login.
        LoginForJalvoviaTask login = new LoginForJalvoviaTask(app, mobile, "newpass1");
        run(login);
        assertEquals("success", login.getResult());
        assertFalse(login.getTips());
    }

    @Test
    public void smsCodeForUnknownNumberIsRefused() throws Exception {
        // With "11", the server refuses a number that was never registered; register in
        // AppTestBase asks with "12" for a new number.
        GetCheckNoTask task = new GetCheckNoTask(app, newMobile(), "11");
        run(task);
        assertEquals("获取验证码失败:该号码未注册", task.getResult());
    }
}
