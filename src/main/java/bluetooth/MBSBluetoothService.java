package bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import fi.weltato.mbs.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The app's Bluetooth link to the sign: one RFCOMM (serial port profile) socket. connect() opens it
 * on a thread of its own; once connected one long-lived thread reads the socket and hands every
 * chunk to the Handler, while write() sends on the caller's thread.
 *
 * Handler messages: what 1 = state change (arg1 = new state: 0 none, 2 connecting, 3 connected),
 * 2 = bytes read (arg1 = count, obj = the bytes), 3 = bytes written (obj), 4 = device name
 * (Bundle "device_name"), 5 = a message to toast (Bundle "toast").
 */
public class MBSBluetoothService {
    private static final String TAG = "MBSBluetoothService";

    // Serial port profile UUID, the one the sign listens on
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Context mContext;
    private final Handler mHandler;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState;

    public MBSBluetoothService(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mState = STATE_NONE;
    }

    /**
     * Every state change is also reported to the Handler (what 1, arg1 = the new state).
     */
    private synchronized void setState(int state) {
        Log.d(TAG, "setState() " + mState + " -> " + state);
        mState = state;
        mHandler.obtainMessage(1, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Drops any attempt or link in progress and starts connecting to the device.
     */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        Log.d(TAG, "connect to: " + device);

        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        mConnectThread = new ConnectThread(device, secure);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * Starts the reading thread on the connected socket; the device name goes to the Handler before
     * the connected state, and write() works from the moment the state is STATE_CONNECTED.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        Log.d(TAG, "connected");

        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();

        Message msg = mHandler.obtainMessage(4);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        setState(STATE_CONNECTED);
    }

    /**
     * Closes everything; the threads it stops end without reporting anything.
     */
    public synchronized void stop() {
        Log.d(TAG, "stop");

        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        setState(STATE_NONE);
    }

    /**
     * Sends on the connected socket; does nothing unless connected.
     */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    private void sendToast(int stringID) {
        Message msg = mHandler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", mContext.getString(stringID));
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Reports a failed attempt, unless stop() or a newer connect() has already dropped it.
     */
    private synchronized void connectionFailed(ConnectThread thread) {
        if (mConnectThread != thread) return;
        mConnectThread = null;
        setState(STATE_NONE);
        sendToast(R.string.bt_conn_failed);
    }

    /**
     * Reports a lost link, unless stop() or a newer connect() has already dropped it.
     */
    private synchronized void connectionLost(ConnectedThread thread) {
        if (mConnectedThread != thread) return;
        mConnectedThread = null;
        thread.cancel();
        setState(STATE_NONE);
        sendToast(R.string.bt_conn_lost);
    }

    /**
     * Opens the socket and connects off the main thread; connect() blocks until it succeeds or
     * fails.
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private final boolean mmSecure;
        private BluetoothSocket mmSocket;

        ConnectThread(BluetoothDevice device, boolean secure) {
            mmDevice = device;
            mmSecure = secure;
        }

        @Override
        public void run() {
            try {
                if (mmSecure) {
                    mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                } else {
                    mmSocket = mmDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                }
                mmSocket.connect();
            } catch (IOException e) {
                Log.e(TAG, "connect failed", e);
                cancel();
                connectionFailed(this);
                return;
            }

            synchronized (MBSBluetoothService.this) {
                // stop() or a newer connect() came while connecting: this socket is not wanted
                if (mConnectThread != this) {
                    cancel();
                    return;
                }
                mConnectThread = null;
                connected(mmSocket, mmDevice);
            }
        }

        void cancel() {
            try {
                if (mmSocket != null) mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }

    /**
     * Reads the connected socket until it is closed; each read goes to the Handler in its own
     * array.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        private volatile boolean mmCanceled = false;

        ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "socket streams not created", e);
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            int bytes;

            while (true) {
                try {
                    bytes = mmInStream.read(buffer);
                } catch (IOException e) {
                    bytes = -1;
                }

                // Closed on purpose by cancel(): end quietly
                if (mmCanceled) break;

                if (bytes < 0) {
                    Log.e(TAG, "disconnected");
                    connectionLost(this);
                    break;
                }

                mHandler.obtainMessage(2, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
            }
        }

        void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                mmOutStream.flush();

                mHandler.obtainMessage(3, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        void cancel() {
            mmCanceled = true;
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connected socket failed", e);
            }
        }
    }
}
