/*
 * Each test logs an agent in, makes payments with pay, then opens FlowMainActivity and clicks
 * through to a screen. It reads that screen's pull-to-refresh lists through rows and rowText and
 * asserts on their contents. Loading is asynchronous, so the tests poll with waitFor before
 * reading the lists.
 */
package com.teldatra.flowplus;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.ui.activity.FlowMainActivity;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Trade inquiry, today's records, trade records and profit, from trades paid through the app's tasks. */
public class TradeTest extends AppTestBase {

    /**
     * The refreshable ListView's adapter is a HeaderViewListAdapter. Counts and positions are
     * taken from the adapter it wraps, so header and footer views the list adds are not counted.
     */
    private static ListAdapter rows(FlowMainActivity main, int listId) {
        ListView list = ((PullToRefreshListView) main.findViewById(listId)).getRefreshableView();
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Builds a fresh row with no convert view and no parent. It therefore shows what the adapter
     * binds for that position, whether or not the row is on screen.
     */
    private static String rowText(FlowMainActivity main, int listId, int position, int viewId) {
        View row = rows(main, listId).getView(position, null, null);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    private FlowMainActivity openFromMenu(int item) {
        FlowMainActivity main = start(FlowMainActivity.class, new Intent(app, FlowMainActivity.class));
        click(main, item);
        return main;
    }

    @Test
    public void tradeInquiryByNumberAndRange() throws Exception {
        loggedInAgent();
        // One paid trade for this number must exist before the inquiry, so the search below finds
        // exactly one row.
        assertEquals("success", pay("13912345678", "CM70", "0", ""));
        FlowMainActivity main = start(FlowMainActivity.class, new Intent(app, FlowMainActivity.class));
        click(main, R.id.rb_flow_query);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_pay_flow_inquire).getVisibility());
        type(main, R.id.et_trade_inquire_num_input, "13912345678");
        click(main, R.id.btn_trade_inquire_1);
        // The result list only exists once the inquiry's answer has arrived.
        waitFor(() -> main.findViewById(R.id.lv_trade_inquire) != null);
        assertEquals(1, rows(main, R.id.lv_trade_inquire).getCount());
        assertEquals("13912345678", rowText(main, R.id.lv_trade_inquire, 0, R.id.tv_item_trade_no));
        assertEquals("充值成功", rowText(main, R.id.lv_trade_inquire, 0, R.id.tv_trade_record_success_fail));
        // The default range is the whole of today, its last hour included.
        android.os.Bundle range = main.getSupportFragmentManager().findFragmentById(R.id.ll_pay_flow_inquire).getArguments();
        assertEquals(String.format("%tF 23:59:59", Calendar.getInstance()), range.getString("to"));

        // Back returns from the result list to the inquiry form, whose number field the next step
        // waits for.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> main.findViewById(R.id.et_trade_inquire_num_input) != null);
        type(main, R.id.et_trade_inquire_num_input, "13912340000");
        click(main, R.id.btn_trade_inquire_1);
        // A number with no trades in the default range gives the no-records toast instead of a
        // list.
        waitForToast("没有记录");

        // An end time of yesterday 23:00, picked on the date and time dialogs, finds nothing either.
        type(main, R.id.et_trade_inquire_num_input, "13912345678");
        click(main, R.id.tv_trade_end_time_input);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add normalises the date, so on the first of a month this rolls back into the
        // previous month, or the previous year in January.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        DatePickerDialog date = (DatePickerDialog) dialogs.get(dialogs.size() - 1);
        // Calendar.MONTH is zero-based, as updateDate expects, so no conversion is needed.
        date.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the confirm click run, so that the next dialog is shown before
        // it is looked up.
        idle();
        // The same shown-dialog list is read again after the date is confirmed. The time picker
        // that confirming opens is expected at the second-to-last place in it.
        TimePickerDialog time = (TimePickerDialog) dialogs.get(dialogs.size() - 2);
        time.updateTime(23, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The field shows yesterday's date with 23:00:00. Today's payment falls after that end
        // time, so the inquiry below finds no records.
        assertEquals(String.format("%tF 23:00:00", yesterday), text(main, R.id.tv_trade_end_time_input));
        click(main, R.id.btn_trade_inquire_1);
        waitForToast("没有记录");
    }

    @Test
    public void todaysRecordsBelowTheInquiryRefreshOnPull() throws Exception {
        loggedInAgent();
        FlowMainActivity main = start(FlowMainActivity.class, new Intent(app, FlowMainActivity.class));
        click(main, R.id.rb_flow_query);
        // The list starts empty, so the single row after the pull can only come from the refresh.
        assertEquals(0, rows(main, R.id.lv_account_recent_list).getCount());
        assertEquals("success", pay("13912345678", "CM70", "0", ""));
        pull(main.findViewById(R.id.lv_account_recent_list));
        waitFor(() -> rows(main, R.id.lv_account_recent_list).getCount() == 1);
    }

    @Test
    public void tradeRecordsShowStatusAndDayHeaders() throws Exception {
        loggedInAgent();
        assertEquals("success", pay("13912345678", "CM70", "0", ""));
        assertEquals("success", pay("18600001111", "CU50", "0", ""));
        FlowMainActivity main = openFromMenu(R.id.ll_trade);
        // Waits until the list exists and both trades are loaded, not just until the screen opens.
        waitFor(() -> main.findViewById(R.id.lv_account_recent_list) != null
                && rows(main, R.id.lv_account_recent_list).getCount() == 2);
        View newest = rows(main, R.id.lv_account_recent_list).getView(0, null, null);
        // Rows are newest first, so the number paid second is at position 0.
        assertEquals("18600001111", ((TextView) newest.findViewById(R.id.tv_item_trade_no)).getText().toString());
        assertEquals("5.5元", ((TextView) newest.findViewById(R.id.tv_item_rest_money)).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.ll_rec_real_price).getVisibility());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.ll_trade_inquire_list_time).getVisibility());
        View older = rows(main, R.id.lv_account_recent_list).getView(1, null, null);
        // Both trades fall on the same day, so only the first row of that day shows the date
        // header.
        assertEquals(View.GONE, older.findViewById(R.id.ll_trade_inquire_list_time).getVisibility());
        assertEquals("充值成功", ((TextView) older.findViewById(R.id.tv_trade_record_success_fail)).getText().toString());
    }

    @Test
    public void profitPerCycle() throws Exception {
        loggedInAgent();
        assertEquals("success", pay("13912345678", "CM70", "0", ""));
        assertEquals("success", pay("13912345678", "CM30", "0", ""));
        FlowMainActivity main = openFromMenu(R.id.ll_profit);
        waitFor(() -> main.findViewById(R.id.lv_account_recent_list) != null
                && rows(main, R.id.lv_account_recent_list).getCount() == 3);
        assertEquals("盈利", text(main, R.id.app_top_module_name_tv));
        assertEquals("今日", rowText(main, R.id.lv_account_recent_list, 0, R.id.tv_profit_today));
        assertEquals("1.3", rowText(main, R.id.lv_account_recent_list, 0, R.id.tv_profit_money1));
        assertEquals("15", rowText(main, R.id.lv_account_recent_list, 0, R.id.tv_profit_sale_money_num));
        // Row 2 is the longest cycle, which holds both of today's payments, so its trade count is
        // 2.
        assertEquals("2", rowText(main, R.id.lv_account_recent_list, 2, R.id.tv_profit_trade_numb));
    }
}
