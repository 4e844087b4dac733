/*
 * Tests the main activity after loggedInAgent(): the sliding menu, which starts behind and opens
 * from the top back button, the fragment each menu item puts into frame_content, the update dialog
 * driven by the server's version settings, and back twice to quit. main() logs in before starting
 * the activity, because the update check runs as the screen starts.
 */
package com.teldatra.flowplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.manager.ProfileManager;
import com.teldatra.flowplus.ui.activity.FlowMainActivity;
import com.teldatra.flowplus.ui.activity.dialog.ExitActivity;
import com.teldatra.flowplus.ui.activity.dialog.UpdateVersionActivity;
import com.teldatra.flowplus.ui.fragment.AccountBalanceFragment;
import com.teldatra.flowplus.ui.fragment.PayMainFragment;
import com.teldatra.flowplus.ui.fragment.PersonalInfoFragment;
import com.teldatra.flowplus.ui.fragment.ProfitFragment;
import com.teldatra.flowplus.ui.fragment.TradeRecordFragment;
import com.teldatra.flowplus.ui.fragment.VersionFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The main screen: the sliding menu and its items, the update check and back twice to quit. */
public class MainScreenTest extends AppTestBase {

    private FlowMainActivity main() throws Exception {
        loggedInAgent();
        return start(FlowMainActivity.class, new Intent(app, FlowMainActivity.class));
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        FlowMainActivity main = main();
        assertTrue(main.menuIsBehind());
        click(main, R.id.app_top_module_back_btn);
        assertFalse(main.menuIsBehind());
        // items and screens pair by index: the item at i must put the fragment at i into
        // frame_content and close the menu; ll_username and ll_set both lead to
        // PersonalInfoFragment.
        int[] items = {R.id.ll_username, R.id.ll_remain, R.id.ll_profit, R.id.ll_trade, R.id.ll_version, R.id.ll_set,
                R.id.ll_flow_plus};
        Class<?>[] screens = {PersonalInfoFragment.class, AccountBalanceFragment.class, ProfitFragment.class,
                TradeRecordFragment.class, VersionFragment.class, PersonalInfoFragment.class, PayMainFragment.class};
        for (int i = 0; i < items.length; i++) {
            click(main, items[i]);
            assertEquals(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.frame_content).getClass());
            assertTrue(main.menuIsBehind());
        }
        // Log out comes last because it starts ExitActivity instead of swapping the fragment.
        click(main, R.id.ll_logout);
        assertEquals(ExitActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }

    @Test
    public void updateCheckOpensTheUpdateDialogForANewerVersion() throws Exception {
        // The newer, forced version must be set before main() starts the activity; the finally
        // block restores 1.0 and false so later tests see no update even if the start fails.
        server.settings.setProperty("version.newest", "1.1");
        server.settings.setProperty("version.force", "true");
        Intent update;
        try {
            main();
            update = waitForStarted();
        } finally {
            server.settings.setProperty("version.newest", "1.0");
            server.settings.setProperty("version.force", "false");
        }
        assertEquals(UpdateVersionActivity.class.getName(), update.getComponent().getClassName());
        String url = server.settings.getProperty("version.url");
        assertEquals(url, ProfileManager.getInstance().getURLDownLoad(app));
        UpdateVersionActivity dialog = start(update);
        // With a forced update the continue button only toasts that the version changed a lot and
        // the dialog stays; the update button opens the URL with ACTION_VIEW and closes the
        // dialog.
        click(dialog, R.id.btn_flow_pay_success_continue);
        waitForToast("版本发生重大变化，请您更新app~");
        assertFalse(dialog.isFinishing());
        click(dialog, R.id.btn_flow_pay_success_require);
        Intent view = waitForStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(url), view.getData());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void sameVersionOpensNoDialogAndBackTwiceQuits() throws Exception {
        FlowMainActivity main = main();
        // A stored download URL shows the update check has finished, so the null from
        // nextStarted() at the end means no dialog was started.
        waitFor(() -> !ProfileManager.getInstance().getURLDownLoad(app).isEmpty());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back is consumed and only toasts 再按一次退出程序; the second one finishes the
        // activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        assertEquals(null, nextStarted());
    }
}
