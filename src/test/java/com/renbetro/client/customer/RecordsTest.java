/*
 * Checks the consumption records screen by comparing what its list and totals show with the same
 * filter applied directly to the fake server's "consumptions" array. records() keeps the entries
 * of uid 1001 whose day falls inside an inclusive range and, optionally, one product_id, sorted
 * newest first. expected() turns them into serial numbers, and assertShows compares the first ten
 * of these with shown(), which reads tv_coupons_number from each row. The tests expect ten rows
 * per page; later pages are loaded by calling the list's pull-up listener through reflection.
 * Records added to the server data before the screen opens make today's range non-empty.
 */
package com.renbetro.client.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renbetro.client.customer.activity.ConsumeStatisticsActivity;
import com.renbetro.client.customer.activity.PaymentInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The consumption records screen: its date ranges, product filter, paging and its own verify and consume. */
public class RecordsTest extends AppTestBase {

    /**
     * Taken once per class load and used for every range and label the tests build.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Test
    public void eachRangeListsItsRecordsWithItsTotals() {
        // A record stamped now, so that the default range of today lists something.
        addRecordNow("11119101");
        openRecords();
        assertShows(TODAY, TODAY);

        click(R.id.rl_yesterday);
        assertShows(TODAY.minusDays(1), TODAY.minusDays(1));
        assertEquals(TODAY.minusDays(1).toString(), text(R.id.tv_filter_date));
        click(R.id.rl_week);
        // with(MONDAY) gives the Monday of the current week, which is today itself when today is
        // Monday.
        assertShows(TODAY.with(DayOfWeek.MONDAY), TODAY);
        // A range is shown as its start, three spaces, a dash, three spaces and its end.
        assertEquals(TODAY.with(DayOfWeek.MONDAY) + "   -   " + TODAY, text(R.id.tv_filter_date));
        click(R.id.rl_month);
        assertShows(TODAY.withDayOfMonth(1), TODAY);
        assertEquals(TODAY.withDayOfMonth(1) + "   -   " + TODAY, text(R.id.tv_filter_date));

        pickRange(TODAY.minusDays(20), TODAY.minusDays(3));
        assertShows(TODAY.minusDays(20), TODAY.minusDays(3));
        pickRange(TODAY.minusDays(100), TODAY.minusDays(90));
        // A range 90 to 100 days back holds nothing, so the list is empty and the totals read 0
        // and ฿0.00.
        assertEquals(0, shown().size());
        assertEquals("0", text(R.id.tv_coupon_num));
        assertEquals("\u0e3f0.00", text(R.id.tv_money));
    }

    @Test
    public void pullingUpAddsTheNextPage() throws Exception {
        addRecordNow("11119101");
        openRecords();
        pickRange(TODAY.minusDays(60), TODAY);
        List<String> all = expected(TODAY.minusDays(60), TODAY, "");
        // More than ten records guarantees a second page for the pull to load.
        assertTrue(all.size() > 10);
        host.until(() -> shown().equals(all.subList(0, 10)));

        PullToRefreshListView ptr = pullUpRecords();
        host.until(() -> shown().equals(all));
        // Once every record is in, the test expects pull-up to be turned off, which leaves only
        // PULL_FROM_START.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
    }

    @Test
    public void afterAResetRecordsAndPaidHistoryPageAgain() throws Exception {
        openRecords();
        pickRange(TODAY.minusDays(60), TODAY);
        List<String> all = expected(TODAY.minusDays(60), TODAY, "");
        host.until(() -> shown().size() == 10);
        PullToRefreshListView ptr = pullUpRecords();
        host.until(() -> shown().equals(all));
        Spinner spinner = (Spinner) current().findViewById(R.id.spinner_product);
        spinner.setSelection(1);
        host.settle();
        // Switching away from the full list and back makes the screen reload from its first page,
        // so paging restarts at ten rows and both pull directions are enabled again.
        spinner.setSelection(0);
        host.until(() -> shown().size() == 10);
        assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());

        click(R.id.rl_title_left_consume);
        checkPayPassword("888888");
        click(R.id.ll_debit_list);
        // The first history load gives 22 rows, header rows included.
        host.until(() -> current() instanceof PaymentInfoActivity && historyRows() == 22);
        pullUpScroll(R.id.ptrs_paid_info);
        assertEquals(23, historyRows());
        // Applying for payment needs two dialogs answered, after which the history reloads to its
        // first page of 22 rows.
        click(R.id.btn_apply_payment);
        answer(ShadowAlertDialog.getLatestAlertDialog());
        answer(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(22, historyRows());
        pullUpScroll(R.id.ptrs_paid_info);
        // The same pull now adds two rows instead of one: the page after the payment holds
        // different history.
        assertEquals(24, historyRows());
    }

    @Test
    public void theProductSpinnerFiltersTheList() {
        openRecords();
        pickRange(TODAY.minusDays(60), TODAY);
        Spinner spinner = (Spinner) current().findViewById(R.id.spinner_product);
        // Products load asynchronously, so the spinner is read only after its adapter is set.
        host.until(() -> spinner.getAdapter() != null);
        int buffet = 0;
        // Finds the index of the product by its label, since its position depends on the loaded
        // product list.
        while (!"Harbour Buffet".equals(spinner.getAdapter().getItem(buffet))) {
            buffet++;
        }
        spinner.setSelection(buffet);
        host.settle();
        // "104" is the product_id the tests expect behind the "Harbour Buffet" label.
        List<String> buffets = expected(TODAY.minusDays(60), TODAY, "104");
        host.until(() -> shown().equals(buffets));
        assertEquals(String.valueOf(buffets.size()), text(R.id.tv_coupon_num));

        spinner.setSelection(0);
        // Returning to index 0 removes the filter and shows the first page of ten again.
        host.until(() -> shown().size() == 10);
    }

    @Test
    public void scanningOnTheRecordsScreenConsumesAndListsTheVoucherToday() {
        Activity records = openRecords();
        click(R.id.ll_scan);
        Activity capture = current();
        // The capture screen's first content child holds an EditText at index 0 and its submit
        // button at index 1.
        ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("11110002_2345");
        form.getChildAt(1).performClick();
        // Delivers the capture result to the records screen by hand, as the shadow does not do it
        // when the capture screen finishes.
        shadowOf(records).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_info) != null);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) info.findViewById(R.id.tv_info)).getText().toString().startsWith("Product:Harbour Cruise\n"));

        info.findViewById(R.id.btn_use).performClick();
        // Waits for a different dialog to replace the info dialog once consuming finishes.
        host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != info);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.print_prompt_turn), shadowOf(prompt).getMessage().toString());
        // the button labelled Cancel only refreshes the list
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refresh shows today's records, which now include the voucher just consumed.
        host.until(() -> shown().contains("11110002"));
        assertEquals(TODAY.toString(), text(R.id.tv_filter_date));
    }

    private Activity openRecords() {
        logIn();
        click(R.id.ll_consume_stat);
        host.until(() -> current() instanceof ConsumeStatisticsActivity);
        return current();
    }

    /** Calls the records list's pull-up listener, which a drag can't reach in this screen size. */
    @SuppressWarnings("unchecked")
    private PullToRefreshListView pullUpRecords() throws Exception {
        PullToRefreshListView ptr = (PullToRefreshListView) current().findViewById(R.id.ptf_consume_list);
        // Reads the library's private listener field, because no public getter returns it.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr)).onPullUpToRefresh(ptr);
        return ptr;
    }

    /** Rows of the settlement screen's paid history, its header line and column header included. */
    private int historyRows() {
        // ListView.getCount includes header rows, unlike shown(), which unwraps the adapter.
        return ((ListView) current().findViewById(R.id.lv_history_paid)).getCount();
    }

    /** Adds a record of today for the seeded merchant, copied from a seeded one. */
    private void addRecordNow(String serialno) {
        // Copying the first seeded entry keeps its uid and product_id, so the filter in records()
        // picks the new entry up.
        JsonObject c = server.data().getAsJsonArray("consumptions").get(0).getAsJsonObject().deepCopy();
        c.addProperty("serialno", serialno);
        // Uses the same format records() reads, in which the first ten characters are the day.
        c.addProperty("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        server.data().getAsJsonArray("consumptions").add(c);
    }

    /** The serial numbers the list shows, top down. */
    private List<String> shown() {
        ListView list = ((PullToRefreshListView) current().findViewById(R.id.ptf_consume_list)).getRefreshableView();
        // Unwraps the header adapter so that header rows are not taken for records.
        ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        List<String> serials = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            serials.add(((TextView) row.findViewById(R.id.tv_coupons_number)).getText().toString());
        }
        return serials;
    }

    /** The list shows the first page of the merchant's records in the range, newest first, and their totals. */
    private void assertShows(LocalDate from, LocalDate to) {
        List<String> all = expected(from, to, "");
        // The first page holds at most ten rows: three records give all three, and twenty-five
        // give the newest ten.
        host.until(() -> shown().equals(all.subList(0, Math.min(10, all.size()))));
        // Starting at scale 2 makes an empty range print as ฿0.00; adding "500.00" and "400.00"
        // gives 900.00.
        BigDecimal sum = new BigDecimal("0.00");
        for (JsonObject c : records(from, to, "")) {
            sum = sum.add(new BigDecimal(c.get("const_clearing_money").getAsString()));
        }
        // The count covers the whole range, not just the page that is shown.
        assertEquals(String.valueOf(all.size()), text(R.id.tv_coupon_num));
        assertEquals("\u0e3f" + sum, text(R.id.tv_money));
    }

    private List<String> expected(LocalDate from, LocalDate to, String product) {
        List<String> serials = new ArrayList<>();
        for (JsonObject c : records(from, to, product)) {
            serials.add(c.get("serialno").getAsString());
        }
        return serials;
    }

    private List<JsonObject> records(LocalDate from, LocalDate to, String product) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.data().getAsJsonArray("consumptions")) {
            JsonObject c = e.getAsJsonObject();
            LocalDate day = LocalDate.parse(c.get("time").getAsString().substring(0, 10));
            // Both ends of the range are inclusive, and an empty product matches every product_id.
            if (c.get("uid").getAsString().equals("1001") && !day.isBefore(from) && !day.isAfter(to)
                    && (product.isEmpty() || product.equals(c.get("product_id").getAsString()))) {
                found.add(c);
            }
        }
        // The times are zero-padded and begin with the year, so comparing them as strings puts the
        // newest first.
        found.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
        return found;
    }
}
