/*
 * Checks the two bridge handlers that turn a bill page into printer bytes. createBluetoothPrint
 * downloads a print page into the static BluetoothPrintHandlers.printTemplate, and bluetoothPrint
 * later renders that template for the paired printer. The tests share that static field with the
 * handlers, so each test sets it first. The first test runs the full path in order: download,
 * first print while connecting, a second print once connected, and a bad call. The second test
 * checks that a failed download clears a bill left from before.
 */
package com.wellavan.dhcloud.jsbridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import app.store.keyvalue.KeyValueStore;
import app.support.util.CommonUtil;

import backend.BackendServer;

import com.wellavan.dhcloud.common.print.TestPrinter;
import com.wellavan.dhcloud.common.print.table.HtmlTable;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloudksffbm.R;

import java.util.Arrays;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A page prints a bill: createBluetoothPrint fetches its print page, bluetoothPrint prints it. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrintHandlersTest {
    /**
     * Marks where the image part of the output begins; the text checks split the received bytes at
     * this sequence.
     */
    private static final byte[] IMAGE_START = {0x0A, 0x1B, 0x40, 0x1B, 0x61, 0x31};

    /**
     * Started by each test and stopped in tearDown, so each test method must assign it before
     * anything can fail.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void billPageIsFetchedThenPrintedOnThePairedPrinterOnceConnectedAndAtOnceWhenConnected() throws Exception {
        server = BackendServer.start();
        CommonUtil.setServerUrl(server.url());
        // A bonded device whose address matches the stored pairing below, so the handler has a
        // printer to connect to without any scanning.
        BluetoothDevice paired = TestPrinter.device("00:11:22:33:44:55", "PT-210", BluetoothDevice.BOND_BONDED);
        TestPrinter printer = new TestPrinter(true, paired);
        // The handler reads the paired printer's address from this key.
        KeyValueStore.putString("print_paired_address", "00:11:22:33:44:55");
        // Cleared so the await below can only succeed once this test's download has filled the
        // static template.
        BluetoothPrintHandlers.printTemplate = null;
        // Opened after the server URL is set, because the bill page URL is built from it.
        BridgeWebView webView = openBillPage();

        webView.handleMessages("[{\"handlerName\":\"createBluetoothPrint\",\"data\":{\"url\":\"" + server.url()
                + "/print/billTemplate.action?billId=DH202405060001\"},\"callbackId\":\"cb_1\"}]");
        assertTrue(TestPrinter.await(() -> BluetoothPrintHandlers.printTemplate != null));
        String print = "[{\"handlerName\":\"bluetoothPrint\",\"data\":{\"billId\":\"DH202405060001\","
                + "\"functionId\":\"orderPrint\"},\"callbackId\":\"cb_2\"}]";
        webView.handleMessages(print);
        // Blocks until the printer has received bytes ending in the two space-and-newline feed
        // lines, encoded in GBK, and returns everything received so far.
        byte[] got = printer.awaitEnd("  \n  \n", "GBK");

        // text lines in GBK, 32 columns as the page's '=' row sets; the logo as raster; the feed
        int image = indexOf(got, IMAGE_START);
        // The first occurrence of this sequence after the logo marks where text resumes; the three
        // bytes themselves are skipped below.
        int after = indexOf(got, new byte[] {0x1B, 0x61, 0x30});
        // Joins the text before the image and the text after the three-byte sequence, so the
        // raster bytes never reach the string comparison.
        String text = TestPrinter.text(Arrays.copyOfRange(got, 0, image))
                + TestPrinter.text(Arrays.copyOfRange(got, after + 3, got.length));
        // Each Chinese character takes two columns. The title row is 13 + 3×2 + 13 = 32 columns,
        // and the bill number row is 3×2 + 14 + 12 = 32.
        assertEquals("\n\n" + "\n"
                + pad(13) + "订货单" + pad(13) + "\n"
                + "单号：DH202405060001" + pad(12) + "\n"
                + "客户：鑫源便利店" + pad(16) + "\n"
                + "日期：2024-05-06 10:30" + pad(10) + "\n"
                + "--------------------------------\n"
                + "商品" + pad(12) + pad(2) + "数量" + pad(6) + "金额" + "\n"
                + "农夫山泉550ml" + pad(3) + pad(4) + "24" + pad(5) + "36.00" + "\n"
                + "康师傅红烧牛肉面" + pad(4) + "12" + pad(5) + "42.00" + "\n"
                + "--------------------------------\n"
                + "合计" + pad(12) + pad(9) + "￥78.00" + "\n"
                + "备注：送货前请电话联系" + pad(10)
                + "  \n  \n", text);
        // the 16x16 logo, black above and white below, scaled to 390 dots: 49 bytes a row
        int raster = image + IMAGE_START.length;
        // The fifth byte, 49, comes from 390 dots divided by 8 (48.75) rounded up to whole bytes.
        assertArrayEquals(new byte[] {0x1D, 0x76, 0x30, 0x00, 49, 0}, Arrays.copyOfRange(got, raster, raster + 6));
        // Two bytes past the checked header, the first raster byte has all bits set, as the black
        // top half of the logo gives.
        assertEquals((byte) 0xFF, got[raster + 8]);
        // The last byte before the sequence that resumes text is zero, which matches the white
        // lower half.
        assertEquals(0, got[after - 1]);

        // connected now: the next bluetoothPrint prints at once, without the start line
        webView.handleMessages(print);
        // received() holds every byte since the printer was made, so the second print is whatever
        // follows the first print's length.
        byte[] all = printer.received();
        byte[] again = Arrays.copyOfRange(all, got.length, all.length);
        // The second print must equal the first with its first four bytes dropped, and nothing
        // else may differ.
        assertArrayEquals(Arrays.copyOfRange(got, 4, got.length), again);

        // a call the handler cannot read replies fail with the reason
        webView.handleMessages("[{\"handlerName\":\"bluetoothPrint\",\"data\":\"x\",\"callbackId\":\"cb_3\"}]");
        // The fail reply is only read from the last script the WebView evaluated; no await is
        // used, so the reply is expected to have been sent synchronously.
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The reply object is cut out between the first '{' and the last '}', which drops the
        // surrounding JavaScript call.
        JSONObject reply = new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
        assertEquals("cb_3", reply.getString("responseId"));
        assertTrue(new JSONObject(reply.getString("responseData")).getString("errMsg").startsWith("bluetoothPrint:fail,"));
    }

    @Test
    public void aFailedTemplateDownloadAnswersFailAndDropsThePreviousBill() throws Exception {
        server = BackendServer.start();
        // A leftover template from an earlier bill; the assertNull at the end proves the failed
        // download cleared it rather than keeping it.
        BluetoothPrintHandlers.printTemplate = HtmlTable.parse(Jsoup.parse("<table><tr><td>上一单</td></tr></table>"));
        BridgeWebView webView = openBillPage();

        webView.handleMessages("[{\"handlerName\":\"createBluetoothPrint\",\"data\":{\"url\":\"" + server.url()
                + "/print/noSuchTemplate.action\"},\"callbackId\":\"cb_1\"}]");
        // String.valueOf turns the null seen before any script is evaluated into "null", so the
        // condition is false instead of throwing.
        assertTrue(TestPrinter.await(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("cb_1")));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        JSONObject reply = new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
        assertTrue(new JSONObject(reply.getString("responseData")).getString("errMsg").startsWith("createBluetoothPrint:fail,"));
        assertNull(BluetoothPrintHandlers.printTemplate);
    }

    /** The bill page of the backend stand-in, loaded in the app's web screen. */
    private BridgeWebView openBillPage() {
        // Served by the test backend, so the page counts as one of the app's own pages.
        String pageUrl = server.url() + "/h5fw/order/detail.html";
        H5ContentActivity activity = Robolectric.buildActivity(H5ContentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), H5ContentActivity.class).putExtra("url", pageUrl)).setup().get();
        BridgeWebView webView = activity.findViewById(R.id.h5_webView);
        // The web client's page-finished step is run directly so the bridge sets itself up as if
        // the page had loaded.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, pageUrl);
        return webView;
    }

    /**
     * Returns the index of the first match, or -1 when part never occurs; the loop bound keeps
     * each compared slice inside data.
     */
    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return i;
            }
        }
        return -1;
    }

    private static String pad(int n) {
        // A new char array is zero-filled, and each zero becomes a space; pad(0) gives an empty
        // string.
        return new String(new char[n]).replace('\0', ' ');
    }
}
