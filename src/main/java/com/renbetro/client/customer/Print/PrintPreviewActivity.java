/*
 * Prints a receipt on a Bluetooth printer from intent extras: a JSON array of records, one JSON
 * record, or plain text, tried in that order. onCreate reads the extras and closes at once if all
 * three are empty. initPrinter then steps through the Bluetooth states: it requests enabling,
 * connects to the saved address or opens the device list, and prints itself only when the shared
 * manager already reports a connection. Each print path writes formatting command bytes and GBK
 * text through the BluetoothManager kept on the application object, which PrintSettingActivity
 * also uses. Records printed from the array are then reported to the server by serialno.
 */
package com.renbetro.client.customer.Print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.activity.BaseActivity;
import com.renbetro.client.customer.application.RenbetroApplication;
import com.renbetro.client.customer.util.PrintUtils;
import com.renbetro.client.customer.util.ToastUtil;
import com.renbetro.client.customer.util.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintPreviewActivity extends BaseActivity {

    private String textPrint = "";
    private String orderNum  = "";
    private String codebar   = "";
    private String           objectJsonString;
    private String           arrayJsonString;
    /**
     * Print counts keyed by serialno; a record in the array is printed only when its count here is
     * 0.
     */
    private Map<String ,Integer> printTimes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With outside touches ignored here and Back swallowed in onKeyDown, the activity closes
        // only through its own finish() calls.
        setFinishOnTouchOutside(false);
        // Exposes this activity through the application object while it lives; onDestroy clears
        // the reference.
        RenbetroApplication.getInstance().printActivity = this;
        // getStringExtra gives null for a missing extra, replacing the "" defaults; the checks
        // below use TextUtils.isEmpty, which treats null and "" alike.
        textPrint = getIntent().getStringExtra("text");
        orderNum = getIntent().getStringExtra("orderNum");
        codebar = getIntent().getStringExtra("codebar");
        objectJsonString = getIntent().getStringExtra("object");
        arrayJsonString = getIntent().getStringExtra("array");
        // The cast is unchecked: only the Map type is verified, and its values are unboxed as
        // Integer later in print(Map, JSONArray).
        printTimes = (Map<String, Integer>) getIntent().getSerializableExtra("map");

        if (TextUtils.isEmpty(textPrint)&&TextUtils.isEmpty(objectJsonString)&&TextUtils.isEmpty(arrayJsonString)) {
            ToastUtil.showLongToast(mContext, R.string.print_non_content);
            finish();
            return;
        }
        initPrinter();
    }

    /**
     * Bluetooth missing shows a notice and closes; Bluetooth off asks to enable it; on but
     * unconnected starts a connection; connected prints at once and closes.
     */
    private void initPrinter() {
        // Created on demand and stored on the application object, so PrintSettingActivity and this
        // screen work with the same manager and connection.
        if (RenbetroApplication.getInstance().mManager == null)
            RenbetroApplication.getInstance().mManager = new BluetoothManager(mContext, RenbetroApplication.getInstance().mHandler);
        if (RenbetroApplication.getInstance().mManager.isAvailable() == false) {
            Toast.makeText(mContext, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
        } else if (RenbetroApplication.getInstance().mManager.isBTopen() == false) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The answer arrives in onActivityResult under REQUEST_ENABLE_BT, which then opens the
            // device list.
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            if (RenbetroApplication.getInstance().mManager.getState() != BluetoothManager.STATE_CONNECTED) {
                // Only starts a connection; nothing is printed in this branch and the activity
                // stays open.
                autoConnBT();
            } else {
                print();
                finish();
            }
        }

    }

    /**
     * Request codes that onActivityResult uses to tell the device-list answer from the enable
     * answer.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    // Precondition: a RESULT_OK answer carries the chosen address in its extras.
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    RenbetroApplication.getInstance().con_dev = RenbetroApplication.getInstance().mManager.getDevByMac(address);
                    // Unlike a choice made in PrintSettingActivity, an address picked here is not
                    // saved under "mac", so autoConnBT will not reuse it.
                    RenbetroApplication.getInstance().mManager.connect(RenbetroApplication.getInstance().con_dev);
                } else {
                    // The device list was left without a choice: nothing will print.
                    finish();
                }
                break;
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, "Bluetooth open successful", Toast.LENGTH_LONG).show();
                    // After enabling, the device list opens directly, without trying the saved
                    // address first.
                    Intent serverIntent = new Intent(mContext, DeviceListActivity.class);
                    startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                } else
                {
                    Toast.makeText(this, "Bluetooth open failed", Toast.LENGTH_LONG).show();
                    finish();
                }

                break;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_print_preview);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RenbetroApplication.getInstance().printActivity = null;
    }

    private void autoConnBT() {
        // Reads the address that PrintSettingActivity stores under "mac" when a printer is chosen;
        // with none saved, the user picks from the device list.
        SharedPreferences sp = mContext.getSharedPreferences("bluetooth", Context.MODE_PRIVATE);
        String lastMac = sp.getString("mac", "");
        if (TextUtils.isEmpty(lastMac)) {
            toBTDeviceList();
        } else {
            RenbetroApplication.getInstance().con_dev = RenbetroApplication.getInstance().mManager.getDevByMac(lastMac);
            RenbetroApplication.getInstance().mManager.connect(RenbetroApplication.getInstance().con_dev);
        }
    }

    public void toBTDeviceList() {
        Intent serverIntent = new Intent(this, DeviceListActivity.class);
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
    }

    /**
     * 监听返回按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For Back the || stops at the first test and returns true without calling super, so Back
        // never closes the activity; other keys get the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    public void print() {
        try {
            // Only one source is printed: the array wins over the object, and the object over the
            // text.
            if (!TextUtils.isEmpty(arrayJsonString)) {
                print(printTimes,new JSONArray(arrayJsonString));
            }else if (!TextUtils.isEmpty(objectJsonString)) {
                print(new JSONObject(objectJsonString));
            }else if (!TextUtils.isEmpty(textPrint)) {
                printCommon();
            }else {
                finish();
            }
        } catch (JSONException e) {
            // Malformed JSON in an extra ends here with only a stack trace; nothing is printed and
            // this method does not finish the activity.
            e.printStackTrace();
        }
    }

    /**
     * Prints the text extra as a large centred heading, the right-aligned order number when one is
     * given, the centred user line, the left-aligned text, the barcode and a large centred footer,
     * then closes the activity.
     */
    public void printCommon() {
        // As the markers below show, cmd[2] holds the alignment and cmd[5] the large-font flag;
        // each write resends both, so changing one byte and writing again keeps the other setting.
        byte[] cmd = new byte[6];
        cmd[0] = 0x1b;
        cmd[1] = 0x61;
        cmd[2] = 0x01;
        ////大字体-------
        cmd[3] = 0x1b;
        cmd[4] = 0x21;
        // cmd[5] starts at 0, so |= 0x10 gives 0x10, the large-font bit.
        cmd[5] |= 0x10;
        RenbetroApplication.getInstance().mManager.write(cmd);
        RenbetroApplication.getInstance().mManager.sendMessage("ACMESHOP", "gbk");
        // 0xef keeps every bit except 0x10: 0x10 & 0xef = 0x00, so the next write returns to
        // normal size.
        cmd[5] &= 0xef;
        //-------大字体end
        //////////////设置序列号
        if (!TextUtils.isEmpty(orderNum)) {
            // The order number is right-aligned and printed only when one was given.
            cmd[2] = 0x02;
            RenbetroApplication.getInstance().mManager.write(cmd);
            RenbetroApplication.getInstance().mManager.sendMessage("No." + orderNum, "gbk");
        }
        ////////////设置名称对齐中间
        cmd[2] = 0x01;
        RenbetroApplication.getInstance().mManager.write(cmd);
        RenbetroApplication.getInstance().mManager.sendMessage(RenbetroApplication.getInstance().userName + " Voucher", "gbk");
        //////////////设置内容对齐左边
        cmd[2] = 0x00;
        RenbetroApplication.getInstance().mManager.write(cmd);
        RenbetroApplication.getInstance().mManager.sendMessage(textPrint + "\n", "gbk");
        // Blocks the calling thread for 50 ms between the text and the barcode; on the path from
        // onCreate that is the main thread.
        SystemClock.sleep(50);
        RenbetroApplication.getInstance().mManager.printBar(codebar);
        cmd[2] = 0x01;
        // Assigned outright rather than OR-ed, since cmd[5] is 0 at this point; the footer prints
        // large.
        cmd[5] = 0x10;
        RenbetroApplication.getInstance().mManager.write(cmd);
        RenbetroApplication.getInstance().mManager.sendMessage("\nACMESHOP\n\n", "gbk");
        // This path closes the activity itself; the array and object paths leave closing to the
        // caller.
        finish();
    }

    /**
     * Sends the same byte sequence as printCommon but uses the passed values and does not call
     * finish(), so it can run once per record. Being synchronized on the activity, two calls on it
     * cannot interleave their bytes.
     */
    public synchronized void print(String orderNum, String text, String codebar) {
        byte[] cmd = new byte[6];
        cmd[0] = 0x1b;
        cmd[1] = 0x61;
        cmd[2] = 0x01;
        ////大字体-------
        cmd[3] = 0x1b;
        cmd[4] = 0x21;
        cmd[5] |= 0x10;
        RenbetroApplication.getInstance().mManager.write(cmd);
        RenbetroApplication.getInstance().mManager.sendMessage("ACMESHOP", "gbk");
        cmd[5] &= 0xef;
        //-------大字体end
        //////////////设置序列号
        if (!TextUtils.isEmpty(orderNum)) {
            cmd[2] = 0x02;
            RenbetroApplication.getInstance().mManager.write(cmd);
            RenbetroApplication.getInstance().mManager.sendMessage("No." + orderNum, "gbk");
        }
        ////////////设置名称对齐中间
        cmd[2] = 0x01;
        RenbetroApplication.getInstance().mManager.write(cmd);
        RenbetroApplication.getInstance().mManager.sendMessage(RenbetroApplication.getInstance().userName + " Voucher", "gbk");
        //////////////设置内容对齐左边
        cmd[2] = 0x00;
        RenbetroApplication.getInstance().mManager.write(cmd);
        RenbetroApplication.getInstance().mManager.sendMessage(text + "\n", "gbk");
        SystemClock.sleep(50);
        RenbetroApplication.getInstance().mManager.printBar(codebar);
        cmd[2] = 0x01;
        cmd[5] = 0x10;
        RenbetroApplication.getInstance().mManager.write(cmd);
        RenbetroApplication.getInstance().mManager.sendMessage("\nACMESHOP\n\n", "gbk");
    }

    /** True when the record was printed. */
    public boolean print(JSONObject obj) {
        try {
            String text = "";
            // order_type picks the layout: "16", "15" and "1" each have their own, and any other
            // value uses the single-order layout. A missing order_type throws, and the method
            // returns false.
            if ("16".equals(obj.getString("order_type"))) {
                try {
                    // The result is unused; the call only tests that order_id exists. When it is
                    // missing, getString throws and the id-based layout is used instead.
                    obj.getString("order_id");
                   text =  PrintUtils.printDisscount(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    text = PrintUtils.printDisscountId(obj);
                }

            }else if ("15".equals(obj.getString("order_type"))) {
                text = PrintUtils.printVoucher(obj);
            } else if ("1".equals(obj.getString("order_type"))) {
               text = PrintUtils.printHotel(obj);
            }else {
              text = PrintUtils.printSingle(obj);
            }
            // page_order becomes the printed order number and tiaoma the barcode; if either key is
            // missing, getString throws before anything is sent and false is returned.
            print(obj.getString("page_order"),text,obj.getString("tiaoma"));
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Prints from last to first. Serialnos of the records printed are joined with a leading comma
     * that substring(1) drops: A and B printed give ",B,A" and send "B,A". With none printed a
     * notice shows and the server is not called.
     */
    public void print (Map<String, Integer> printTimes, JSONArray listJson) {
        String serialno = "";
        for (int i = listJson.length()-1; i >= 0; i--) {
            try {
                JSONObject object = listJson.getJSONObject(i);
                int printTime = printTimes.get(object.getString("serialno"));
                // Because of &&, print(object) runs only for records whose count is 0; a record
                // that fails to print is left out of serialno.
                if (printTime == 0 && print(object)) {
                    serialno = serialno + "," +object.getString("serialno");
                    SystemClock.sleep(50);
                }
            } catch (JSONException e) {
                // A record whose JSON lacks a needed field is skipped and not reported, and the
                // loop goes on with the next index.
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(serialno)) {
            ToastUtil.showShortToast(this,R.string.non_unprint);
        }else {
            Map<String , String> params = new HashMap<>();
            params.put("serialno",serialno.substring(1));
            // Sent once, after the whole loop, with every printed serialno in a single
            // comma-separated parameter.
            VolleyUtil.getInstance(this).sendStringRequest("https://shop.example/mobile_vaild_ticket/print_mark",Request.Method.POST,params,null);
        }
    }
}
