/*
 * Sets up a shadow Bluetooth adapter and one shadow RFCOMM socket whose output is piped into a
 * buffer the tests read, after clearing the printer statics on DHApplication and AppUtils. Tests
 * create one per test, make devices with device(), wait on the main looper with await(), and read
 * the output with received(), awaitEnd() and text(). received() drains the pipe into a buffer that
 * only grows, so each call returns every byte written since construction.
 */
package com.wellavan.dhcloud.common.print;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Looper;

import app.support.util.AppUtils;

import com.wellavan.dhcloud.app.DHApplication;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * A Bluetooth printer on Robolectric's shadows: the adapter (on or off, with its bonded devices)
 * and the RFCOMM socket every device hands out; what the app writes to the socket is what the
 * printer got. Clears the app's printer statics, as a fresh start of the app would have them.
 */
public final class TestPrinter {
    /**
     * These are the bytes that awaitEnd expects after the printed text and that text() removes
     * from the decoded output.
     */
    public static final byte[] STATUS_REQUEST = {0x10, 0x04, 0x04};

    public final BluetoothAdapter adapter;
    public final BluetoothSocket socket;
    /**
     * The pipe has a 65536-byte buffer (1 << 16), and a writer blocks once it is full, so long
     * output must be drained by calling received().
     */
    private final PipedInputStream sink = new PipedInputStream(1 << 16);
    private final ByteArrayOutputStream got = new ByteArrayOutputStream();

    public TestPrinter(boolean enabled, BluetoothDevice... bonded) throws Exception {
        // These statics outlive a test; clearing them first keeps a printer, handler, callback or
        // dialog left by an earlier test out of this one.
        DHApplication.printer = null;
        DHApplication.handler = null;
        AppUtils.printCallback = null;
        AppUtils.dialog = null;
        Context app = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(enabled);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(bonded)));
        socket = ShadowBluetoothDevice.newInstance("00:00:00:00:00:00").createRfcommSocketToServiceRecord(UUID.randomUUID());
        // The socket's output stream is replaced by a pipe into sink, so every byte the app writes
        // can be read back.
        shadowOf(socket).setOutputStream(new PipedOutputStream(sink));
    }

    public static BluetoothDevice device(String address, String name, int bondState) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bondState);
        return device;
    }

    /** Runs the main looper until the condition holds, for up to 5 s; returns the condition. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // idleFor runs main-looper tasks due within the next 20 ms, while the real sleep gives
            // background threads time; the conditions waited on depend on both kinds of work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return true;
    }

    /** Every byte the printer got so far. */
    public byte[] received() throws Exception {
        int n;
        while ((n = sink.available()) > 0) {
            byte[] b = new byte[n];
            // read may return fewer bytes than available reported, so only the count it returns is
            // copied.
            got.write(b, 0, sink.read(b));
        }
        return got.toByteArray();
    }

    /** Waits until the printer got bytes ending with the given text's bytes and a status request. */
    public byte[] awaitEnd(String text, String charset) throws Exception {
        byte[] t = text.getBytes(charset);
        // For example, "第二单\n" is 7 GBK bytes, so end is 10 bytes long: the text followed by the
        // three request bytes.
        byte[] end = Arrays.copyOf(t, t.length + 3);
        System.arraycopy(STATUS_REQUEST, 0, end, t.length, 3);
        await(() -> {
            try {
                byte[] b = received();
                return b.length >= end.length
                        && Arrays.equals(Arrays.copyOfRange(b, b.length - end.length, b.length), end);
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so a read failure is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        });
        return received();
    }

    /** The text part of what was printed, in GBK, with the paper status requests left out. */
    public static String text(byte[] bytes) throws Exception {
        // The request is decoded with the same charset, so its characters match wherever they sit
        // in the decoded text.
        return new String(bytes, "GBK").replace(new String(STATUS_REQUEST, "GBK"), "");
    }
}
