/*
 * Tests the AliPayActivity checkout, reached from the home tab once the payment password has been
 * checked. Each test logs in, opens the screen, types an amount, submits, feeds a code through
 * CaptureActivity and reads the ConfirmDialog that follows. By default the server answers that the
 * payment was not made; PaidBilling.turnOn makes it answer paid. Paid tests check the dialog text,
 * the currency sound and that the screen closes. With a bonded printer, they also check that the
 * serial number is marked on the server and that the receipt bytes reach the printer socket.
 */
package com.renbetro.client.customer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetro.client.customer.Print.DeviceListActivity;
import com.renbetro.client.customer.activity.AliPayActivity;
import com.renbetro.client.customer.application.RenbetroApplication;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import stubserver.PaidBilling;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alipay checkout from the home tab, against the billing stand-in (unpaid, or paid by test code). */
public class AliPayTest extends AppTestBase {

    @Test
    public void amountIsRequiredAndTheStoreCodeIsKept() {
        Activity pay = openAliPay();
        click(R.id.submit_pay);
        // Without an amount, submit only shows a toast and never starts the scanner.
        assertEquals("请输入金钱", toast());
        assertFalse(host.started.contains("CaptureActivity"));

        type(R.id.editText, "88.50");
        // The store code field has no id of its own; storeCode finds it two children after the
        // amount field.
        storeCode(pay).setText("S-17");
        scan(pay, "2888");
        // Scanning saves the store code in the bluetooth preferences, and the reopened screen
        // below reads it back.
        assertEquals("S-17", prefs("bluetooth").getString("store_id", ""));

        latestDialogButton().performClick();
        pay.onBackPressed();
        host.settle();
        click(R.id.ll_alipay_list);
        // The check against pay makes the wait end only on a new instance, not on the one being
        // closed.
        host.until(() -> current() instanceof AliPayActivity && current() != pay);
        assertEquals("S-17", storeCode(current()).getText().toString());
    }

    @Test
    public void unpaidShowsTheServersErrorInfoWithoutReceiptOrSound() {
        Activity pay = openAliPay();
        type(R.id.editText, "88.50");
        scan(pay, "2888");

        assertEquals("Not paid: billing is a stand-in here; 88.50 THB from code 2888 was not charged",
                dialogMessage());
        // soundPool is read from the activity's private field; no playback of the THB sound may be
        // recorded.
        assertTrue(shadowOf(soundPool(pay)).getResourcePlaybacks(R.raw.pay_th).isEmpty());
        latestDialogButton().performClick();
        host.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(pay, current());
        assertFalse(host.started.contains("PrintPreviewActivity"));
    }

    @Test
    public void paidShowsAmountAndCurrencyAndPlaysTheCurrencySound() {
        PaidBilling.turnOn(server);
        Activity pay = openAliPay();
        type(R.id.editText, "88.50");
        scan(pay, "2888");

        // The dialog shows the amount exactly as typed, 88.50, followed by the currency.
        assertEquals(string(R.string.pay_state_success) + "\n88.50 THB", dialogMessage());
        assertTrue(shadowOf(soundPool(pay)).wasResourcePlayed(R.raw.pay_th));
    }

    @Test
    public void paidWithPrintingOnMarksTheSerialAndPrintsTheReceipt() throws Exception {
        List<String> marked = Collections.synchronizedList(new ArrayList<String>());
        // Collects every serialno sent to print_mark, so the test can check that exactly one was
        // marked and that it appears on the receipt.
        server.route("mobile_vaild_ticket/print_mark", call -> {
            marked.add(call.get("serialno"));
            return StandInServer.ok(null);
        });
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("Counter Printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        // Everything the app writes to the socket for that UUID lands in sink, which is read back
        // below as GBK text.
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        PaidBilling.turnOn(server);
        Activity pay = openAliPay();
        type(R.id.editText, "88.50");
        scan(pay, "2888");

        latestDialogButton().performClick();
        host.until(() -> current() instanceof DeviceListActivity);
        Activity preview = RenbetroApplication.getInstance().printActivity;
        Activity list = current();
        ListView paired = list.findViewById(R.id.paired_devices);
        // Picking the first paired device finishes the list with a result. AppHost never routes
        // results back, so that result is handed to the preview activity with receiveResult.
        paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
        shadowOf(preview).receiveResult(new Intent(preview, DeviceListActivity.class),
                shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        host.until(preview::isFinishing);

        assertTrue(pay.isFinishing());
        assertEquals(1, marked.size());
        byte[] printed = new byte[sink.available()];
        // available() sizes the buffer, and read returns the number of bytes actually copied,
        // which bounds the decoded text.
        String receipt = new String(printed, 0, sink.read(printed), "GBK");
        assertTrue(receipt, receipt.contains("No." + marked.get(0)));
        // The receipt prints the amount as 88.5, not as it was typed, and ends that line with a
        // newline.
        assertTrue(receipt, receipt.contains("THB 88.5\n"));
    }

    @Test
    public void paidWithPrintingOffOkClosesTheScreen() {
        // Turning printing off on the merchant record before login makes OK close the screen
        // without opening the print preview.
        server.merchant("merchant").addProperty("is_can_print", "0");
        PaidBilling.turnOn(server);
        Activity pay = openAliPay();
        type(R.id.editText, "88.50");
        scan(pay, "2888");

        latestDialogButton().performClick();
        host.settle();
        assertTrue(pay.isFinishing());
        assertFalse(host.started.contains("PrintPreviewActivity"));
    }

    @Test
    public void aliPayRowWaitsForThePasswordTypedInThePrompt() {
        logIn();
        // Before the password check, the row is not shown at all.
        assertNull(AppHost.shown(current().getWindow().getDecorView(), R.id.ll_alipay_list));
        click(R.id.ll_password_check);
        first(dialogView(), EditText.class).setText("123");
        latestDialogButton().performClick();
        // A wrong password shows the server's message and leaves the row hidden; checkPayPassword
        // then shows that the right password reveals it.
        host.until(() -> "Wrong payment password".equals(toast()));
        assertNull(AppHost.shown(current().getWindow().getDecorView(), R.id.ll_alipay_list));

        checkPayPassword();
    }

    /** Logs in, checks the payment password on the home tab and opens the Alipay row. */
    private Activity openAliPay() {
        logIn();
        checkPayPassword();
        click(R.id.ll_alipay_list);
        host.until(() -> current() instanceof AliPayActivity);
        return current();
    }

    private void checkPayPassword() {
        checkPayPassword("888888");
        // Waits until the row is visible, so callers can click it right away.
        host.until(() -> AppHost.shown(current().getWindow().getDecorView(), R.id.ll_alipay_list) != null);
    }

    /** Submits, types the code into the scanner and hands its result back, as the host does. */
    private void scan(Activity pay, String code) {
        click(R.id.submit_pay);
        host.until(() -> current() instanceof CaptureActivity);
        Activity capture = current();
        first(capture.getWindow().getDecorView(), EditText.class).setText(code);
        first(capture.getWindow().getDecorView(), Button.class).performClick();
        // AppHost does not pass activity results back, so the scanner's result code and intent are
        // delivered to the pay screen by hand.
        shadowOf(pay).receiveResult(new Intent(pay, CaptureActivity.class),
                shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // Waits for a shown ConfirmDialog in particular, matched by its simple class name, not for
        // just any dialog.
        host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("ConfirmDialog"));
    }

    private static EditText storeCode(Activity pay) {
        ViewGroup form = (ViewGroup) pay.findViewById(R.id.editText).getParent();
        // The amount field's index plus two: this depends on the layout keeping the store code
        // field exactly two children later in the same parent.
        return (EditText) form.getChildAt(form.indexOfChild(pay.findViewById(R.id.editText)) + 2);
    }

    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static String dialogMessage() {
        return first(dialogView(), TextView.class).getText().toString();
    }

    private static Button latestDialogButton() {
        return first(dialogView(), Button.class);
    }

    private static SoundPool soundPool(Activity pay) {
        try {
            // The name must match AliPayActivity's private field; if the field is missing, the
            // test fails with an AssertionError.
            Field f = AliPayActivity.class.getDeclaredField("soundPool");
            f.setAccessible(true);
            return (SoundPool) f.get(pay);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

}
