/*
 * Printer settings screen that picks, connects and tests a Bluetooth printer through the
 * BluetoothManager and con_dev kept on the application object, which PrintPreviewActivity also
 * uses. A switch saved as "isOpen" in the "bluetooth" preferences shows or hides the device panel,
 * and turning it off disconnects. Paired devices are listed again on every onResume, and a scan
 * fills a second list from ACTION_FOUND broadcasts until ACTION_DISCOVERY_FINISHED. Tapping an
 * entry whose name contains "Printer" saves its address under "mac", where PrintPreviewActivity's
 * auto-connect looks for it, and then connects. While it lives the activity is reachable through
 * the application object, and it offers public methods that redraw the current-device panel.
 */
package com.renbetro.client.customer.Print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetro.client.customer.R;
import com.renbetro.client.customer.activity.BaseActivity;
import com.renbetro.client.customer.application.RenbetroApplication;
import com.renbetro.client.customer.util.ToastUtil;
import com.renbetro.client.customer.widget.ScrollListView;
import com.renbetro.client.customer.widget.UISwitchButton;

import java.util.Set;

public class PrintSettingActivity extends BaseActivity {
    private TextView          tv_now_conn_print;
    private TextView          tv_print_name;
    private RelativeLayout    rl_now_device;
    private LinearLayout      ll_show_content;
    private SharedPreferences sp;
    /**
     * Starts true; initView replaces it with the saved value, which also defaults to true.
     */
    private boolean isOpen = true;
    /**
     * Not fired by the initial setChecked in initView, because it is attached only after that
     * call.
     */
    private CompoundButton.OnCheckedChangeListener mUsbCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            isOpen = isChecked;
            if (isOpen) {
                initBlueTooth();
                ll_show_content.setVisibility(View.VISIBLE);
            }else {
                ll_show_content.setVisibility(View.GONE);
                // Turning printing off drops the connection held by the shared manager; initView
                // has already created that manager.
                RenbetroApplication.getInstance().mManager.disconnect();
            }
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("isOpen",isOpen);
            // apply() writes to disk in the background, but later reads of sp see the new value at
            // once.
            edit.apply();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver is registered for both actions; the single unregisterReceiver in
        // onDestroy removes both registrations.
        registerReceiver(mReceiver, filter);
        IntentFilter filter1 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter1);
        RenbetroApplication.getInstance().printSettingActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (RenbetroApplication.getInstance().mManager != null) {
            // Stops any discovery still running before the receiver that collects its results is
            // removed.
            RenbetroApplication.getInstance().mManager.cancelDiscovery();
        }
        RenbetroApplication.getInstance().printSettingActivity = null;
        this.unregisterReceiver(mReceiver);
    }

    /**
     * Only checks and requests: unlike PrintPreviewActivity it never connects or finishes, and a
     * missing adapter just shows a toast.
     */
    private void initBlueTooth() {
        if (RenbetroApplication.getInstance().mManager == null) {
            RenbetroApplication.getInstance().mManager = new BluetoothManager(mContext, RenbetroApplication.getInstance().mHandler);
        }
        if (!RenbetroApplication.getInstance().mManager.isAvailable()) {
            Toast.makeText(mContext, "Bluetooth is not available", Toast.LENGTH_LONG).show();
        } else if (!RenbetroApplication.getInstance().mManager.isBTopen()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Created here if needed, because onResume, the listeners and printTest call the manager
        // without a null check.
        if (RenbetroApplication.getInstance().mManager == null)
            RenbetroApplication.getInstance().mManager = new BluetoothManager(this, RenbetroApplication.getInstance().mHandler);
        setContentView(R.layout.activity_print_setting);
        initTittle();
        UISwitchButton usb_print = (UISwitchButton) findViewById(R.id.usb_print);
        tv_now_conn_print = (TextView) findViewById(R.id.tv_now_conn_print);
        tv_print_name = (TextView) findViewById(R.id.tv_print_name);
        ScrollView sv_print_setting = (ScrollView) findViewById(R.id.sv_print_setting);
        sv_print_setting.smoothScrollTo(0, 0);
        ScrollListView paired_devices_setting = (ScrollListView) findViewById(R.id.paired_devices_setting);
        paired_devices_setting.setFocusable(false);
        ScrollListView new_devices_setting = (ScrollListView) findViewById(R.id.new_devices_setting);
        new_devices_setting.setFocusable(false);
        button_scan_setting = (Button) findViewById(R.id.button_scan_setting);
        Button btn_test = (Button) findViewById(R.id.btn_test);
        rl_now_device = (RelativeLayout) findViewById(R.id.rl_now_device);
        ll_show_content = (LinearLayout) findViewById(R.id.ll_show_content);
        sp = getSharedPreferences("bluetooth", Context.MODE_PRIVATE);
        // Defaults to true when nothing has been saved yet.
        isOpen = sp.getBoolean("isOpen",true);
        usb_print.setChecked(isOpen);
        usb_print.setOnCheckedChangeListener(mUsbCheckedChangeListener);
        if (isOpen) {
            ll_show_content.setVisibility(View.VISIBLE);
            initBlueTooth();
        }else {
            ll_show_content.setVisibility(View.GONE);
        }
        button_scan_setting.setOnClickListener(this);
        btn_test.setOnClickListener(this);
        // The adapters are created here and used by onResume and mReceiver, so initView must run
        // before either.
        mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

// Set up the ListView for paired devices

        paired_devices_setting.setAdapter(mPairedDevicesArrayAdapter);
        paired_devices_setting.setOnItemClickListener(mDeviceClickListener);

// Set up the ListView for newly discovered devices

        new_devices_setting.setAdapter(mNewDevicesArrayAdapter);
        new_devices_setting.setOnItemClickListener(mDeviceClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume; clearing first keeps entries from doubling, and devices paired
        // elsewhere show up on return.
        mPairedDevicesArrayAdapter.clear();
        Set<BluetoothDevice> pairedDevices = RenbetroApplication.getInstance().mManager.getPairedDev();
        if (pairedDevices.size() > 0) {
            findViewById(R.id.title_paired_devices_setting).setVisibility(View.VISIBLE);
            for (BluetoothDevice device : pairedDevices) {
                // Entry format is name, newline, address; mDeviceClickListener splits on that
                // newline to get the address back.
                mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        } else {
            String noDevices = getResources().getText(R.string.none_paired).toString();
            mPairedDevicesArrayAdapter.add(noDevices);
        }
        // con_dev is checked as well because showNowDevice reads its name and address.
        if (RenbetroApplication.getInstance().con_dev != null && RenbetroApplication.getInstance().mManager.getState() == BluetoothManager.STATE_CONNECTED) {
            showNowDevice();
        }else {
            hideNowDevice();
        }
    }

    /**
     * Same value as PrintPreviewActivity's REQUEST_ENABLE_BT; this screen handles only the enable
     * answer.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // A refusal is ignored: no toast is shown and the screen stays as it is.
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, "Bluetooth open successful", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private Button button_scan_setting;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_scan_setting:
                // Reset so the toast at the end of this scan is shown; tapping a device sets it
                // back to true to suppress that toast.
                is_start_conn = false;
                doDiscovery();
                button_scan_setting.setText(R.string.searching);
                break;
            case R.id.btn_test:
                printTest();
                break;
        }
    }

    private void initTittle() {
        setCommonTitle(new OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        }, getResources().getString(R.string.printer_setting), null, null, null);
    }

    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    private boolean is_start_conn = false;
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            // Set before cancelDiscovery, so a discovery-finished broadcast that follows the
            // cancel does not show the finished toast.
            is_start_conn = true;
            RenbetroApplication.getInstance().mManager.cancelDiscovery();
            // Device name and MAC address are on separate lines of the item text
            String info = ((TextView) v).getText().toString();
            String[] strs = info.split("\n");
            // Case-sensitive check on the name line: "Mini Printer" passes, "printer01" does not.
            if (strs[0].contains("Printer")) {
                String address = strs[1];
                SharedPreferences sp = getSharedPreferences("bluetooth", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                // Saved before connecting, so PrintPreviewActivity can reconnect to this address
                // later without this screen.
                edit.putString("mac", address);
                edit.apply();
                RenbetroApplication.getInstance().con_dev = RenbetroApplication.getInstance().mManager.getDevByMac(address);
                RenbetroApplication.getInstance().mManager.connect(RenbetroApplication.getInstance().con_dev);
            } else {
                ToastUtil.showShortToast(PrintSettingActivity.this,R.string.not_print);
            }
        }
    };

    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices are already in the paired list, so only unbonded ones are added
                // here.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                setProgressBarIndeterminateVisibility(false);
                if (!is_start_conn) {
                    ToastUtil.showShortToast(PrintSettingActivity.this, R.string.found_device_finish);
                }
                // The placeholder is added only when nothing was found, and doDiscovery clears it
                // on the next scan.
                if (mNewDevicesArrayAdapter.getCount() == 0) {
                    String noDevices = getResources().getText(R.string.none_found).toString();
                    mNewDevicesArrayAdapter.add(noDevices);
                }
                // Restores the label that onClick changed to the searching text.
                button_scan_setting.setText(R.string.button_scan);
            }
        }
    };

    private void doDiscovery() {
        mNewDevicesArrayAdapter.clear();
        setProgressBarIndeterminateVisibility(true);
        findViewById(R.id.title_new_devices_setting).setVisibility(View.VISIBLE);
        // A scan already running is cancelled first, so each tap starts a fresh discovery.
        if (RenbetroApplication.getInstance().mManager.isDiscovering()) {
            RenbetroApplication.getInstance().mManager.cancelDiscovery();
        }
        RenbetroApplication.getInstance().mManager.startDiscovery();

    }

    /**
     * Only changes the status text; the device panel keeps its visibility.
     */
    public void showConning() {
        tv_now_conn_print.setText("Connecting");
    }
    /**
     * Precondition: con_dev is non-null, as onResume checks before calling it.
     */
    public void showNowDevice() {
        rl_now_device.setVisibility(View.VISIBLE);
        tv_now_conn_print.setText(R.string.now_conn_print);
        tv_print_name.setText(RenbetroApplication.getInstance().con_dev.getName() + "\n" + RenbetroApplication.getInstance().con_dev.getAddress());
    }

    public void hideNowDevice() {
        tv_print_name.setText("");
        rl_now_device.setVisibility(View.GONE);
        tv_now_conn_print.setText(R.string.non_conn_print_now);
    }


    /**
     * Sends a fixed test slip: a large first line, a normal-size body, a barcode of a fixed digit
     * string, then blank lines.
     */
    private void printTest() {
        // Three bytes carrying only the font flags in cmd[2]; unlike the preview commands, no
        // alignment is set.
        byte[] cmd = new byte[3];
        cmd[0] = 0x1b;
        cmd[1] = 0x21;
        ////大字体-------
        cmd[2] |= 0x10;
        RenbetroApplication.getInstance().mManager.write(cmd);
        // "GBK" here and "gbk" elsewhere name the same charset, since Java matches charset names
        // without regard to case.
        RenbetroApplication.getInstance().mManager.sendMessage("Congratulations!\n", "GBK");
        // 0x10 & 0xEF = 0x00 clears the large-font bit, and the write below sends it before the
        // body text.
        cmd[2] &= 0xEF;
        //-------大字体end
        RenbetroApplication.getInstance().mManager.write(cmd);
        String msg = "  You have sucessfully created communications between your device and our bluetooth printer.\n" + "Acme Shop Technology Co., Ltd\n";
        RenbetroApplication.getInstance().mManager.sendMessage(msg, "GBK");
        RenbetroApplication.getInstance().mManager.printBar("4001234567");

        RenbetroApplication.getInstance().mManager.sendMessage("\n\n", "GBK");
    }
}
