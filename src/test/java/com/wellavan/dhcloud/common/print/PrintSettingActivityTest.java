/*
 * Drives PrintSettingActivity against TestPrinter's shadow adapter. The first test opens it from
 * the print dialog with Bluetooth off, then follows enabling, discovery, the paper-width choice,
 * connecting and a test print, checking both KeyValueStore and what reached the socket. The second
 * test makes the connection fail and checks the failure dialog's message.
 */
package com.wellavan.dhcloud.common.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.store.keyvalue.KeyValueStore;
import app.support.util.AppUtils;

import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloudksffbm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Printer setup: PrintSettingActivity as the print prompt opens it, on a shadow Bluetooth printer. */
@RunWith(RobolectricTestRunner.class)
public class PrintSettingActivityTest {
    private static final String TEST_TEXT = "这里打印测试信息,蓝牙打印机连接成功!\n\n";

    /**
     * The bonded printer is listed from the adapter's bonded set, while the unbonded nearby
     * printer can only appear through a discovery broadcast.
     */
    private final BluetoothDevice bonded = TestPrinter.device("00:11:22:33:44:55", "PT-210", BluetoothDevice.BOND_BONDED);
    private final BluetoothDevice nearby = TestPrinter.device("66:77:88:99:AA:BB", "MPT-II", BluetoothDevice.BOND_NONE);

    @Test
    public void turnsBluetoothOnListsPrintersStoresPaperWidthAndConnectsTheTappedOne() throws Exception {
        TestPrinter printer = new TestPrinter(false, bonded);
        // The paired address is cleared before the print dialog is shown. The dialog's button1
        // starts PrintSettingActivity for a result, and that same intent is reused so the activity
        // is built exactly as the dialog starts it.
        KeyValueStore.putString("print_paired_address", "");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppUtils.showPrintDialog(host);
        AppUtils.dialog.findViewById(R.id.button1).performClick();
        IntentForResult setup = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(10010, setup.requestCode);
        PrintSettingActivity activity = Robolectric.buildActivity(PrintSettingActivity.class, setup.intent).setup().get();

        // Bluetooth is off: the screen asks to turn it on; once on, the bonded printer is listed
        IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertEquals(1000, enable.requestCode);
        // The adapter is switched on before the result is delivered, so the activity finds
        // Bluetooth enabled when it handles RESULT_OK.
        shadowOf(printer.adapter).setEnabled(true);
        shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null);
        // discovery adds the unbonded printer it finds, once
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, nearby));
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, nearby));
        // Idling the main looper delivers both broadcasts. The list then has three rows with the
        // found printer at position 2, which shows the repeated device was added only once.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.print_setting_lv);
        assertEquals(3, list.getCount());
        TextView row = list.getAdapter().getView(2, null, list).findViewById(R.id.dev_info);
        assertEquals("MPT-II(66:77:88:99:AA:BB)", row.getText().toString());

        activity.findViewById(R.id.print_type_picker).performClick();
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.print_type_58).performClick();
        // Picking the 58 option in the popup stores 1; the default of 0 in the read makes a
        // missing write fail.
        assertEquals(1L, KeyValueStore.getLong("selected_print_type", 0L));

        // tapping a printer connects to it; tapping it again once connected prints the test text
        list.performItemClick(null, 2, 0);
        // The connection is made on another thread, so the loop waits up to 250 times 20 ms for
        // getState() to return 3 before the second tap; that tap then prints instead of connecting
        // again.
        for (int i = 0; i < 250 && DHApplication.printer.getState() != 3; i++) {
            Thread.sleep(20);
        }
        list.performItemClick(null, 2, 0);
        assertTrue(TestPrinter.await(activity::isFinishing));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isSuccess", false));
        // the connection prints the start line and the test text; all of it in GBK
        assertEquals(TEST_TEXT + "\n" + TEST_TEXT, TestPrinter.text(printer.received()));
        // After the successful print, the tapped printer's address and name are the ones stored as
        // paired.
        assertEquals("66:77:88:99:AA:BB", KeyValueStore.getString("print_paired_address", ""));
        assertEquals("MPT-II", KeyValueStore.getString("print_paired_name", ""));
    }

    @Test
    public void failedConnectionShowsTheFailureDialog() throws Exception {
        TestPrinter printer = new TestPrinter(true, bonded);
        PrintSettingActivity activity = Robolectric.buildActivity(PrintSettingActivity.class).setup().get();
        // Here Bluetooth is on and the activity is built without the dialog's intent; with the
        // socket closed, tapping position 1 starts a connection that fails.
        printer.socket.close(); // the printer is switched off: connecting fails

        ((ListView) activity.findViewById(R.id.print_setting_lv)).performItemClick(null, 1, 0);

        assertTrue(TestPrinter.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.confirm_message) != null;
        }));
        // The message is read from the latest dialog only after await has seen it shown with a
        // confirm_message view.
        assertEquals("打印失败，请检查是否连接到正确的蓝牙打印机。", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.confirm_message)).getText().toString());
    }
}
