/*
 * Drives the settlement screens end to end. Each test edits the JSON the server serves under
 * "settlements" (orders, accounts, applications), then reaches the screens through the app's own
 * taps and reads back the rows the lists render. openSettlement logs in and unlocks the home tab
 * with the payment password before tapping its settlement row. Edits meant for the first load must
 * therefore come before it; edits made after it only show once the screen reloads. The list
 * helpers read views of the activity on top, and texts flattens a row into the strings of its text
 * views, in order.
 */
package com.renbetro.client.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renbetro.client.customer.activity.DebitListActivity;
import com.renbetro.client.customer.activity.PaidDetailActivity;
import com.renbetro.client.customer.activity.PaymentInfoActivity;
import com.renbetro.client.customer.activity.UnpaidDetailActivity;
import com.renbetro.client.customer.activity.WaitReceiveSingleOrderActivity;
import com.renbetro.client.customer.util.NnmbericUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settlement screens behind the home tab's settlement row, against the stand-in server. */
public class SettlementTest extends AppTestBase {

    @Test
    public void unpaidMoneyShowsEachTypeTheTotalAndTheDeposit() {
        openSettlement();
        ListView unpaid = list(R.id.lv_unpaid);
        // Child 0 is the column header, so the two types are children 1 and 2.
        assertEquals(Arrays.asList("Voucher", "21", "$1098.75", ">>"), texts(unpaid.getChildAt(1)));
        assertEquals(Arrays.asList("Discount payment", "2", "$152.80", ">>"), texts(unpaid.getChildAt(2)));
        // The total row adds the two types: 21 + 2 = 23 and 1098.75 + 152.80 = 1251.55. Its last
        // cell is empty where the types show >>.
        assertEquals(Arrays.asList("Total", "23", "$1251.55", ""), texts(unpaid.getChildAt(3)));
        assertEquals("$200", text(R.id.tv_deposit));
        assertEquals(string(R.string.settle_apply_payment), text(R.id.btn_apply_payment));
    }

    @Test
    public void nothingUnsettledHidesTheApplyButtonAndAZeroDepositItsRow() {
        // Orders with an empty apply_id are the unsettled ones. Giving each one an application id
        // before the first load leaves nothing to count.
        for (JsonElement o : settlements().getAsJsonArray("orders")) {
            if (o.getAsJsonObject().get("apply_id").getAsString().isEmpty()) {
                o.getAsJsonObject().addProperty("apply_id", "5001");
            }
        }
        settlements().getAsJsonArray("accounts").get(0).getAsJsonObject().addProperty("prepay_money", "0");
        openSettlement();
        ListView unpaid = list(R.id.lv_unpaid);
        // With a count of 0 the last cell turns from >> to --.
        assertEquals(Arrays.asList("Voucher", "0", "$0.00", "--"), texts(unpaid.getChildAt(1)));
        assertEquals(Arrays.asList("Total", "0", "$0.00", ""), texts(unpaid.getChildAt(3)));
        // Both the deposit row and the apply button are expected to have no shown view.
        assertNull(AppHost.shown(current().getWindow().getDecorView(), R.id.ll_deposit));
        assertNull(AppHost.shown(current().getWindow().getDecorView(), R.id.btn_apply_payment));
    }

    @Test
    public void unpaidDetailPagesToItsEndAndARowOpensItsOrder() {
        openSettlement();
        list(R.id.lv_unpaid).getChildAt(1).performClick();
        host.until(() -> current() instanceof UnpaidDetailActivity && list(R.id.lv_unpaid_detail).getCount() > 1);
        assertEquals(string(R.string.unpaid_voucher), text(R.id.title_tv_center));
        assertEquals("Harbour View Hotel", text(R.id.tv_buiness_name));
        assertEquals("21", text(R.id.tv_payment_num));
        assertEquals("$1098.75", text(R.id.tv_payment_money));
        ListView rows = list(R.id.lv_unpaid_detail);
        // the list's own header line, the adapter's header row, then one page of 20
        assertEquals(22, rows.getCount());
        // Child 2 is the first data row: serial 1 with the first voucher.
        assertEquals(Arrays.asList("1", "VC0001", "2026-12-01 10:30:00", "$30.00"), texts(rows.getChildAt(2)));

        // One more pull brings the 21st voucher, matching the count of 21 in the summary: 22 + 1 =
        // 23.
        pullUpScroll(R.id.ptrs_unpaid_detail);
        assertEquals(23, list(R.id.lv_unpaid_detail).getCount());
        assertEquals(Arrays.asList("21", "VC0021", "2026-12-06 10:30:00", "$30.00"),
                texts(list(R.id.lv_unpaid_detail).getChildAt(22)));
        assertPullingOff(R.id.ptrs_unpaid_detail, R.id.lv_unpaid_detail);

        // Child 3 is the second data row. Its order id and type reach the order screen as intent
        // extras.
        list(R.id.lv_unpaid_detail).getChildAt(3).performClick();
        host.settle();
        assertTrue(current() instanceof WaitReceiveSingleOrderActivity);
        assertEquals("80007", current().getIntent().getStringExtra("id"));
        assertEquals("15", current().getIntent().getStringExtra("type"));
    }

    @Test
    public void applyingConfirmsThenReloadsBothSections() {
        openSettlement();
        // Set after the first load, so the zero deposit only shows once applying reloads the
        // screen.
        settlements().getAsJsonArray("accounts").get(0).getAsJsonObject().addProperty("prepay_money", "0");
        click(R.id.btn_apply_payment);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.confirm_apply_payment), shadowOf(confirm).getMessage().toString());
        answer(confirm);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.apply_successfully), shadowOf(done).getMessage().toString());
        answer(done);

        // After applying, every order belongs to an application. The totals drop to zero, and both
        // the button and the deposit row go.
        assertEquals(Arrays.asList("Total", "0", "$0.00", ""), texts(list(R.id.lv_unpaid).getChildAt(3)));
        assertNull(AppHost.shown(current().getWindow().getDecorView(), R.id.btn_apply_payment));
        assertNull(AppHost.shown(current().getWindow().getDecorView(), R.id.ll_deposit));
        ListView history = list(R.id.lv_history_paid);
        // Still one page: the new application heads the history with the whole unpaid total,
        // 1251.55, and the applying status.
        assertEquals(22, history.getCount());
        assertEquals("$1251.55", texts(history.getChildAt(2)).get(2));
        assertEquals(string(R.string.applying), texts(history.getChildAt(2)).get(3));
    }

    @Test
    public void noHistoryShowsItsNoDataTextBelowTheApplyButton() {
        // An empty applications array makes the history list fall back to its empty view.
        settlements().add("applications", new JsonArray());
        openSettlement();
        View noData = list(R.id.lv_history_paid).getEmptyView();
        View apply = current().findViewById(R.id.btn_apply_payment);
        assertTrue(noData.isShown() && apply.isShown());
        int[] noDataAt = new int[2];
        int[] applyAt = new int[2];
        noData.getLocationOnScreen(noDataAt);
        apply.getLocationOnScreen(applyAt);
        // In screen coordinates, the empty view's top must lie at or below the button's bottom
        // edge.
        assertTrue(noDataAt[1] >= applyAt[1] + apply.getHeight());
    }

    @Test
    public void applicationListPagesToItsEndOnceAndReadsEachRowsOwnFields() {
        JsonObject first = settlements().getAsJsonArray("orders").get(0).getAsJsonObject();
        // The serial column shows page_order where an order has one: row 0 reads 7, while row 1
        // falls back to its position, 2.
        first.addProperty("page_order", "7");
        first.addProperty("red_point", 1);
        logIn();
        // The list is opened directly with an intent, skipping the payment password step that
        // openSettlement takes.
        current().startActivity(new Intent(current(), DebitListActivity.class));
        host.until(() -> current() instanceof DebitListActivity && debits() == 20);
        assertEquals("$1251.55", text(R.id.tv_for_amount));
        assertEquals("7", debit(0, R.id.tv_serial));
        assertEquals("2", debit(1, R.id.tv_serial));
        assertEquals("VC0002", debit(1, R.id.tv_coupons_number));
        assertEquals("$45.5", debit(1, R.id.tv_settlement_amount));

        // The first pull loads the last three rows (20 + 3 = 23). The second finds nothing more,
        // so the count stays.
        pullUp(R.id.ptr_debit);
        host.until(() -> debits() == 23);
        pullUp(R.id.ptr_debit);
        assertEquals(23, debits());
    }

    @Test
    public void anOpenApplicationNothingToApplyAndOtherAnswersShowTheirMessages() {
        openSettlement();
        // Index 20 is the 21st application, the one the history shows first. Status 1 keeps it
        // open, so the apply is refused with its id and time.
        JsonObject last = settlements().getAsJsonArray("applications").get(20).getAsJsonObject();
        last.addProperty("status", "1");
        assertEquals("Your application is on hold: application 5021 of 2026-10-01 10:00:00 is still being settled",
                applyAndRead());

        // Status 4 closes it. Giving every unsettled order an id then leaves nothing to apply.
        last.addProperty("status", "4");
        for (JsonElement o : settlements().getAsJsonArray("orders")) {
            if (o.getAsJsonObject().get("apply_id").getAsString().isEmpty()) {
                o.getAsJsonObject().addProperty("apply_id", "5021");
            }
        }
        assertEquals("You cannot apply yet: there is nothing to settle", applyAndRead());

        // Without the applications array, the dialog shows the app's own failed_apply text.
        settlements().remove("applications");
        assertEquals(string(R.string.failed_apply), applyAndRead());
    }

    @Test
    public void paidHistoryPagesToItsEndAndARowListsItsOrders() {
        openSettlement();
        ListView history = list(R.id.lv_history_paid);
        assertEquals(22, history.getCount());
        // The first history row is application 5021. Its 609.90 is the sum of its three orders
        // below: 210.00 + 99.90 + 300.00.
        assertEquals(Arrays.asList("1", "2026-10-01 10:00:00", "$609.90", string(R.string.paid)),
                texts(history.getChildAt(2)));

        pullUpScroll(R.id.ptrs_paid_info);
        assertEquals(23, list(R.id.lv_history_paid).getCount());
        assertEquals(Arrays.asList("21", "2026-05-01 10:00:00", "$50.00", string(R.string.paid)),
                texts(list(R.id.lv_history_paid).getChildAt(22)));
        assertPullingOff(R.id.ptrs_paid_info, R.id.lv_history_paid);

        list(R.id.lv_history_paid).getChildAt(2).performClick();
        host.until(() -> current() instanceof PaidDetailActivity && list(R.id.lv_paid_detail).getCount() > 2);
        assertEquals("5021", current().getIntent().getStringExtra("apply_id"));
        ListView rows = list(R.id.lv_paid_detail);
        // Two header lines plus three orders. The rows come in time order, so order 80004 sits
        // before 80003.
        assertEquals(5, rows.getCount());
        assertEquals(Arrays.asList("1", "80001", "2026-09-02 15:00:00", "$210.00"), texts(rows.getChildAt(2)));
        assertEquals(Arrays.asList("2", "80004", "2026-09-20 18:00:00", "$99.90"), texts(rows.getChildAt(3)));
        assertEquals(Arrays.asList("3", "80003", "2026-09-21 20:00:00", "$300.00"), texts(rows.getChildAt(4)));
        assertPullingOff(R.id.ptrs_paid_detail, R.id.lv_paid_detail);
    }

    @Test
    public void aColumnHeaderInARecycledRowOpensNothing() {
        openSettlement();
        // Checked in each of the three lists in turn. The title's left button goes back from the
        // paid detail before the unpaid detail is opened.
        assertHeaderOpensNothing(R.id.lv_history_paid);
        list(R.id.lv_history_paid).getChildAt(2).performClick();
        host.until(() -> current() instanceof PaidDetailActivity && list(R.id.lv_paid_detail).getCount() > 2);
        assertHeaderOpensNothing(R.id.lv_paid_detail);
        click(R.id.rl_title_left);
        list(R.id.lv_unpaid).getChildAt(1).performClick();
        host.until(() -> current() instanceof UnpaidDetailActivity && list(R.id.lv_unpaid_detail).getCount() > 2);
        assertHeaderOpensNothing(R.id.lv_unpaid_detail);
    }

    @Test
    public void keepTwoDecimalPadsAndRoundsToTwoPlaces() {
        // Pads to two places and rounds a third place of 5 up (0.125 becomes 0.13). An empty
        // string comes back empty and null comes back null.
        assertEquals("3.10", NnmbericUtil.keepTwoDecimal("3.1"));
        assertEquals("200.00", NnmbericUtil.keepTwoDecimal("200"));
        assertEquals("0.13", NnmbericUtil.keepTwoDecimal("0.125"));
        assertEquals("", NnmbericUtil.keepTwoDecimal(""));
        assertNull(NnmbericUtil.keepTwoDecimal(null));
    }

    /** Logs in, checks the payment password on the home tab and opens the settlement row. */
    private void openSettlement() {
        logIn();
        checkPayPassword("888888");
        // The settlement row only shows once the password check passes.
        host.until(() -> AppHost.shown(current().getWindow().getDecorView(), R.id.ll_debit_list) != null);
        click(R.id.ll_debit_list);
        // The unpaid list must have more than its header and one row, and the history at least one
        // child, before tests read them.
        host.until(() -> current() instanceof PaymentInfoActivity
                && list(R.id.lv_unpaid).getCount() > 2 && list(R.id.lv_history_paid).getCount() > 0);
    }

    /** Applies and confirms; returns the message of the answer's dialog and closes it. */
    private String applyAndRead() {
        click(R.id.btn_apply_payment);
        // The first dialog is the confirmation. Answering it sends the apply, and the newest
        // dialog after that holds the server's answer.
        answer(ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(result).getMessage().toString();
        answer(result);
        return message;
    }

    /** On the last page pulling is off: another pull loads nothing. */
    private void assertPullingOff(int ptrId, int listId) {
        PullToRefreshScrollView ptr = (PullToRefreshScrollView) current().findViewById(ptrId);
        assertEquals(PullToRefreshBase.Mode.DISABLED, ptr.getMode());
        int count = list(listId).getCount();
        // A pull on a disabled view must neither add rows nor leave the view refreshing.
        pullUpScroll(ptrId);
        assertEquals(count, list(listId).getCount());
        assertFalse(ptr.isRefreshing());
    }

    /** The adapter's column header, built on a recycled data row as the list does, is tapped. */
    private void assertHeaderOpensNothing(int listId) {
        ListView lv = list(listId);
        int header = lv.getHeaderViewsCount();
        Activity shown = current();
        // getView(header + 1) builds a data row, which is then passed as the convertView for the
        // header position, as a ListView recycles rows. The result is clicked, and the activity on
        // top must stay the same.
        lv.getAdapter().getView(header, lv.getAdapter().getView(header + 1, null, lv), lv).performClick();
        host.settle();
        assertSame(shown, current());
    }

    /** The application list's rows, without the list's loading header and footer. */
    private int debits() {
        ListView lv = ((PullToRefreshListView) current().findViewById(R.id.ptr_debit)).getRefreshableView();
        // With h loading headers and f footers around 20 rows, the adapter counts 20 + h + f, and
        // this returns 20.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private String debit(int index, int id) {
        ListView lv = ((PullToRefreshListView) current().findViewById(R.id.ptr_debit)).getRefreshableView();
        // Builds the row afresh from the adapter, so rows scrolled off screen can be read too. The
        // index counts from the first data row.
        View row = lv.getAdapter().getView(index + lv.getHeaderViewsCount(), null, lv);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private JsonObject settlements() {
        return server.data().getAsJsonObject("settlements");
    }

    private ListView list(int id) {
        return (ListView) current().findViewById(id);
    }

    /**
     * Walks depth-first in child order. Buttons are TextViews too, so their labels count; views
     * that are neither add nothing, and null gives an empty list.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
