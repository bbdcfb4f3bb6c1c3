/*
 * Exercises the home tab's voucher flow against server data read and changed through
 * server.data(). verify types a code and password and returns the newest alert dialog. consume
 * goes on to use the voucher and waits for the server's record to change. scan feeds a code
 * through the capture screen back into the main activity. voucher and consumption look records up
 * by serial number, so tests check both what the dialogs show and what the server stored.
 */
package com.renbetro.client.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renbetro.client.customer.activity.ConsumeStatisticsActivity;
import com.renbetro.client.customer.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: verifying and consuming vouchers, scanning, today's count and the payment password. */
public class VoucherTest extends AppTestBase {

    @Test
    public void eachTypeShowsItsLinesAndCancelClearsTheFields() {
        logIn();
        // Each case is a code, a password and the info text expected before the use line.
        String[][] cases = {
                {"11110001", "1234", "Product:Sea View Room\nPackage:Double room, one night\nRooms:1\nBooked for:2027-01-10\n"},
                {"11110002", "2345", "Product:Harbour Cruise\nPackage:Sunset cruise\nRooms:2\nBooked for:2027-02-01\n"},
                {"11110003", "3456", "Product:Island Ferry Pass\nPackage:Return trip\nQuantity:3\nValid until:2027-03-31\n"},
                {"11110004", "4567", "Order No.:8004\nProduct:Harbour Buffet\nDiscount:20% off\nAmount:\u0e3f400.00\n"},
                {"11110005", "5678", "Product:Spa Day\nPackage:Family spa\nAdults:2  Children:1\nBooked for:2027-04-15\n"}};
        for (String[] c : cases) {
            AlertDialog dialog = verify(c[0], c[1]);
            String info = ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString();
            // The info ends with the use time. Dropping its last 9 characters, a space plus
            // HH:mm:ss, leaves the date, which today() supplies.
            assertEquals(c[2] + "Used on:" + today(), info.substring(0, info.length() - 9));
            // Only the third type shows the count picker.
            assertEquals(c[0].equals("11110003"), dialog.findViewById(R.id.ll_select_num).getVisibility() == View.VISIBLE);
            // Cancel must dismiss the dialog and empty both fields on the home tab.
            dialog.findViewById(R.id.btn_cancel).performClick();
            assertFalse(dialog.isShowing());
            assertEquals("", text(R.id.et_voucher_code_fragment_home));
            assertEquals("", text(R.id.et_voucher_pwd_fragment_home));
        }
    }

    @Test
    public void emptyFieldsAndRefusedCodesSayWhy() {
        logIn();
        type(R.id.et_voucher_code_fragment_home, "11110001");
        // Only the code is typed, and the app answers with a toast.
        click(R.id.btn_consume_fragment_home);
        assertEquals(string(R.string.code_pwd_not_null), toast());

        String[][] refused = {{"11110006", "6789", "This voucher has already been used"},
                {"11110007", "7890", "This voucher has expired"}, {"11110001", "0000", "Wrong voucher code or password"}};
        for (String[] r : refused) {
            // Each refusal comes back as the message of the newest dialog.
            assertEquals(r[2], shadowOf(verify(r[0], r[1])).getMessage().toString());
        }
    }

    @Test
    public void countStaysWithinOneAndMax() {
        logIn();
        AlertDialog dialog = verify("11110003", "3456");
        EditText num = (EditText) dialog.findViewById(R.id.et_voucher_num);
        // The count starts at the voucher's maximum, 3. Right adds one and left takes one, clamped
        // to 1..3: right at 3 stays 3, four lefts go 3, 2, 1, 1, 1, and right then makes 2.
        assertEquals("3", num.getText().toString());
        dialog.findViewById(R.id.btn_right).performClick();
        assertEquals("3", num.getText().toString());
        for (int i = 0; i < 4; i++) {
            dialog.findViewById(R.id.btn_left).performClick();
        }
        assertEquals("1", num.getText().toString());
        dialog.findViewById(R.id.btn_right).performClick();
        assertEquals("2", num.getText().toString());
    }

    @Test
    public void consumingWithoutPrintingShowsSuccessThenRecordsAndRaisesTheCount() {
        logInAs("teahouse", "654321");
        // This account starts with a count of 1 for today.
        assertEquals("1", text(R.id.consume_number));
        Activity main = current();
        AlertDialog dialog = verify("22220001", "1234");
        dialog.findViewById(R.id.btn_use).performClick();
        // The result dialog is told apart from the voucher's own dialog by identity.
        host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.consume_succeed), shadowOf(success).getMessage().toString());
        assertEquals("used", voucher("22220001").get("status").getAsString());

        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.until(() -> current() instanceof ConsumeStatisticsActivity);
        // The success dialog's button opens the records screen with an empty jsonObject extra. The
        // count on the main activity then rises to 2.
        assertEquals("", current().getIntent().getStringExtra("jsonObject"));
        host.until(() -> "2".equals(((TextView) main.findViewById(R.id.consume_number)).getText().toString()));
    }

    @Test
    public void printingMarksTheType15SerialsAndHandsTheOrderToTheRecords() {
        logIn();
        AlertDialog dialog = verify("11110003", "3456");
        // One left press lowers the count from 3 to 2, so the server's max_cnt drops to 3 - 2 = 1.
        dialog.findViewById(R.id.btn_left).performClick();
        dialog.findViewById(R.id.btn_use).performClick();
        host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.print_prompt_turn), shadowOf(prompt).getMessage().toString());
        assertEquals(1, voucher("11110003").get("max_cnt").getAsInt());

        // the button labelled OK is the negative one
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.until(() -> host.started.contains("PrintPreviewActivity"));
        // Each of the two uses gets its own record, the serial plus -1 and -2, printed once. The
        // receipt lists them newest first, with the password beside each.
        assertEquals(1, consumption("11110003-1").get("print_times").getAsInt());
        assertEquals(1, consumption("11110003-2").get("print_times").getAsInt());
        assertTrue(host.started.contains("ConsumeStatisticsActivity"));
        String receipt = current().getIntent().getStringExtra("text");
        assertTrue(receipt, receipt.contains("11110003-2     3456\n11110003-1     3456\n"));
    }

    @Test
    public void consumeRepliesWithinThreeSecondsOfTheLastAreDropped() throws Exception {
        logInAs("teahouse", "654321");
        // Two copies of the voucher under new serials, so the password 1234 that consume types
        // fits all three.
        server.data().getAsJsonArray("vouchers").add(copyOf("22220001", "22220002"));
        server.data().getAsJsonArray("vouchers").add(copyOf("22220001", "22220003"));
        assertEquals(string(R.string.consume_succeed), shadowOf(consume("22220001")).getMessage().toString());
        // the latest dialog stays the voucher's own: no result dialog came after it
        assertTrue(consume("22220002").findViewById(R.id.tv_info) != null);
        // The server still consumed it; only the reply's dialog was dropped.
        assertEquals("used", voucher("22220002").get("status").getAsString());

        // Waiting out the full 3000 ms lets the next reply show its dialog again.
        Thread.sleep(3000);
        consume("22220003");
        assertEquals(string(R.string.consume_succeed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void scanLooksTheVoucherUpAndIgnoresAResultWithOnePart() {
        Activity main = logIn();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // A result without an underscore has one part and opens no dialog.
        scan(main, "11110001");
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        // Code and password split at the underscore, and the code lands in the home tab's field.
        scan(main, "11110002_2345");
        host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertTrue(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_info)).getText().toString()
                .startsWith("Product:Harbour Cruise\n"));
        assertEquals("11110002", text(R.id.et_voucher_code_fragment_home));
    }

    @Test
    public void todaysCountHidesAtZeroAndTheRefreshButtonReloadsIt() {
        logIn();
        // A count of zero hides the badge.
        assertEquals(View.GONE, current().findViewById(R.id.consume_number).getVisibility());
        JsonObject used = new JsonObject();
        used.addProperty("uid", "1001");
        // A consumption stamped now for uid 1001 counts for today. The title's left button then
        // reloads the count to 1.
        used.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        server.data().getAsJsonArray("consumptions").add(used);
        click(R.id.rl_title_left);
        assertEquals("1", text(R.id.consume_number));
    }

    @Test
    public void paymentPasswordRevealsTheRowsAndEachOpensItsScreen() {
        Activity main = logIn();
        for (int id : new int[]{R.id.ll_order_list, R.id.ll_debit_list, R.id.ll_reconfirm}) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
        // An empty password gives a toast, a wrong one the server's refusal, and the right one
        // shows the rows and hides the check row.
        checkPayPassword("");
        assertEquals(string(R.string.pwd_not_null), toast());
        checkPayPassword("123");
        host.until(() -> "Wrong payment password".equals(toast()));
        assertEquals(View.GONE, main.findViewById(R.id.ll_order_list).getVisibility());
        checkPayPassword("888888");
        host.until(() -> main.findViewById(R.id.ll_order_list).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.ll_password_check).getVisibility());

        int[] rows = {R.id.ll_order_list, R.id.ll_consume_stat, R.id.ll_alipay_list, R.id.ll_debit_list, R.id.ll_reconfirm};
        String[] screens = {"ContainActivity", "ConsumeStatisticsActivity", "AliPayActivity", "PaymentInfoActivity", "ContainActivity"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(View.VISIBLE, main.findViewById(rows[i]).getVisibility());
            click(rows[i]);
            // Each row's screen is checked by the last name in host.started. Every activity above
            // main is then finished so the next row can be tapped.
            assertEquals(screens[i], host.started.get(host.started.size() - 1));
            while (current() != main) {
                current().finish();
            }
        }
    }

    @Test
    public void aPasswordCheckAnsweredWithAPageThatIsNotJsonSaysSo() throws Exception {
        Activity main = logIn();
        // The server is stopped and its port, read from server_url, is taken by a plain HTTP
        // server that answers every path with an HTML page and status 200.
        server.stop();
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", Uri.parse(string(R.string.server_url)).getPort()), 0);
        proxy.createContext("/", ex -> {
            byte[] page = "<html><body>Service unavailable</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        proxy.start();
        try {
            checkPayPassword("888888");
            host.until(() -> string(R.string.get_data_error).equals(toast()));
        } finally {
            // Stopped with no delay inside finally, so the port is freed even when the wait fails.
            proxy.stop(0);
        }
        // A reply that is not JSON leaves the rows hidden.
        assertEquals(View.GONE, main.findViewById(R.id.ll_order_list).getVisibility());
    }

    @Test
    public void verifyingWithoutANetworkShowsTheNetworkDialog() {
        logIn();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app shows its network dialog for the verify.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(R.id.et_voucher_code_fragment_home, "11110001");
        type(R.id.et_voucher_pwd_fragment_home, "1234");
        click(R.id.btn_consume_fragment_home);
        assertEquals(string(R.string.network_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private Activity logInAs(String account, String password) {
        host.launch();
        type(R.id.et_account_login, account);
        type(R.id.et_password_login, password);
        click(R.id.btn_login);
        host.until(() -> current() instanceof MainActivity);
        return current();
    }

    /** Types the code and password on the home tab, verifies and returns the dialog that comes up. */
    private AlertDialog verify(String code, String secret) {
        // The newest dialog before typing is kept, and the wait ends once a different one is the
        // newest.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        type(R.id.et_voucher_code_fragment_home, code);
        type(R.id.et_voucher_pwd_fragment_home, secret);
        click(R.id.btn_consume_fragment_home);
        host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Verifies and uses the voucher; returns the latest alert dialog once the server has consumed it. */
    private AlertDialog consume(String code) {
        verify(code, "1234").findViewById(R.id.btn_use).performClick();
        // Waits for the server's stored status to leave unused, then settles so any reply dialog
        // is up before it is read.
        host.until(() -> !voucher(code).get("status").getAsString().equals("unused"));
        host.settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void scan(Activity main, String code) {
        click(R.id.ll_rightClick);
        Activity capture = current();
        assertTrue(capture instanceof CaptureActivity);
        // In the capture screen's form, child 0 is the text field and child 1 the button that
        // finishes with the code.
        ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(code);
        form.getChildAt(1).performClick();
        // The capture's result code and intent are handed to main as an activity result.
        shadowOf(main).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        host.settle();
    }

    private JsonObject voucher(String serialno) {
        for (JsonElement v : server.data().getAsJsonArray("vouchers")) {
            // Returns null when no voucher has the serial.
            if (v.getAsJsonObject().get("serialno").getAsString().equals(serialno)) {
                return v.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject copyOf(String serialno, String newSerialno) {
        // deepCopy keeps changes to the copy off the original.
        JsonObject copy = voucher(serialno).deepCopy();
        copy.addProperty("serialno", newSerialno);
        return copy;
    }

    private JsonObject consumption(String serialno) {
        for (JsonElement c : server.data().getAsJsonArray("consumptions")) {
            // Records without a serialno, such as the one the count test adds, are skipped.
            if (c.getAsJsonObject().has("serialno") && c.getAsJsonObject().get("serialno").getAsString().equals(serialno)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private static String today() {
        // Formatted like the date part of the voucher's use line.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
