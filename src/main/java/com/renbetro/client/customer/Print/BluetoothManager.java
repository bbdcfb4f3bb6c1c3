package com.renbetro.client.customer.Print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

/**
 * 蓝牙打印机连接管理
 * Connects to one printer over RFCOMM (SPP) on a background thread and writes ESC/POS bytes to it.
 * Changes are reported to the handler given (RenbetroApplication.mHandler):
 * what=1 with arg1 = the new state, what=5 when the link is lost, what=6 when a connect fails.
 */
public class BluetoothManager {
    private static final String TAG = "BluetoothManager";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // 连接状态, getState() 的返回值
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    // 发给 Handler 的消息
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_CONNECTION_LOST = 5;
    public static final int MESSAGE_UNABLE_CONNECT = 6;

    private final Handler mHandler;
    private final BluetoothAdapter mAdapter;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState = STATE_NONE;

    /**
     * @param context the caller's context (the adapter is the process-wide default one)
     * @param handler receives the state messages, on the thread it belongs to
     */
    public BluetoothManager(Context context, Handler handler) {
        mHandler = handler;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** 设备是否有蓝牙 */
    public boolean isAvailable() {
        return mAdapter != null;
    }

    /** 蓝牙是否已打开 */
    public boolean isBTopen() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    /** Null for a missing adapter or a malformed MAC. */
    public BluetoothDevice getDevByMac(String mac) {
        if (mAdapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return null;
        }
        return mAdapter.getRemoteDevice(mac);
    }

    public Set<BluetoothDevice> getPairedDev() {
        if (mAdapter == null) {
            return Collections.emptySet();
        }
        return mAdapter.getBondedDevices();
    }

    public boolean isDiscovering() {
        return mAdapter != null && mAdapter.isDiscovering();
    }

    public void startDiscovery() {
        if (mAdapter != null) {
            mAdapter.startDiscovery();
        }
    }

    public void cancelDiscovery() {
        if (mAdapter != null) {
            mAdapter.cancelDiscovery();
        }
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * Drops any current link and connects to the device in the background; a null device is
     * reported as a failed connect.
     */
    public synchronized void connect(BluetoothDevice device) {
        cancelThreads();
        if (device == null) {
            connectionFailed();
            return;
        }
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(BluetoothSocket socket) {
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        // The reader is running before STATE_CONNECTED goes out, so the handler can print at once.
        setState(STATE_CONNECTED);
    }

    /** 断开连接 */
    public void disconnect() {
        stop();
    }

    /** Closes the link without reporting it as lost. */
    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private synchronized void connectionFailed() {
        mState = STATE_NONE;
        mHandler.obtainMessage(MESSAGE_UNABLE_CONNECT).sendToTarget();
    }

    private synchronized void connectionLost() {
        mState = STATE_NONE;
        mConnectedThread = null;
        mHandler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
    }

    /** Writes raw bytes (ESC/POS commands); ignored unless connected. */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            r = mConnectedThread;
        }
        r.write(out);
    }

    /** 按指定编码发送文字 */
    public void sendMessage(String text, String charset) {
        if (text == null) {
            return;
        }
        try {
            write(text.getBytes(charset));
        } catch (UnsupportedEncodingException e) {
            write(text.getBytes());
        }
    }

    /**
     * 打印条码: CODE128 (code set B) with the digits printed below it, via ESC/POS GS k.
     */
    public void printBar(String code) {
        if (code == null || code.length() == 0) {
            return;
        }
        byte[] data = code.getBytes();
        byte[] cmd = new byte[15 + data.length];
        int i = 0;
        // GS h 80: bar height in dots
        cmd[i++] = 0x1d; cmd[i++] = 0x68; cmd[i++] = 80;
        // GS w 2: module width
        cmd[i++] = 0x1d; cmd[i++] = 0x77; cmd[i++] = 2;
        // GS H 2: human readable text below the bars
        cmd[i++] = 0x1d; cmd[i++] = 0x48; cmd[i++] = 2;
        // GS k 73 n {B data: CODE128, n counts the two code set bytes too
        cmd[i++] = 0x1d; cmd[i++] = 0x6b; cmd[i++] = 73; cmd[i++] = (byte) (data.length + 2);
        cmd[i++] = '{'; cmd[i++] = 'B';
        System.arraycopy(data, 0, cmd, i, data.length);
        write(cmd);
    }

    /** Opens the RFCOMM socket; connect() blocks, hence the thread. */
    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private BluetoothSocket mSocket;

        ConnectThread(BluetoothDevice device) {
            mDevice = device;
        }

        @Override
        public void run() {
            // Discovery slows a connection down.
            cancelDiscovery();
            try {
                mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mSocket.connect();
            } catch (IOException e) {
                Log.e(TAG, "unable to connect", e);
                cancel();
                synchronized (BluetoothManager.this) {
                    // A connect cancelled by a newer connect() or stop() is not a failure.
                    if (mConnectThread != this) {
                        return;
                    }
                    mConnectThread = null;
                    connectionFailed();
                }
                return;
            }
            synchronized (BluetoothManager.this) {
                if (mConnectThread != this) {
                    cancel();
                    return;
                }
                connected(mSocket);
            }
        }

        void cancel() {
            try {
                if (mSocket != null) {
                    mSocket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }

    /** Holds the open link; reading until the stream ends is what notices a lost link. */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;
        private InputStream mIn;
        private OutputStream mOut;
        private volatile boolean mClosed = false;

        ConnectedThread(BluetoothSocket socket) {
            mSocket = socket;
            try {
                mIn = socket.getInputStream();
                mOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "no socket streams", e);
            }
        }

        @Override
        public void run() {
            byte[] buffer = new byte[256];
            try {
                while (mIn != null && mIn.read(buffer) != -1) {
                    // 打印机回传的状态字节不处理
                }
            } catch (IOException e) {
                Log.e(TAG, "read failed", e);
            }
            if (!mClosed) {
                synchronized (BluetoothManager.this) {
                    if (mConnectedThread == this) {
                        connectionLost();
                    }
                }
            }
        }

        void write(byte[] buffer) {
            if (mOut == null) {
                return;
            }
            try {
                mOut.write(buffer);
                mOut.flush();
            } catch (IOException e) {
                Log.e(TAG, "write failed", e);
            }
        }

        void cancel() {
            mClosed = true;
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }
}
