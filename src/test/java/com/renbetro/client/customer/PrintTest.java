/*
 * Drives the app's screens under Robolectric to print receipts on a faked Bluetooth printer, then
 * checks the bytes the app wrote along with the changes in the fake server's data. A @Before step
 * pairs one device under a fixed address and prepares the socket it will hand out. socket() starts
 * a daemon thread that copies everything the app writes into the shared buffer received, and
 * receipt() decodes that buffer as GBK under the same lock. Printing is asynchronous, so each test
 * waits on host.until before checking substrings. When one test prints several receipts, the
 * buffer's size before each print marks where the new receipt starts.
 */
package com.renbetro.client.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renbetro.client.customer.Print.BluetoothManager;
import com.renbetro.client.customer.Print.DeviceListActivity;
import com.renbetro.client.customer.Print.PrintSettingActivity;
import com.renbetro.client.customer.activity.ConsumeSearchActivity;
import com.renbetro.client.customer.activity.ConsumeStatisticsActivity;
import com.renbetro.client.customer.application.RenbetroApplication;
import com.renbetro.client.customer.bean.PrinterContent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Receipts on a Bluetooth printer paired in the host: from the records, the print prompt, search and the unprinted list; the print settings. */
public class PrintTest extends AppTestBase {

    /**
     * The fixed printer address; tests expect it back in the "bluetooth" preferences under "mac"
     * and in the settings label.
     */
    private static final String MAC = "00:11:22:33:44:55";
    /**
     * Shared by every reader thread and the test thread, and only touched inside
     * synchronized(received); it is never cleared, so it holds every receipt printed during one
     * test.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private BluetoothDevice printer;

    @Before
    public void pairPrinter() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter enabled, the app sees Bluetooth as on and lists bonded devices.
        shadowOf(adapter).setEnabled(true);
        printer = adapter.getRemoteDevice(MAC);
        shadowOf(printer).setName("Receipt Printer");
        // The printer is the only bonded device, so row 0 of either paired-device list is always
        // this printer.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(printer)));
        // Prepares the socket before any connection is made; the returned socket is not kept
        // because its reader thread already feeds received.
        socket();
    }

    @Test
    public void printingARecordWithNoPrinterConnectedPicksThePairedOneAndMarksTheRecord() {
        Activity devices = openDeviceList();
        ListView paired = (ListView) devices.findViewById(R.id.paired_devices);
        // With no printer connected yet, tapping row 0 picks the paired printer and sets the
        // device list's result.
        paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
        returnToPreview(devices);
        // Waits both for the receipt header and for the preview to close back to the records
        // screen.
        host.until(() -> receipt().contains("\nACMESHOP\n\n") && current() instanceof ConsumeStatisticsActivity);

        assertTrue(receipt(), receipt().contains("No.0001"));
        assertTrue(receipt().contains("Harbour View Hotel Voucher"));
        // The spacing is part of the receipt layout, so these lines must match exactly.
        assertTrue(receipt().contains("Adult ticket       1\nChild ticket       0\n"));
        assertTrue(receipt().contains("{B11119001"));
        // Choosing the device stores its address, which later prints reuse without opening the
        // device list.
        assertEquals(MAC, prefs("bluetooth").getString("mac", ""));
        // The server's print_times for the record goes from 0 to 1 after this single print.
        assertEquals(1, record("11119001").get("print_times").getAsInt());

        click(R.id.rl_yesterday);
        // After the print, yesterday's list marks the printed record with its red point, and the
        // unprinted 11119002 keeps it hidden.
        host.until(() -> redPoint("11119001") == View.VISIBLE);
        assertEquals(View.GONE, redPoint("11119002"));
    }

    @Test
    public void theOrderFromThePrintPromptIsPrintedWithItsBarcode() {
        // Settings is finished so that the main screen is current again, with the printer still
        // connected.
        connectInSettings().finish();
        click(R.id.tv_tab_home);
        type(R.id.et_voucher_code_fragment_home, "11110001");
        type(R.id.et_voucher_pwd_fragment_home, "1234");
        click(R.id.btn_consume_fragment_home);
        // Consuming the voucher through btn_use brings up the print prompt.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_use).performClick();
        host.until(() -> string(R.string.print_prompt_turn).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // In this prompt the negative button is the one that prints.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.until(() -> receipt().contains("\nACMESHOP\n\n"));
        // The receipt number comes from the record's page_order field on the server.
        assertTrue(receipt(), receipt().contains("No." + record("11110001").get("page_order").getAsString()));
        assertTrue(receipt().contains("Room Number         1\n"));
        assertTrue(receipt().contains("Check In        Check Out\n2027-01-10      2027-01-11\n"));
        assertTrue(receipt().contains("{B11110001"));
    }

    @Test
    public void eachOrderTypeGetsItsOwnReceipt() {
        connectInSettings().finish();
        click(R.id.tv_tab_home);
        openRecordsFromHome();
        pickRange(LocalDate.now().minusDays(5), LocalDate.now().minusDays(1));
        // Each row holds a serial number and two lines unique to its order type: rooms and stay
        // dates, voucher and password, amount and discount, or tickets.
        String[][] cases = {
                {"11119003", "Room Number         1\n", "Check In        Check Out\n2027-01-10      2027-01-11\n"},
                {"11119015", "Voucher No.       Password\n11119015      3456\n", "Number             1\n"},
                {"11119002", "Total Amount       THB 500.00\n", "Preferential       20% off\n"},
                {"11119005", "Adult ticket       2\nChild ticket       1\n", "Voucher No.     Password\n11119005     5678\n"}};
        for (String[] c : cases) {
            // Byte count before this print; substring(from) below then looks only at the receipt
            // this iteration adds.
            int from = received.size();
            printRow(c[0]);
            host.until(() -> receipt().substring(from).contains("\nACMESHOP\n\n"));
            String receipt = receipt().substring(from);
            assertTrue(receipt, receipt.contains(c[1]) && receipt.contains(c[2]) && receipt.contains("{B" + c[0]));
        }
    }

    @Test
    public void searchFindsTheRecordAndPrintsIt() {
        connectInSettings().finish();
        click(R.id.tv_tab_home);
        openRecordsFromHome();
        click(R.id.ll_search);
        assertTrue(current() instanceof ConsumeSearchActivity);
        // A serial number that has no consumption must produce the not-found toast and no result.
        type(R.id.et_voucher_id, "00000000");
        click(R.id.btn_search_voucher);
        host.until(() -> "No consumption of this voucher".equals(toast()));

        type(R.id.et_voucher_id, "11119004");
        click(R.id.btn_search_voucher);
        host.until(() -> current().findViewById(R.id.ll_result).getVisibility() == View.VISIBLE);
        assertEquals("1", text(R.id.tv_coupon_num));
        // One coupon worth ฿900.00 is expected for 11119004.
        assertEquals("\u0e3f900.00", text(R.id.tv_money));
        ListView list = (ListView) current().findViewById(R.id.lv_voucher);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        host.until(() -> receipt().contains("\nACMESHOP\n\n"));
        assertTrue(receipt(), receipt().contains("11119004     2345\n") && receipt().contains("{B11119004"));
        // This print is counted as well: the server's print_times for 11119004 reads 2 afterwards.
        assertEquals(2, record("11119004").get("print_times").getAsInt());
    }

    @Test
    public void printAllPrintsTheDaysUnprintedReceiptsAndMarksThem() {
        connectInSettings().finish();
        click(R.id.tv_tab_home);
        openRecordsFromHome();
        click(R.id.btn_screen_unprint);
        // The default date has no unprinted records, so only the toast appears.
        host.until(() -> string(R.string.non_unprint).equals(toast()));

        pickPrintDate(LocalDate.now().minusDays(1));
        // Yesterday holds exactly one unprinted record, 11119001.
        host.until(() -> unprinted() == 1);

        // ll_rightClick prints every listed record, then updates print_times on the server.
        click(R.id.ll_rightClick);
        host.until(() -> receipt().contains("\nACMESHOP\n\n"));
        assertTrue(receipt(), receipt().contains("{B11119001"));
        host.until(() -> record("11119001").get("print_times").getAsInt() == 1);
    }

    @Test
    public void printAllMarksOnlyWhatItPrintedAndADateWithNoneEmptiesTheList() {
        // A copy of 11119001 under a new serial number and without its "tiaoma" field, added to
        // the server before the app loads anything.
        JsonObject noBarcode = record("11119001").deepCopy();
        noBarcode.addProperty("serialno", "11119101");
        noBarcode.remove("tiaoma");
        server.data().getAsJsonArray("consumptions").add(noBarcode);
        connectInSettings().finish();
        click(R.id.tv_tab_home);
        openRecordsFromHome();
        click(R.id.btn_screen_unprint);
        pickPrintDate(LocalDate.now().minusDays(1));
        host.until(() -> unprinted() == 2);

        click(R.id.ll_rightClick);
        host.until(() -> record("11119001").get("print_times").getAsInt() == 1);
        // The copy is listed as unprinted but is not marked as printed, so its print_times stays
        // 0.
        assertEquals(0, record("11119101").get("print_times").getAsInt());

        pickPrintDate(LocalDate.now().minusDays(100));
        // A date a hundred days back has no records, and picking it must empty the list left over
        // from yesterday.
        host.until(() -> unprinted() == 0);
    }

    @Test
    public void leavingTheDeviceListClosesThePreview() {
        Activity devices = openDeviceList();
        // Backing out leaves the device list with no chosen device, and the preview must then
        // close itself.
        devices.onBackPressed();
        returnToPreview(devices);
        host.until(() -> current() instanceof ConsumeStatisticsActivity);
    }

    @Test
    public void withoutBluetoothThePreviewCloses() {
        openRecords();
        click(R.id.rl_yesterday);
        // This is switched off only after the records screen has loaded, so login and loading
        // still see Bluetooth.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        printRow("11119001");
        // The preview is started but closes at once, so the records screen stays current.
        assertTrue(host.started.contains("PrintPreviewActivity"));
        assertTrue(current() instanceof ConsumeStatisticsActivity);
    }

    @Test
    public void switchingPrintingOffTurnsThePromptIntoThePlainSuccessDialog() {
        Activity settings = connectInSettings();
        // usb_print toggles printing; this first click turns it off.
        settings.findViewById(R.id.usb_print).performClick();
        assertFalse(prefs("bluetooth").getBoolean("isOpen", true));
        assertEquals(View.GONE, settings.findViewById(R.id.ll_show_content).getVisibility());
        settings.finish();
        click(R.id.tv_tab_home);
        type(R.id.et_voucher_code_fragment_home, "11110001");
        type(R.id.et_voucher_pwd_fragment_home, "1234");
        click(R.id.btn_consume_fragment_home);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_use).performClick();
        // With printing off, consuming shows consume_succeed instead of the print prompt.
        host.until(() -> string(R.string.consume_succeed).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void theChosenPrinterShowsAndItsMacIsUsedAgain() throws IOException {
        Activity settings = connectInSettings();
        assertEquals(string(R.string.now_conn_print), ((TextView) settings.findViewById(R.id.tv_now_conn_print)).getText().toString());
        assertEquals("Receipt Printer\n" + MAC, ((TextView) settings.findViewById(R.id.tv_print_name)).getText().toString());
        // Two clicks turn printing off and on again, and the manager's state is then STATE_NONE,
        // so the printer must be reached again later.
        settings.findViewById(R.id.usb_print).performClick();
        settings.findViewById(R.id.usb_print).performClick();
        assertEquals(BluetoothManager.STATE_NONE, RenbetroApplication.getInstance().mManager.getState());
        settings.finish();

        // Discards the printer's current socket so that socket() below sets up a fresh one for the
        // next connection.
        ShadowBluetoothDevice.reset();
        socket();
        click(R.id.tv_tab_home);
        openRecordsFromHome();
        click(R.id.rl_yesterday);
        printRow("11119001");
        host.until(() -> receipt().contains("{B11119001"));
        // The saved address is used for the connection, so the device list never opens.
        assertFalse(host.started.contains("DeviceListActivity"));
    }

    @Test
    public void aLostLinkAndAFailedConnectionShowTheirDialogs() throws IOException {
        Activity settings = connectInSettings();
        // Returns the socket the app is connected on; closing its input feeder ends the app's
        // read, which the app treats as a lost link.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        shadowOf(socket).getInputStreamFeeder().close();
        host.until(() -> message(R.string.device_connection_was_lost));
        // The settings label also changes to say that no printer is connected.
        assertEquals(string(R.string.non_conn_print_now), ((TextView) settings.findViewById(R.id.tv_now_conn_print)).getText().toString());

        ShadowBluetoothDevice.reset();
        // The fresh socket is closed before the app connects, so the connect attempt fails.
        socket().close();
        ListView paired = (ListView) settings.findViewById(R.id.paired_devices_setting);
        paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
        host.until(() -> message(R.string.unable_to_connect_device));
    }

    @Test
    public void theManagerReportsConnectingConnectedLostFailedAndStopped() throws IOException {
        List<String> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Records each message as what/arg1, in the order the manager posts them.
                got.add(msg.what + "/" + msg.arg1);
            }
        };
        BluetoothManager manager = new BluetoothManager(RuntimeEnvironment.getApplication(), handler);
        manager.connect(printer);
        // Two messages, one for connecting and one for connected, have arrived by the time the
        // state is STATE_CONNECTED.
        host.until(() -> got.size() == 2);
        assertEquals(BluetoothManager.STATE_CONNECTED, manager.getState());
        // Ending the connected socket's input produces the third, link-lost message.
        shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder().close();
        host.until(() -> got.size() == 3);

        ShadowBluetoothDevice.reset();
        // A closed fresh socket makes this second connect fail, which adds two more messages.
        socket().close();
        manager.connect(printer);
        host.until(() -> got.size() == 5);
        manager.stop();
        // stop() posts its message to the main looper; settling delivers it before the list is
        // compared.
        host.settle();
        // Six what/arg1 pairs in call order, matching the stages the test name lists, with
        // connecting appearing twice.
        assertEquals(Arrays.asList("1/2", "1/3", "5/0", "1/2", "6/0", "1/0"), got);
    }

    @Test
    public void printerContentMapsRedPointAndPrintTimes() {
        // Checks that Gson fills both fields from the JSON keys red_point and print_times.
        PrinterContent content = new Gson().fromJson("{\"red_point\":1,\"print_times\":2}", PrinterContent.class);
        assertEquals(1, content.getRed_point());
        assertEquals(2, content.getPrint_times());
    }

    /** The socket the printer hands out next; what the app writes to it is collected. */
    private BluetoothSocket socket() throws IOException {
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Yields the bytes the app writes to the socket's output.
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // Reading blocks, so the copying runs on its own thread; as a daemon it does not keep the
        // JVM alive after the tests end.
        Thread reader = new Thread(() -> {
            byte[] buf = new byte[4096];
            try {
                // The loop ends when read returns 0 or -1, which happens once the stream is
                // finished.
                for (int n; (n = sink.read(buf)) > 0; ) {
                    // The lock is the one receipt() takes, so a reader never sees a half-written
                    // chunk.
                    synchronized (received) {
                        received.write(buf, 0, n);
                    }
                }
            } catch (IOException e) {
                // the link is gone
            }
        });
        reader.setDaemon(true);
        reader.start();
        return socket;
    }

    /** Picks the day in the unprinted list's date dialog and confirms it. */
    private void pickPrintDate(LocalDate day) {
        click(R.id.btn_select_date_print);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // DatePicker counts months from 0 while LocalDate counts from 1: January is 1 in LocalDate
        // and is passed as 0.
        first(picker.getWindow().getDecorView(), DatePicker.class).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        answer(picker);
    }

    /** Rows of the unprinted list. */
    private int unprinted() {
        return ((ListView) current().findViewById(R.id.lv_non_print)).getAdapter().getCount();
    }

    private String receipt() {
        synchronized (received) {
            // Receipt bytes are decoded as GBK, so checks compare plain text rather than raw
            // bytes.
            return new String(received.toByteArray(), Charset.forName("GBK"));
        }
    }

    private boolean message(int id) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // False while no dialog exists; isShowing keeps a dismissed dialog with the same text from
        // counting.
        return d != null && d.isShowing() && string(id).equals(String.valueOf(shadowOf(d).getMessage()));
    }

    /** Logs in and connects the paired printer from Mine's print settings; returns that screen. */
    private Activity connectInSettings() {
        logIn();
        click(R.id.tv_tab_mine);
        click(R.id.ll_print_setting);
        Activity settings = current();
        assertTrue(settings instanceof PrintSettingActivity);
        ListView paired = (ListView) settings.findViewById(R.id.paired_devices_setting);
        paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
        // The name label starts with the device name only after the connection succeeds, so this
        // wait also confirms the link.
        host.until(() -> ((TextView) settings.findViewById(R.id.tv_print_name)).getText().toString().startsWith("Receipt Printer"));
        return settings;
    }

    private void openRecords() {
        logIn();
        openRecordsFromHome();
    }

    private void openRecordsFromHome() {
        click(R.id.ll_consume_stat);
        host.until(() -> current() instanceof ConsumeStatisticsActivity);
    }

    private ListView recordList() {
        return ((PullToRefreshListView) current().findViewById(R.id.ptf_consume_list)).getRefreshableView();
    }

    /** Taps the record's row on the records screen and says OK to printing it. */
    private void printRow(String serialno) {
        // The list loads asynchronously, so the row is looked up only after it appears.
        host.until(() -> row(serialno) >= 0);
        ListView list = recordList();
        int i = row(serialno);
        // Passes the row index as both the position and the id of the click.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // A tap on a row gives the plain print_prompt, unlike the print_prompt_turn that follows
        // consuming.
        assertEquals(string(R.string.print_prompt), shadowOf(prompt).getMessage().toString());
        answer(prompt);
    }

    private int row(String serialno) {
        ListView list = recordList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only JSONObject items carry a serialno, so other items, such as header rows, are
            // skipped.
            if (item instanceof JSONObject && ((JSONObject) item).optString("serialno").equals(serialno)) {
                return i;
            }
        }
        // -1 tells printRow to keep waiting and tells redPoint that the record is not listed.
        return -1;
    }

    private int redPoint(String serialno) {
        int i = row(serialno);
        // Builds a fresh row view to read iv_is_last; -1 for a missing row can't be confused with
        // VISIBLE or GONE.
        return i < 0 ? -1 : recordList().getAdapter().getView(i, null, recordList()).findViewById(R.id.iv_is_last).getVisibility();
    }

    private JsonObject record(String serialno) {
        // Reads the server's live data, so print_times reflects the updates the app has made.
        for (JsonElement c : server.data().getAsJsonArray("consumptions")) {
            // Entries without serialno are skipped; the method returns null when no entry matches.
            if (c.getAsJsonObject().has("serialno") && c.getAsJsonObject().get("serialno").getAsString().equals(serialno)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** Prints yesterday's record 11119001 with no printer connected; returns the device list the preview opens. */
    private Activity openDeviceList() {
        openRecords();
        click(R.id.rl_yesterday);
        printRow("11119001");
        // With no printer connected, the preview opens the device list.
        host.until(() -> current() instanceof DeviceListActivity);
        return current();
    }

    /** Hands the device list's result to the preview that opened it, as Android does when it closes. */
    private void returnToPreview(Activity devices) {
        // The preview is reached through the application's printActivity field because the shadow
        // does not deliver the result by itself.
        shadowOf(RenbetroApplication.getInstance().printActivity)
                .receiveResult(devices.getIntent(), shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
    }
}
