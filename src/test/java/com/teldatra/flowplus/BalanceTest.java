/*
 * Drives the balance screen of the main activity against the test server. A top-up made through
 * the prepay task and marked paid by the server must show up as both balance and record. The
 * on-screen WeChat button must lead through PayActivity to WXPayEntryActivity, and bad amounts
 * must raise toasts. topUp() needs a screen already opened by balance(), and it checks each
 * started intent's class before starting it, so a wrong screen fails the test at that step.
 */
package com.teldatra.flowplus;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovia.flowplus.R;
import com.jalvovia.flowplus.wxapi.WXPayEntryActivity;
import com.teldatra.flowplus.task.GetWXPrePayIdTask;
import com.teldatra.flowplus.ui.activity.FlowMainActivity;
import com.teldatra.flowplus.ui.activity.wechat.PayActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;

/** Account balance, top-up records and the WeChat top-up. */
public class BalanceTest extends AppTestBase {

    private FlowMainActivity balance() {
        FlowMainActivity main = start(FlowMainActivity.class, new Intent(app, FlowMainActivity.class));
        click(main, R.id.ll_remain);
        return main;
    }

    /** Tops up the typed amount on the balance screen; returns the WeChat result screen. */
    private WXPayEntryActivity topUp(FlowMainActivity main, String amount) throws Exception {
        type(main, R.id.et_account_pay_money, amount);
        click(main, R.id.btn_account_pay_weixin);
        // Each waitForStarted() returns the next intent the app started; PayActivity has to be
        // started by hand before it can start the result screen.
        Intent pay = waitForStarted();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        start(pay);
        Intent result = waitForStarted();
        assertEquals(WXPayEntryActivity.class.getName(), result.getComponent().getClassName());
        return start(WXPayEntryActivity.class, result);
    }

    @Test
    public void balanceAndTopUpsFromTheBackend() throws Exception {
        loggedInAgent();
        // Gets a prepay id for 50 and has the server mark it paid, so the polled balance is the
        // opening balance plus 50, e.g. 100 + 50 = 150.
        GetWXPrePayIdTask prepay = new GetWXPrePayIdTask(app, 50);
        run(prepay);
        assertEquals("success", prepay.getResult());
        server.markPaid(prepay.getPrePayId());
        FlowMainActivity main = balance();
        waitFor(() -> text(main, R.id.tv_account_money).equals("150"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_account_recent_trade).getVisibility());
        ListView list = (ListView) main.findViewById(R.id.lis_account_recent_list);
        assertEquals(1, list.getAdapter().getCount());
        // Row 0 is built straight from the adapter; the record shows the amount signed and with
        // one decimal, as +50.0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("+50.0", ((TextView) row.findViewById(R.id.tv_account_pay_money)).getText().toString());
    }

    @Test
    public void weChatTopUpStaysUnpaidUnlessPaid() throws Exception {
        loggedInAgent();
        FlowMainActivity main = balance();
        // Before payErrCode is set, the result screen reports that the user cancelled and offers
        // to top up again.
        WXPayEntryActivity result = topUp(main, "20");
        assertEquals("用户取消支付", text(result, R.id.tv_prompt_message));
        assertEquals("重新充值", text(result, R.id.positiveButton));

        // payErrCode is static; 0 makes the next pay result a success, so the same top-up now
        // reports payment success and offers to continue.
        WXAPIFactory.payErrCode = 0;
        result = topUp(main, "20");
        assertEquals("支付成功", text(result, R.id.tv_prompt_message));
        assertEquals("继续充值", text(result, R.id.positiveButton));
    }

    @Test
    public void topUpAmountIsCheckedAndAlipayIsNotOpen() throws Exception {
        loggedInAgent();
        FlowMainActivity main = balance();
        // An empty amount is refused with a toast; the malformed 1.2.3 gets a format toast, the
        // delete button empties the field, and the Alipay button only says Alipay is not open.
        click(main, R.id.btn_account_pay_weixin);
        waitForToast("请输入充值金额~");
        type(main, R.id.et_account_pay_money, "1.2.3");
        click(main, R.id.btn_account_pay_weixin);
        waitForToast("请输入正确格式的充值金额~");
        click(main, R.id.btn_account_pay_money_delete);
        assertEquals("", text(main, R.id.et_account_pay_money));
        click(main, R.id.btn_account_pay_zhifubao);
        waitForToast("尚未开通支付宝支付~");
    }
}
