package com.teldatra.flowplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.teldatra.flowplus.manager.GlobalValueManager;
import com.teldatra.flowplus.task.GetCheckNoTask;
import com.teldatra.flowplus.task.GetOrderIdToPayTask;
import com.teldatra.flowplus.task.LoginForJalvoviaTask;
import com.teldatra.flowplus.task.PayOrderTask;
import com.teldatra.flowplus.task.RegisterTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Starts the backend stand-in once per JVM and gives the tests a registered, logged-in agent. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer server;
    private static int nextMobile = 1000;

    protected Context app;

    @Before
    public void resetApp() throws Exception {
        if (server == null)
            server = new BackendServer(80);
        app = RuntimeEnvironment.getApplication();
        GlobalValueManager.clean();
        WXAPIFactory.payErrCode = -2;
    }

    protected static String newMobile() {
        return "1380000" + nextMobile++;
    }

    /** The index-th (from 0) run of six digits in the last SMS to a number. */
    protected static String smsDigits(String mobile, int index) {
        Matcher m = Pattern.compile("\\d{6}").matcher(server.lastSms(mobile));
        for (int i = 0; i <= index; i++)
            assertTrue(m.find());
        return m.group();
    }

    /** Registers an agent through the app's tasks; returns its SMS'd login password. */
    protected String register(String mobile) throws Exception {
        run(new GetCheckNoTask(app, mobile, "12"));
        RegisterTask register = new RegisterTask(app, mobile, smsDigits(mobile, 0), "a@b.cn", "广州", "张三");
        run(register);
        assertEquals("success", register.getResult());
        return smsDigits(mobile, 0);
    }

    /** Registers and logs in a new agent through the app's tasks; returns its mobile. */
    protected String loggedInAgent() throws Exception {
        String mobile = newMobile();
        LoginForJalvoviaTask login = new LoginForJalvoviaTask(app, mobile, register(mobile));
        run(login);
        assertEquals("success", login.getResult());
        return mobile;
    }

    /** Orders a package for a customer and pays it through the app's tasks; returns the payment's result. */
    protected String pay(String customer, String packageId, String flag, String pin) throws Exception {
        GetOrderIdToPayTask order = new GetOrderIdToPayTask(app, customer, packageId);
        run(order);
        assertEquals("success", order.getResult());
        PayOrderTask pay = new PayOrderTask(app, order.getOrder().getOrderid(), flag, pin);
        run(pay);
        return pay.getResult();
    }

    protected static void run(android.os.AsyncTask<Void, Void, Integer> task) throws Exception {
        task.execute();
        task.get(10, TimeUnit.SECONDS);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background tasks and the main looper run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("condition not reached", i < 1000);
            Thread.sleep(10);
            idle();
        }
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next activity that the app started (from any of its activities or dialogs), or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static Intent waitForStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    protected static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return start(type, intent);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Drags a pull-to-refresh view down by 450 pixels and lets go, as a finger does. */
    protected static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 0, 0));
        for (int i = 1; i <= 15; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, 30 * i, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 160, MotionEvent.ACTION_UP, x, 450, 0));
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
