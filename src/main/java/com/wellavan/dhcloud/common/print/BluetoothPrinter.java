/*
 * Keeps one RFCOMM connection to a printer. connect raises an attempt counter, drops the old
 * socket and starts a thread. That thread opens the socket, publishes its output stream, then
 * reads the printer's replies until the link ends. print and write send bytes from the caller's
 * thread, and only while the state is connected. Shared fields are guarded by the object's lock,
 * and each background step rechecks the attempt number, so a thread from an older connect neither
 * touches the newer socket nor sends messages. Results reach the caller only as Handler messages.
 */
package com.wellavan.dhcloud.common.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

/**
 * 蓝牙打印机: an ESC/POS printer reached over a Bluetooth SPP (RFCOMM) socket. State: 0 never
 * connected, 1 idle after a failed or lost connection, 2 connecting, 3 connected. Every change is
 * sent to the handler as what=1 with the state in arg1; what=5 is a print error, 6 a failed
 * connect, 7 paper out and 8 a lost connection.
 */
public class BluetoothPrinter {

    /**
     * The standard Serial Port Profile service UUID, which SPP devices advertise for RFCOMM.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final int STATE_IDLE = 1;
    private static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private static final int MESSAGE_STATE_CHANGE = 1;
    private static final int MESSAGE_PRINT_ERROR = 5;
    private static final int MESSAGE_CONNECT_FAILED = 6;
    private static final int MESSAGE_PAPER_OUT = 7;
    private static final int MESSAGE_CONNECTION_LOST = 8;

    // DLE EOT 4: the printer answers with its roll paper sensor status byte.
    private static final byte[] PAPER_STATUS_REQUEST = {0x10, 0x04, 0x04};

    private final BluetoothAdapter adapter;
    private final Handler handler;

    private int state = 0;
    private BluetoothSocket socket;
    private OutputStream out;
    /**
     * Remembers the last reported paper status, so MESSAGE_PAPER_OUT is sent once per run-out
     * rather than for every status byte. It is reset on each new connection.
     */
    private boolean paperOut = false;
    // Counts connect() calls, so a superseded connection attempt ends without reporting.
    private int attempt = 0;

    public BluetoothPrinter(Context context, Handler handler) {
        // BluetoothManager.getAdapter returns null on a device without Bluetooth. isAvailable
        // checks for that, and callers must check it before using the other adapter wrappers,
        // which call the adapter directly.
        this.adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        this.handler = handler;
    }

    public boolean isAvailable() {
        return adapter != null;
    }

    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized boolean isConnected() {
        // Reads the socket's own connection flag, which is false while connect is still blocking
        // even though socket is already set.
        return socket != null && socket.isConnected();
    }

    public Set<BluetoothDevice> getBondedDevices() {
        return adapter.getBondedDevices();
    }

    public boolean isDiscovering() {
        return adapter.isDiscovering();
    }

    public boolean startDiscovery() {
        return adapter.startDiscovery();
    }

    public BluetoothDevice getRemoteDevice(String address) {
        return adapter.getRemoteDevice(address);
    }

    /**
     * The bonded device with this address, or null when none is bonded.
     */
    public BluetoothDevice findDevice(String address) {
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            // Compares case-insensitively, so a stored address matches whatever case the adapter
            // reports.
            if (device.getAddress().equalsIgnoreCase(address)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Drops any current connection and connects to the device on a background thread.
     */
    public void connect(final BluetoothDevice device) {
        final int current;
        synchronized (this) {
            // Incrementing inside the lock before closeSocket means any thread still working on an
            // earlier attempt sees a different number at its next check and stops.
            current = ++attempt;
            closeSocket();
        }
        // The state is set on the caller's thread before the worker starts, so the connecting
        // message is queued ahead of any result from that worker.
        setState(STATE_CONNECTING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                runConnection(device, current);
            }
        }, "BluetoothPrinter").start();
    }

    /**
     * Sends the text in the given charset, then asks the printer for its paper status.
     */
    public void print(String text, String charset) {
        byte[] bytes;
        try {
            bytes = text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            handler.obtainMessage(MESSAGE_PRINT_ERROR).sendToTarget();
            return;
        }
        // One write, so a print that fails reports one error.
        byte[] data = Arrays.copyOf(bytes, bytes.length + PAPER_STATUS_REQUEST.length);
        // The status request is appended after the text. For example, 10 text bytes give a 13-byte
        // array with 10 04 04 at indexes 10 to 12.
        System.arraycopy(PAPER_STATUS_REQUEST, 0, data, bytes.length, PAPER_STATUS_REQUEST.length);
        write(data);
    }

    public void write(byte[] data) {
        OutputStream stream;
        synchronized (this) {
            // Only the stream is read under the lock; the write itself runs outside it, so a
            // blocking write does not hold up connect or the reader thread.
            stream = state == STATE_CONNECTED ? out : null;
        }
        if (stream == null) {
            handler.obtainMessage(MESSAGE_PRINT_ERROR).sendToTarget();
            return;
        }
        try {
            stream.write(data);
            stream.flush();
        } catch (IOException e) {
            handler.obtainMessage(MESSAGE_PRINT_ERROR).sendToTarget();
        }
    }

    private void runConnection(BluetoothDevice device, int current) {
        BluetoothSocket s;
        InputStream in;
        try {
            // Discovery is cancelled first because an ongoing scan slows down an RFCOMM connect.
            adapter.cancelDiscovery();
            s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            synchronized (this) {
                // Checked before the socket is published, so a socket made for an older attempt is
                // closed here and never replaces the newer one.
                if (current != attempt) {
                    s.close();
                    return;
                }
                // Published before the blocking connect, so a later connect can close it through
                // closeSocket. That makes s.connect throw, and this thread then stops at the
                // attempt check in the catch.
                socket = s;
            }
            s.connect();
            in = s.getInputStream();
            synchronized (this) {
                if (current != attempt) {
                    return;
                }
                // out is set only after connecting and only for the current attempt, so write
                // never gets a stream from a half-open or replaced socket.
                out = s.getOutputStream();
                paperOut = false;
            }
        } catch (IOException e) {
            synchronized (this) {
                // A newer attempt has already closed this socket; returning keeps this failure
                // from resetting the newer attempt's state or sending a report.
                if (current != attempt) {
                    return;
                }
                closeSocket();
            }
            handler.obtainMessage(MESSAGE_CONNECT_FAILED).sendToTarget();
            setState(STATE_IDLE);
            return;
        }
        setState(STATE_CONNECTED);
        // This loop is the only reader of the input stream. It ends on -1, or with an IOException
        // when closeSocket or the remote side breaks the link.
        byte[] buffer = new byte[64];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                for (int i = 0; i < n; i++) {
                    // A DLE EOT status byte has bits 1 and 4 set and bits 0 and 7 clear; bits 5
                    // and 6 both set mean the roll paper has run out.
                    if ((buffer[i] & 0x93) == 0x12) {
                        // For example, 0x72 & 0x93 = 0x12, so 0x72 is a status byte, and 0x72 &
                        // 0x60 = 0x60 means paper out; 0x12 alone is a status byte with paper
                        // present.
                        boolean end = (buffer[i] & 0x60) == 0x60;
                        // Reports only the change from present to out; paperOut then stays true
                        // until a status byte without both bits arrives.
                        if (end && !paperOut) {
                            handler.obtainMessage(MESSAGE_PAPER_OUT).sendToTarget();
                        }
                        paperOut = end;
                    }
                }
            }
        } catch (IOException e) {
            // the link is gone
        }
        synchronized (this) {
            // If a newer connect replaced this one, its socket is already closed and the loss must
            // not be reported.
            if (current != attempt) {
                return;
            }
            closeSocket();
        }
        handler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
        setState(STATE_IDLE);
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
        socket = null;
        out = null;
    }

    private void setState(int newState) {
        synchronized (this) {
            state = newState;
        }
        // The message carries the new state in arg1 and -1 in arg2; it is sent after the lock is
        // released.
        handler.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
    }
}
