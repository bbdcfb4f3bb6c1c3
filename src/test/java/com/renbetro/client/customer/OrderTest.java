/*
 * Drives the order screens the home tab opens once the payment password "888888" is checked. The
 * list helpers read adapter items rather than row texts: each JSONObject item gives its "orderid",
 * or else its "id", so the same helpers serve the message list, and items that are not JSONObjects
 * are skipped. Orders live in the server data's "orders" array, which tests edit before opening a
 * screen and read afterwards to check what the app sent. Failures come from server.failing, which
 * marks a path as failing, or from whileFailing, which swaps a path's route for one step. Detail
 * screens are read by flattening each adapter row's texts into one string.
 */
package com.renbetro.client.customer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renbetro.client.customer.util.DateUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order screens the home tab opens once the payment password is checked: the order list (tabs,
 * paging, row routing, search), the three detail screens with receiving and messages, and the
 * second confirmation, against the stand-in server.
 */
public class OrderTest extends AppTestBase {

    /** Logs in, checks the payment password on the home tab and opens the home row given. */
    protected void openFromHome(int row) {
        logIn();
        checkPayPassword("888888");
        // Waits for the home row to be shown, since it appears only after the password check.
        host.until(() -> AppHost.shown(current().getWindow().getDecorView(), row) != null);
        click(row);
    }

    protected ListView list(int id) {
        View v = AppHost.shown(current().getWindow().getDecorView(), id);
        // A pull-to-refresh list wraps its ListView, which holds the adapter; other ids name a
        // plain ListView.
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    /** The ids of the orders a list shows, in order. */
    protected List<String> ids(int listId) {
        ListView lv = list(listId);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getItemAtPosition(i) instanceof JSONObject) {
                JSONObject o = (JSONObject) lv.getItemAtPosition(i);
                // Order items carry orderid, and other items such as messages fall back to id.
                ids.add(o.optString("orderid", o.optString("id")));
            }
        }
        return ids;
    }

    /** Taps the row of this order. */
    protected void tapOrder(int listId, String orderId) {
        ListView lv = list(listId);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getItemAtPosition(i) instanceof JSONObject
                    && ((JSONObject) lv.getItemAtPosition(i)).toString().contains("\"" + orderId + "\"")) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                // Settles so the screen the tap starts is current before returning.
                host.settle();
                return;
            }
        }
        // The failure names the ids the list did hold.
        throw new AssertionError("no row for " + orderId + " in " + ids(listId));
    }

    protected JsonObject order(String id) {
        for (JsonElement e : server.data().getAsJsonArray("orders")) {
            if (e.getAsJsonObject().get("orderid").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no order " + id);
    }

    /** The view of the order's row in a list, as the list's adapter builds it. */
    protected View rowOf(int listId, String orderId) {
        ListView lv = list(listId);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getItemAtPosition(i) instanceof JSONObject && ((JSONObject) lv.getItemAtPosition(i))
                    .optString("orderid", ((JSONObject) lv.getItemAtPosition(i)).optString("id")).equals(orderId)) {
                return lv.getAdapter().getView(i, null, lv);
            }
        }
        throw new AssertionError("no row for " + orderId);
    }

    /** The texts of each row of the detail list, the texts of one row joined. */
    protected List<String> detailRows() {
        ListView lv = list(R.id.lv_detail);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row view is built fresh by the adapter, so rows scrolled out of sight are read
            // too.
            rows.add(joined(lv.getAdapter().getView(i, null, lv)));
        }
        return rows;
    }

    private static String joined(View v) {
        // EditTexts are skipped so typed input never joins a row's text; other texts are
        // concatenated depth first, with no separator.
        if (v instanceof TextView && !(v instanceof EditText)) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(joined(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The view with this id in the detail list's rows, as the list's adapter builds them. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T inDetail(int id) {
        ListView lv = list(R.id.lv_detail);
        // Searches from the last row back, so an id present in several rows resolves to the last
        // row that has it.
        for (int i = lv.getAdapter().getCount() - 1; i >= 0; i--) {
            View found = lv.getAdapter().getView(i, null, lv).findViewById(id);
            if (found != null) {
                return (T) found;
            }
        }
        throw new AssertionError("no row with that view: " + detailRows());
    }

    protected void back() {
        click(R.id.rl_title_left);
    }

    protected String lastStarted() {
        // host.started holds the simple names of started activities, so this is the newest one.
        return host.started.get(host.started.size() - 1);
    }

    protected void pick(int year, int month, int day) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Takes a 1-based month and subtracts 1, since DatePicker months count from 0; for example
        // 1 January 2027 is updateDate(2027, 0, 1).
        first(d.getWindow().getDecorView(), DatePicker.class).updateDate(year, month - 1, day);
        answer(d);
    }

    protected static String alert() {
        // Null until any alert has shown; otherwise the latest alert's message text.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Runs the step while the server answers this path with the failure, then serves it again. */
    protected void whileFailing(String path, StandInServer.Route failure, Runnable step) {
        // Keeps the path's current route so it can be put back after the step.
        StandInServer.Route route = server.route(path);
        server.route(path, failure);
        step.run();
        server.route(path, route);
    }

    protected static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            // Matches "event", the name and a trailing space, so a name that only begins another
            // event's name does not count.
            if (item.msg.startsWith("event " + event + " ")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tabsShowTheOrdersOfTheirStatus() {
        openFromHome(R.id.ll_order_list);
        // The first page holds five orders.
        host.until(() -> ids(R.id.ptr_order).size() == 5);
        click(R.id.tv_not_receive);
        // Each status tab shows only its own orders; the "all" tab returns to the first five.
        assertEquals(Arrays.asList("80001", "80002", "80003", "80005", "80006"), ids(R.id.ptr_order));
        click(R.id.tv_received);
        assertEquals(Arrays.asList("80004", "80007", "80009", "80012"), ids(R.id.ptr_order));
        click(R.id.tv_exception);
        assertEquals(Arrays.asList("80008", "80011"), ids(R.id.ptr_order));
        click(R.id.tv_all);
        assertEquals(Arrays.asList("80001", "80002", "80003", "80004", "80005"), ids(R.id.ptr_order));
    }

    @Test
    public void pullingUpLoadsTheNextPageUntilThereIsNoMore() {
        openFromHome(R.id.ll_order_list);
        host.until(() -> ids(R.id.ptr_order).size() == 5);
        // A 500 reply carrying an encoded message shows that message as a toast.
        whileFailing("mobile_order/jpzorderList", call -> StandInServer.reply(500, StandInServer.encoded("Busy, try again"), null),
                () -> pullUp(R.id.ptr_order));
        assertEquals("Busy, try again", toast());
        // A second failure, this time of the path itself; the next successful pull must still
        // bring orders 80006 to 80010 at positions 5 to 9, so neither failure advanced the page.
        server.failing.add("mobile_order/jpzorderList");
        pullUp(R.id.ptr_order);
        server.failing.clear();
        pullUp(R.id.ptr_order);
        assertEquals(Arrays.asList("80006", "80007", "80008", "80009", "80010"), ids(R.id.ptr_order).subList(5, 10));
        // The third page takes the list to fourteen, and a further pull adds none and toasts
        // no_more_data.
        pullUp(R.id.ptr_order);
        assertEquals(14, ids(R.id.ptr_order).size());
        pullUp(R.id.ptr_order);
        assertEquals(14, ids(R.id.ptr_order).size());
        assertEquals(string(R.string.no_more_data), toast());
    }

    @Test
    public void backFromADetailAfterPagingShowsEachOrderAndMessageOnce() {
        openFromHome(R.id.ll_order_list);
        host.until(() -> ids(R.id.ptr_order).size() == 5);
        pullUp(R.id.ptr_order);
        List<String> paged = ids(R.id.ptr_order);
        tapOrder(R.id.ptr_order, "80003");
        // Coming back from a detail must keep the list as paged, with no reload, and the next pull
        // up must add only the remaining orders: fourteen, no duplicates.
        back();
        assertEquals(paged, ids(R.id.ptr_order));
        pullUp(R.id.ptr_order);
        assertEquals(14, ids(R.id.ptr_order).size());

        back();
        // The same check on the message list: ten rows, twelve after paging, and twelve again
        // after a detail and a further pull up.
        click(R.id.tv_tab_message);
        host.until(() -> ids(R.id.lv_message).size() == 10);
        List<String> firstPage = ids(R.id.lv_message);
        pullUp(R.id.lv_message);
        assertEquals(12, ids(R.id.lv_message).size());
        tapOrder(R.id.lv_message, firstPage.get(0));
        back();
        assertEquals(firstPage, ids(R.id.lv_message));
        pullUp(R.id.lv_message);
        assertEquals(12, ids(R.id.lv_message).size());
    }

    @Test
    public void aRowOpensTheDetailScreenOfItsType() {
        openFromHome(R.id.ll_order_list);
        host.until(() -> ids(R.id.ptr_order).size() == 5);
        tapOrder(R.id.ptr_order, "80003");
        // Each order type opens its own detail screen, recorded by its simple name.
        assertEquals("WaitReceiveHotelOrderActivity", lastStarted());
        back();
        tapOrder(R.id.ptr_order, "80004");
        assertEquals("WaitReceiveDiscountOrderActivity", lastStarted());
        back();
        click(R.id.tv_not_receive);
        tapOrder(R.id.ptr_order, "80006");
        assertEquals("WaitReceiveSingleOrderActivity", lastStarted());
    }

    @Test
    public void theExpiredLabelShowsForAnUnreceivedVoucherDatedBeforeToday() {
        // 80007 is received with a past date and gets no label; 80005 is given type 15 and today's
        // date and gets no label; 80006, unreceived as the data has it, shows the label.
        order("80007").addProperty("pre_date", "2020-01-01");
        order("80005").addProperty("type", "15");
        order("80005").addProperty("pre_date", DateUtil.getCurrentDate());
        openFromHome(R.id.ll_order_list);
        host.until(() -> ids(R.id.ptr_order).size() == 5);
        click(R.id.tv_not_receive);
        assertEquals(View.VISIBLE, rowOf(R.id.ptr_order, "80006").findViewById(R.id.tv_expried).getVisibility());
        assertEquals(View.GONE, rowOf(R.id.ptr_order, "80005").findViewById(R.id.tv_expried).getVisibility());
        click(R.id.tv_received);
        assertEquals(View.GONE, rowOf(R.id.ptr_order, "80007").findViewById(R.id.tv_expried).getVisibility());
    }

    @Test
    public void searchFindsOrdersInADateRangeOrByIdAndRefusesAnEmptyId() {
        openFromHome(R.id.ll_order_list);
        click(R.id.ll_rightClick);
        assertEquals("OrderListSearchActivity", lastStarted());
        click(R.id.tv_start_date);
        // Searches 1 to 10 January 2027 by order date.
        pick(2027, 1, 1);
        click(R.id.tv_end_date);
        pick(2027, 1, 10);
        click(R.id.btn_search);
        assertEquals(Arrays.asList("80001", "80008", "80009", "80011", "80012"), ids(R.id.lv_order));

        click(R.id.tv_search_by_order_id);
        // Spaces around the id are trimmed; an empty id is refused and the previous result stays.
        type(R.id.et_order_id, " 80004 ");
        click(R.id.btn_search);
        assertEquals(Arrays.asList("80004"), ids(R.id.lv_order));
        type(R.id.et_order_id, "");
        click(R.id.btn_search);
        assertEquals(Arrays.asList("80004"), ids(R.id.lv_order));
    }

    @Test
    public void hotelDetailShowsItsFieldsAndTheTraveller() {
        openFromHome(R.id.ll_order_list);
        host.until(() -> ids(R.id.ptr_order).size() == 5);
        tapOrder(R.id.ptr_order, "80003");
        // Waits for the room row, which shows once the detail has loaded.
        host.until(() -> detailRows().contains("Garden twin room x 1\nExtra bed x 1"));
        List<String> rows = detailRows();
        assertEquals(Arrays.asList("Order No.", "80003", "Room types"), rows.subList(0, 3));
        assertTrue(rows.containsAll(Arrays.asList("2027-01-20", "2027-01-23", "To accept", "Traveler information",
                "Name:Tom Reed", "Phone:555-0105", "Remark:Quiet room", string(R.string.apply_except), string(R.string.detail_send_sms))));
    }

    @Test
    public void singleDetailShowsTheTemplateRowsOfItsExtraInfoAndNoneWhenItIsEmpty() {
        openFromHome(R.id.ll_order_list);
        host.until(() -> ids(R.id.ptr_order).size() == 5);
        tapOrder(R.id.ptr_order, "80002");
        host.until(() -> detailRows().contains("Adult ticket x 3"));
        List<String> rows = detailRows();
        // The contact block starts at row 14, and everything from it to the end is compared.
        int contact = rows.indexOf("Contact");
        assertEquals(Arrays.asList("Contact", "Name:Li Wei", "Phone:555-0102", "Email:li@example.com",
                "Pick-up", "Pick-up place:Pier 3", "Pick-up time:09:30", "Return time:17:00", "Remark:Blue gate",
                "Lead traveler ID", "Name:Li Wei", "Nationality:CN", "ID type:Passport", "ID number:E1234567",
                "Passengers", "Passenger 1", "Name:Li Na", "Phone:555-0103", "Passenger 2", "Name:Li Ming", "Phone:555-0104",
                string(R.string.apply_except), string(R.string.detail_send_sms)), rows.subList(contact, rows.size()));
        assertEquals(14, contact);

        back();
        tapOrder(R.id.ptr_order, "80005");
        host.until(() -> detailRows().contains("One way x 1"));
        rows = detailRows();
        // 80005 has empty extra info, so after its first twelve rows come only the status and the
        // two action rows.
        assertEquals(Arrays.asList("Status", "To accept", string(R.string.apply_except), string(R.string.detail_send_sms)),
                rows.subList(12, rows.size()));
    }

    @Test
    public void discountDetailShowsTheAmountsWithTheCurrency() {
        openFromHome(R.id.ll_order_list);
        host.until(() -> ids(R.id.ptr_order).size() == 5);
        tapOrder(R.id.ptr_order, "80004");
        host.until(() -> detailRows().contains("DC80004"));
        assertEquals(Arrays.asList("Order No.", "80004", "Serial No.", "DC80004", "Used on", "2026-12-13 20:10:00",
                "Discount", "8.5", "Amount spent", "$200", "Paid on", "2026-12-13 20:12:00", "Settlement amount", "$170"),
                detailRows());
    }

    @Test
    public void reportingAnExceptionWithARemarkMovesTheOrderToTheUnusefulTab() {
        openFromHome(R.id.ll_order_list);
        host.until(() -> ids(R.id.ptr_order).size() == 5);
        click(R.id.tv_not_receive);
        tapOrder(R.id.ptr_order, "80003");
        host.until(() -> detailRows().contains("80003"));
        // Scrolls the list so the apply-except row is laid out, because click finds only shown
        // views.
        list(R.id.lv_detail).setSelection(detailRows().indexOf(string(R.string.apply_except)));
        host.settle();
        click(R.id.btn_applay_except);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Answering with an empty remark toasts log_remark_not_null and keeps the dialog open.
        answer(dialog);
        assertEquals(string(R.string.log_remark_not_null), toast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_log_remark)).setText("The garden wing is closed");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.until(() -> "Order 80003 reported as an exception".equals(alert()));
        assertFalse(AppHost.shown(current().getWindow().getDecorView(), R.id.btn_applay_except).isEnabled());
        // The server records result_status "b" and the remark; the report button is then disabled.
        assertEquals("b", order("80003").get("result_status").getAsString());
        assertEquals("The garden wing is closed", order("80003").get("receive_remark").getAsString());

        back();
        // The order leaves the not-received tab and appears first in the exception tab.
        click(R.id.tv_not_receive);
        assertFalse(ids(R.id.ptr_order).contains("80003"));
        click(R.id.tv_exception);
        assertEquals(Arrays.asList("80003", "80008", "80011"), ids(R.id.ptr_order));
    }

    @Test
    public void aMessageToTheCustomerIsSentAndAnEmptyOneRefused() {
        openFromHome(R.id.ll_order_list);
        host.until(() -> ids(R.id.ptr_order).size() == 5);
        tapOrder(R.id.ptr_order, "80005");
        host.until(() -> detailRows().contains("80005"));
        // inDetail returns the field from a freshly built row, so the send button is looked up in
        // that same row through getRootView.
        EditText sms = inDetail(R.id.et_sms);
        sms.getRootView().findViewById(R.id.btn_send_sms).performClick();
        assertEquals(string(R.string.sms_not_null), toast());
        sms.setText("Your driver waits at gate B");
        sms.getRootView().findViewById(R.id.btn_send_sms).performClick();
        host.until(() -> string(R.string.send_sms_success).equals(toast()));
        // Exactly one log entry holds the sent text, so the refused empty message added nothing.
        JsonObject log = order("80005").getAsJsonArray("user_logs").get(0).getAsJsonObject();
        assertEquals("Your driver waits at gate B", log.get("text").getAsString());
        assertEquals(1, order("80005").getAsJsonArray("user_logs").size());
    }

    @Test
    public void confirmTabsListTheirOrdersPageByPage() {
        // An empty addtime must leave that row's date blank.
        order("80013").addProperty("addtime", "");
        openFromHome(R.id.ll_reconfirm);
        host.until(() -> ids(R.id.lv_wait_confirm_order).size() == 5);
        assertEquals(Arrays.asList("80001", "80002", "80010", "80012", "80013"), ids(R.id.lv_wait_confirm_order));
        assertEquals("", ((TextView) rowOf(R.id.lv_wait_confirm_order, "80013").findViewById(R.id.tv_order_date)).getText().toString());
        // A failed page two is asked for again: the next pull brings 80014 at index 5, and one
        // more reaches six rows and toasts no_more_data.
        server.failing.add("mobile_order/confirmorders");
        pullUp(R.id.lv_wait_confirm_order);
        server.failing.clear();
        pullUp(R.id.lv_wait_confirm_order);
        assertEquals("80014", ids(R.id.lv_wait_confirm_order).get(5));
        pullUp(R.id.lv_wait_confirm_order);
        assertEquals(6, ids(R.id.lv_wait_confirm_order).size());
        assertEquals(string(R.string.no_more_data), toast());
        click(R.id.tv_confirmed);
        assertEquals(Arrays.asList("80009", "80011"), ids(R.id.lv_wait_confirm_order));
    }

    @Test
    public void confirmingSuccessOrFailureWithARemarkMovesTheOrderToTheConfirmedTab() {
        openFromHome(R.id.ll_reconfirm);
        host.until(() -> ids(R.id.lv_wait_confirm_order).size() == 5);
        tapOrder(R.id.lv_wait_confirm_order, "80001");
        assertEquals("WaitConfirmHotelActivity", lastStarted());
        host.until(() -> detailRows().contains("Name:Anna Berg"));
        // The remark field sits in the same row as the confirm button, so it is found through the
        // button's root view.
        View confirm = inDetail(R.id.btn_confirm);
        ((EditText) confirm.getRootView().findViewById(R.id.et_log_remark)).setText("Rooms held");
        confirm.performClick();
        host.until(() -> "Order 80001: Confirmed".equals(alert()));
        assertEquals("Rooms held", order("80001").get("confirm_remark").getAsString());
        assertTrue(logged("url_unsureOrderHotelApplyEvent"));

        back();
        tapOrder(R.id.lv_wait_confirm_order, "80002");
        assertEquals("WaitConfirmSingleActivity", lastStarted());
        host.until(() -> detailRows().contains("Name:Li Na"));
        confirm = inDetail(R.id.btn_confirm);
        // Spinner position 1 confirms the booking as failed, while the default position confirms
        // it as confirmed.
        View row = confirm.getRootView();
        ((Spinner) row.findViewById(R.id.spinner_confirm)).setSelection(1);
        ((EditText) row.findViewById(R.id.et_log_remark)).setText("Fully booked");
        confirm.performClick();
        host.until(() -> "Order 80002: Booking failed".equals(alert()));
        assertTrue(logged("url_unsureOrderSingleApplyEvent"));

        back();
        click(R.id.tv_confirmed);
        // Both confirmed orders join the confirmed tab and leave the not-confirmed tab.
        assertEquals(Arrays.asList("80001", "80002", "80009", "80011"), ids(R.id.lv_wait_confirm_order));
        click(R.id.tv_not_confirm);
        assertEquals(Arrays.asList("80010", "80012", "80013", "80014"), ids(R.id.lv_wait_confirm_order));
    }
}

