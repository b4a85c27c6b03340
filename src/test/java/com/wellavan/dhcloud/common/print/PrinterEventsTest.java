/*
 * Records every AppUtils.PrintCallback call as a name in a list, then drives the printer through
 * TestPrinter's socket: connecting, a paper status answer, the link closing, a print on the dead
 * link and a failed reconnect. The whole ordered list is checked at the end. The second test asks
 * for two connects in a row and checks which content reached the printer first.
 */
package com.wellavan.dhcloud.common.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;

import androidx.appcompat.app.AppCompatActivity;

import app.store.keyvalue.KeyValueStore;
import app.support.util.AppUtils;

import com.wellavan.dhcloud.app.DHApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What the printer reports reaches AppUtils.PrintCallback under the name it declares for it. */
@RunWith(RobolectricTestRunner.class)
public class PrinterEventsTest {

    /**
     * Names are appended in the order the callbacks arrive, so comparing the whole list checks
     * both which events happened and their order.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void connectPaperOutLinkLossPrintErrorAndFailedConnectEachReachTheirCallback() throws Exception {
        BluetoothDevice paired = TestPrinter.device("00:11:22:33:44:55", "PT-210", BluetoothDevice.BOND_BONDED);
        TestPrinter printer = new TestPrinter(true, paired);
        KeyValueStore.putString("print_paired_address", "00:11:22:33:44:55");
        AppUtils.setPrintCallback(new AppUtils.PrintCallback() {
            public void onWaitingForConnection() { events.add("waiting"); }
            public void onConnecting() { events.add("connecting"); }
            public void onConnected() { events.add("connected"); }
            public void onDeviceUnavailable() { events.add("unavailable"); }
            public void onPrintError() { events.add("printError"); }
            public void onPaperOut() { events.add("paperOut"); }
            public void onPrinterOffline() { events.add("offline"); }
        });
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        AppUtils.connectPrinter(activity, "\n");
        assertTrue(TestPrinter.await(() -> events.contains("connected")));
        // the printer answers the status request: paper end (DLE EOT 4 status 0x72)
        shadowOf(printer.socket).getInputStreamFeeder().write(0x72);
        assertTrue(TestPrinter.await(() -> events.contains("paperOut")));
        // the printer is switched off: the link ends, and printing then fails
        shadowOf(printer.socket).getInputStreamFeeder().close();
        // Closing the feeder ends the socket's input stream; the list must then hold offline ahead
        // of waiting.
        assertTrue(TestPrinter.await(() -> events.contains("waiting")));
        DHApplication.printer.print("x", "GBK");
        // reconnecting to the paired printer fails while it is off
        AppUtils.connectPrinter(activity, "\n");
        // Nine is the length of the expected list below, so the wait ends once every callback has
        // arrived, or after five seconds.
        assertTrue(TestPrinter.await(() -> events.size() >= 9));

        assertEquals(Arrays.asList("connecting", "connected", "paperOut", "offline", "waiting",
                "printError", "connecting", "unavailable", "waiting"), events);
    }

    @Test
    public void aConnectAskedForAgainPrintsTheLatestContent() throws Exception {
        BluetoothDevice paired = TestPrinter.device("00:11:22:33:44:55", "PT-210", BluetoothDevice.BOND_BONDED);
        TestPrinter printer = new TestPrinter(true, paired);
        KeyValueStore.putString("print_paired_address", "00:11:22:33:44:55");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        AppUtils.connectPrinter(activity, "第一单\n");
        AppUtils.connectPrinter(activity, "第二单\n");

        // awaitEnd waits for the second content followed by a status request. With status requests
        // removed, the printed text must begin with that second content, so the first content was
        // not printed ahead of it.
        assertTrue(TestPrinter.text(printer.awaitEnd("第二单\n", "GBK")).startsWith("第二单\n"));
    }
}
