/*
 * Keeps the single application object reachable through a static accessor, installs itself as the
 * process-wide handler for uncaught exceptions, and holds the shared Bluetooth printer state. A
 * Bluetooth connection manager posts connection events to mHandler. The handler updates the print
 * settings and print preview screens registered in public fields, and shows dialogs over the
 * current activity. A static HTTP client with a thread-safe connection manager is built when the
 * class loads. onCreate then builds the HTML error page kept in errorData and logs that client's
 * cookies.
 */
package com.renbetro.client.customer.application;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.renbetro.client.customer.Print.BluetoothManager;
import com.renbetro.client.customer.Print.PrintPreviewActivity;
import com.renbetro.client.customer.Print.PrintSettingActivity;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.util.ActivityManageUtil;
import com.renbetro.client.customer.util.LogUtil;
import com.renbetro.client.customer.util.ToastUtil;

import java.util.List;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class RenbetroApplication extends Application implements
        Thread.UncaughtExceptionHandler {
    private static RenbetroApplication instance;
    //蓝牙连接管理器
    public BluetoothManager mManager = null;
    //蓝牙连接成功的打印机
    public BluetoothDevice con_dev = null;
    /**
     * Set by the print settings screen so mHandler can update its connection display; every use is
     * null-checked, so leaving it null just skips those updates.
     */
    public PrintSettingActivity printSettingActivity;
    /**
     * Set by the print preview screen; while it is non-null, a completed connection prints and
     * closes it, and the failure dialogs close it or send it to the device list.
     */
    public PrintPreviewActivity printActivity;
    public static String bUserId;
    /**
     * HTML fragment built in initCookie; static so it can be read without going through the
     * application instance.
     */
    public static String errorData;
    public static String channelId;
    public String userName;
    /**
     * 检查蓝牙相关的问题
     */
    public Handler mHandler = new Handler() {

        // The handler is created while the application object is constructed, so messages run on
        // that thread's Looper, normally the main thread, which the dialogs and activity calls
        // below need.
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // 连接状态变化
                case BluetoothManager.MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        // STATE_NONE has no break, so it falls through and is logged the same way
                        // as STATE_LISTEN.
                        case BluetoothManager.STATE_NONE:

                        case BluetoothManager.STATE_LISTEN:
                            Log.d("蓝牙调试", "等待连接.....");
                            break;
                        // 正在连接
                        case BluetoothManager.STATE_CONNECTING:
                            if (printSettingActivity != null)
                                printSettingActivity.showConning();
                            Log.d("蓝牙调试", "正在连接.....");
                            break;
                        // 已连接
                        case BluetoothManager.STATE_CONNECTED:
                            ToastUtil.showShortToast(getApplicationContext(), "Connect Printer successful");
                            SharedPreferences sharedPreferences = getSharedPreferences("bluetooth", MODE_PRIVATE);
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            // This relies on con_dev being set before STATE_CONNECTED is posted.
                            // MESSAGE_CONNECTION_LOST and MESSAGE_UNABLE_CONNECT reset it to null,
                            // so a late STATE_CONNECTED after either of them would dereference null.
                            edit.putString("mac", getInstance().con_dev.getAddress());
                            // apply writes the preference in the background, so the handler thread
                            // is not blocked by the disk write.
                            edit.apply();
                            // A print job waiting for the connection is sent now and its screen
                            // closed, so connecting from the preview prints without another tap.
                            if (printActivity != null) {
                                printActivity.print();
                                printActivity.finish();
                            }
                            if (printSettingActivity != null)
                                printSettingActivity.showNowDevice();
                            break;
                    }
                    break;
                case BluetoothManager.MESSAGE_CONNECTION_LOST:
                    // The device reference is dropped before the dialog appears, and hideNowDevice
                    // then removes it from the settings screen if that screen is registered.
                    con_dev = null;
                    if (printSettingActivity != null)
                        printSettingActivity.hideNowDevice();
                    //设备连接意外断开，无论是在哪个页面都直接弹窗提示
                    AlertDialog.Builder dialog_notice = new AlertDialog.Builder(ActivityManageUtil.getInstance().currentActivity());
                    dialog_notice.setMessage(R.string.device_connection_was_lost);
                    dialog_notice.setTitle(R.string.default_alert_dialog_title);
                    dialog_notice.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK closes the print preview if one is open, since its job can no
                            // longer be sent.
                            if (printActivity != null)
                                printActivity.finish();
                            dialog.dismiss();
                        }
                    });
                    dialog_notice.create().show();
                    break;

                // 无法连接设备
                case BluetoothManager.MESSAGE_UNABLE_CONNECT:
                    con_dev = null;

                    AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityManageUtil.getInstance().currentActivity());
                    dialog.setMessage(R.string.unable_to_connect_device);
                    dialog.setTitle(R.string.default_alert_dialog_title);
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // OK sends the user to the device list to choose another printer;
                            // Cancel below abandons the print and closes the preview.
                            if (printActivity != null)
                                printActivity.toBTDeviceList();
                            dialog.dismiss();

                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (printActivity != null)
                                printActivity.finish();
                            dialog.dismiss();

                        }
                    });
                    dialog.create().show();
                    // As in the connection-lost case, the settings screen stops showing a current
                    // device, here after the dialog has been shown.
                    if (printSettingActivity != null)
                        printSettingActivity.hideNowDevice();
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Created once when the class is loaded and shared by every user of mClient.
     */
    public static DefaultHttpClient mClient = getThreadSafeClient();
    // 得到线程安全的client对象
    public static DefaultHttpClient getThreadSafeClient() {

        // This first client only supplies default parameters and the default scheme registry; the
        // returned client reuses them with a ThreadSafeClientConnManager so concurrent requests
        // can share the one static instance.
        DefaultHttpClient client = new DefaultHttpClient();
        ClientConnectionManager mgr = client.getConnectionManager();
        HttpParams params = client.getParams();
        client = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
                mgr.getSchemeRegistry()), params);
        return client;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static RenbetroApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must happen before anything calls getInstance, including the STATE_CONNECTED branch of
        // mHandler.
        instance = this;
        // From here on, an uncaught exception on any thread arrives in uncaughtException below.
        Thread.setDefaultUncaughtExceptionHandler(this);
        initCookie();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // mManager is assigned outside this class; null means no Bluetooth connection was ever set
        // up, so there is nothing to stop.
        if (mManager != null) {
            mManager.stop();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Prints the trace, lets the analytics library record the shutdown, closes every tracked
        // activity, then ends the process without passing the exception to the previous default
        // handler.
        ex.printStackTrace();
        MobclickAgent.onKillProcess(this);
        ActivityManageUtil.getInstance().finishAllActivity();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    /**
     * 初始化cookie
     */
    private  void initCookie()
    {
        // The top margin is 40 density-independent pixels converted to physical pixels; at density
        // 2.0 this is 2.0*40+0.5 = 80.5, and because the value stays a float it is written into
        // the HTML as "80.5px".
        float scale = this.getResources().getDisplayMetrics().density;
        float allHeight=(scale * 40 + 0.5f);
        errorData="<section style='display:block; margin-top:"+allHeight+"px' ><article class='info' style='height:3.2rem; margin:0 auto; width:7.4rem; display:block;'>"
                +"<span style='height:2.5rem; font:1.2rem/2rem Verdana,Geneva,sans-serif; color:#333;'>页面加载错误</span>"
                +"</article><article class='_btn' style='display:block; margin:1rem auto 4rem; height:4.2rem; margin:0 auto; width:7.4rem; text-align:center;'>"
                +"<a style='text-decoration:none; outline:none; height:1.5rem; text-align:center; color:#FFF; background:#64C8BC; display:inline-block; border-radius:3px; padding:0 0.5rem; min-width:4.8rem; font:0.65rem/1.5rem Verdana,\"Microsoft yahei\",Geneva,sans-serif;'"
                +" href='javascript:Android.showToast();'>重新加载</a></article></section>";
        // Only logs: an empty store gives a single notice, otherwise each cookie's name and value
        // is logged.
        List<Cookie> cookies = mClient.getCookieStore().getCookies();
        if (cookies.isEmpty()){
            LogUtil.i(this,"cookie为空");
        }else {
            for (Cookie c:cookies) {
                LogUtil.i(this, "cookie信息" + c.getName() + "：" + c.getValue());
            }
        }
    }
}
