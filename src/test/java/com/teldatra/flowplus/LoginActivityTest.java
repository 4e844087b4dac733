/*
 * Starts LoginActivity through the package's launcher intent, so the tests also check that the
 * launcher entry is the login screen. With only a stored name and password the form stays open,
 * titled 登录 and prefilled; with the session loggedInAgent() sets up, it finishes at once and the
 * next started intent is the main screen.
 */
package com.teldatra.flowplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.manager.ProfileManager;
import com.teldatra.flowplus.ui.activity.FlowMainActivity;
import com.teldatra.flowplus.ui.activity.LoginActivity;

import org.junit.Test;

public class LoginActivityTest extends AppTestBase {

    private LoginActivity launch() {
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(LoginActivity.class, main);
    }

    @Test
    public void launcherShowsLoginFormFilledFromStoredNameAndPassword() {
        // Stored before launch, so the form must find them when it is created.
        ProfileManager.getInstance().setUsername(app, "13800001111");
        ProfileManager.getInstance().setPassword(app, "secret");
        LoginActivity login = launch();
        assertFalse(login.isFinishing());
        assertEquals("登录", text(login, R.id.app_top_module_name_tv));
        assertEquals("13800001111", text(login, R.id.et_login_username));
        assertEquals("secret", text(login, R.id.et_login_password));
    }

    @Test
    public void storedSessionGoesStraightToMainScreen() throws Exception {
        loggedInAgent();
        LoginActivity login = launch();
        assertTrue(login.isFinishing());
        assertEquals(FlowMainActivity.class.getName(),
                nextStarted().getComponent().getClassName());
    }
}
