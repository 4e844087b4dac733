/*
 * Drives a recharge from the main screen: the customer number is typed on the digit keypad, the
 * server's package list fills buttons, and ordering the second package starts
 * PayOrderNoPswActivity when auto-pay is on, otherwise PayOrderActivity with its six-digit pay
 * password pad. A successful payment lowers the balance by the 9.2 settlement price, from the
 * opening 100 to 90.8. Other tests cover packages arriving while the activity is stopped, a
 * balance too low to pay, and the keypad's editing keys.
 */
package com.teldatra.flowplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.entity.Order;
import com.teldatra.flowplus.manager.GlobalValueManager;
import com.teldatra.flowplus.manager.ProfileManager;
import com.teldatra.flowplus.task.GetOrderIdToPayTask;
import com.teldatra.flowplus.ui.activity.FlowMainActivity;
import com.teldatra.flowplus.ui.activity.dialog.PaySuccessActivity;
import com.teldatra.flowplus.ui.activity.paymain.PayOrderActivity;
import com.teldatra.flowplus.ui.activity.paymain.PayOrderNoPswActivity;
import com.teldatra.flowplus.ui.fragment.PayMainNumPayFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Recharge: keypad number, the carrier's packages, order, and payment with or without the pay password. */
public class RechargeTest extends AppTestBase {
    /**
     * KEYS[d] is the button for digit d, so a char c maps through c - '0', e.g. '7' gives
     * btn_num_7; PIN_KEYS works the same for the pay-password pad.
     */
    private static final int[] KEYS = {R.id.btn_num_0, R.id.btn_num_1, R.id.btn_num_2, R.id.btn_num_3, R.id.btn_num_4,
            R.id.btn_num_5, R.id.btn_num_6, R.id.btn_num_7, R.id.btn_num_8, R.id.btn_num_9};
    private static final int[] PIN_KEYS = {R.id.btn_psw_input_num_0, R.id.btn_psw_input_num_1, R.id.btn_psw_input_num_2,
            R.id.btn_psw_input_num_3, R.id.btn_psw_input_num_4, R.id.btn_psw_input_num_5, R.id.btn_psw_input_num_6,
            R.id.btn_psw_input_num_7, R.id.btn_psw_input_num_8, R.id.btn_psw_input_num_9};

    /** Types a customer number on the keypad and picks the second package; returns the order screen's intent. */
    private Intent orderSecondPackage(String customer) throws Exception {
        FlowMainActivity main = start(FlowMainActivity.class, new Intent(app, FlowMainActivity.class));
        for (char c : customer.toCharArray())
            click(main, KEYS[c - '0']);
        waitFor(() -> main.findViewById(R.id.tv_tel_num) != null);
        assertEquals("139  1234  5678", text(main, R.id.tv_tel_num));
        assertEquals("广东移动", text(main, R.id.tv_tel_num_address));
        assertEquals(app.getString(R.string.op_CM), text(main, R.id.tv_flow_pay_instruction));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_flow_red).getVisibility());
        // Package buttons use their position as view id: id 0 is 30M, id 6 is 2G, and clicking id
        // 1 selects 70M at sale price 10.0, settlement price 9.2 once the detail is tapped.
        assertEquals("30M", ((android.widget.Button) main.findViewById(0)).getText().toString());
        assertEquals("2G", ((android.widget.Button) main.findViewById(6)).getText().toString());
        click(main, 1);
        assertEquals("已选移动70M", text(main, R.id.tv_package_detail));
        assertEquals("10.0", text(main, R.id.tv_flow_pay_style_sale_price1));
        click(main, R.id.tv_flow_pay_style_detail);
        assertEquals("结算价:9.2元>>", text(main, R.id.tv_flow_pay_style_detail));
        payClick(main, R.id.btn_flow_pay_ensure);
        return waitForStarted();
    }

    /** A tap more than a second after the last one, so that ClickUtil does not drop it as a double tap. */
    private static void payClick(Activity pay, int id) throws InterruptedException {
        Thread.sleep(1100);
        click(pay, id);
    }

    @Test
    public void rechargeWithAutoPay() throws Exception {
        loggedInAgent();
        // Set before ordering, since it decides which payment screen starts.
        ProfileManager.getInstance().setAutoPay(app, true);
        Intent order = orderSecondPackage("13912345678");
        assertEquals(PayOrderNoPswActivity.class.getName(), order.getComponent().getClassName());
        PayOrderNoPswActivity pay = start(PayOrderNoPswActivity.class, order);
        assertEquals("139  1234  5678", text(pay, R.id.tv_order_ensure_phone_num));
        // The order charges the 9.2 settlement price, not the 10.0 sale price.
        assertEquals("9.2", text(pay, R.id.tv_order_ensure_money));
        payClick(pay, R.id.btn_account_pay_ensure);
        assertEquals(PaySuccessActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // 100 minus 9.2 leaves 90.8; reading it again after GlobalValueManager.clean() checks the
        // new balance is not lost with the cleared state.
        assertEquals(90.8, GlobalValueManager.getInstance(app).getUser().getRemain(), 0.001);
        GlobalValueManager.clean();
        assertEquals(90.8, GlobalValueManager.getInstance(app).getUser().getRemain(), 0.001);

        // Paying the same order again is refused with an already-paid toast.
        payClick(pay, R.id.btn_account_pay_ensure);
        waitForToast("订单已支付");
    }

    @Test
    public void packagesArrivingAfterTheAppIsLeftShowOnReturn() throws Exception {
        loggedInAgent();
        // A controller lets the test pause and stop the running activity; ten digits go in first.
        ActivityController<FlowMainActivity> controller = Robolectric.buildActivity(FlowMainActivity.class,
                new Intent(app, FlowMainActivity.class)).setup();
        FlowMainActivity main = controller.get();
        for (char c : "1391234567".toCharArray())
            click(main, KEYS[c - '0']);
        controller.pause().saveInstanceState(new Bundle()).stop();
        // The eleventh digit, 8, is entered while stopped, so the package fragment arrives in the
        // background; after start and resume the full number must show.
        click(main, KEYS[8]);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.ll_pay_flow_pay) instanceof PayMainNumPayFragment);
        controller.start().resume();
        assertEquals("139  1234  5678", text(main, R.id.tv_tel_num));
    }

    @Test
    public void rechargeWithPayPassword() throws Exception {
        String mobile = loggedInAgent();
        String pin = smsDigits(mobile, 1);
        Intent order = orderSecondPackage("13912345678");
        assertEquals(PayOrderActivity.class.getName(), order.getComponent().getClassName());
        PayOrderActivity pay = start(PayOrderActivity.class, order);
        // Differs from the real pin in its first digit: 111111 if the pin starts with 0, otherwise
        // 000000.
        String wrong = pin.startsWith("0") ? "111111" : "000000";
        for (char c : wrong.toCharArray())
            click(pay, PIN_KEYS[c - '0']);
        waitForToast("支付密码错误");
        // After the refusal the six masked digits stay entered, so six deletes are needed before
        // the right pin is typed.
        assertEquals("*", text(pay, R.id.tv_psw_input_psw_6));
        for (int i = 0; i < 6; i++)
            click(pay, R.id.btn_psw_input_delete);
        assertEquals("", text(pay, R.id.tv_psw_input_psw_1));
        for (char c : pin.toCharArray())
            click(pay, PIN_KEYS[c - '0']);
        assertEquals(PaySuccessActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertEquals(90.8, GlobalValueManager.getInstance(app).getUser().getRemain(), 0.001);
    }

    @Test
    public void rechargeRefusedWhenBalanceIsShort() throws Exception {
        // The balance of 5 must be set before loggedInAgent() runs; finally restores 100 for later
        // tests even if login fails.
        server.settings.setProperty("opening.balance", "5");
        try {
            loggedInAgent();
        } finally {
            server.settings.setProperty("opening.balance", "100");
        }
        // The CM70 order comes straight from the task; at 9.2 it costs more than the balance of 5,
        // so paying toasts 余额不足 and the screen stays open.
        GetOrderIdToPayTask task = new GetOrderIdToPayTask(app, "13912345678", "CM70");
        run(task);
        assertEquals("success", task.getResult());
        Order order = task.getOrder();
        assertEquals(9.2, order.getPrice(), 0.001);
        PayOrderNoPswActivity pay = start(PayOrderNoPswActivity.class,
                new Intent(app, PayOrderNoPswActivity.class).putExtra("order", order));
        payClick(pay, R.id.btn_account_pay_ensure);
        waitForToast("余额不足");
        assertTrue(!pay.isFinishing());
    }

    @Test
    public void keypadEditsTheNumberAndChecksItsLength() throws Exception {
        loggedInAgent();
        FlowMainActivity main = start(FlowMainActivity.class, new Intent(app, FlowMainActivity.class));
        for (char c : "1391".toCharArray())
            click(main, KEYS[c - '0']);
        // Cancel drops the last digit, 1391 to 139; confirming three digits toasts for a correct
        // number, and delete clears the input.
        click(main, R.id.btn_num_cancle);
        assertEquals("139", text(main, R.id.tv_num_input));
        click(main, R.id.btn_num_ensure);
        waitForToast("请填写正确的手机号码");
        click(main, R.id.btn_flow_pay_num_delete);
        assertEquals("", text(main, R.id.tv_num_input));
    }
}
