/*
 * Registers two bridge handlers on a web view that let the page load a print template from a URL
 * and then print it over Bluetooth. createBluetoothPrint downloads and parses the HTML on a
 * background thread into the shared static printTemplate. bluetoothPrint reads that field, so it
 * has to be called after the download has finished. When the printer is not ready, bluetoothPrint
 * installs a PrintCallback through AppUtils, starts a connection and prints from onConnected;
 * otherwise it prints at once. Errors are sent back to the page as JSON with an errMsg field.
 */
package com.wellavan.dhcloud.jsbridge;

import android.app.Activity;
import android.graphics.Bitmap;

import app.support.util.AppUtils;
import app.support.util.FileLogger;

import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.print.BitmapPrinter;
import com.wellavan.dhcloud.common.print.BluetoothPrinter;
import com.wellavan.dhcloud.common.print.table.HtmlTable;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * 蓝牙打印工具类
 *
 */
public class BluetoothPrintHandlers {

    /**
     * Set by the download in createBluetoothPrint and read by bluetoothPrint; while it is null
     * (the download still running or failed), bluetoothPrint prints nothing.
     */
    public static volatile HtmlTable printTemplate;
    /** Answers createBluetoothPrint with an errMsg of "createBluetoothPrint:fail," and the exception's message. */
    private static void answerCreateFail(CallbackFunction callback, Exception e) {
        // If put throws, the exception is swallowed and the empty object "{}" is still sent to the
        // page.
        JSONObject error = new JSONObject();
        try {
            error.put("errMsg", "createBluetoothPrint:fail," + e.getMessage());
        } catch (JSONException je) {
        }
        callback.onResult(error.toString());
    }

    /**
     * Call this before the page invokes either handler name; the activity is only used to show the
     * print dialog when the printer is offline, unavailable or reports an error.
     */
    public static void registerPrintHandlers(final Activity activity, BridgeWebView webView) {
        webView.registerHandler( "createBluetoothPrint", new MessageHandler(){

            @Override
            public void handle(String data, CallbackFunction callback) {
                try {
                    JSONObject jo = new JSONObject(data);

                    // Data without a "url" key does nothing and sends no reply, while data that is
                    // not valid JSON throws from the constructor above into the outer catch, which
                    // answers fail.
                    if (jo.has("url")) {

                        String url = jo.optString("url", "");

                        // The fetch runs on a new thread, so this handler returns before the
                        // template is ready. The previous bill's template is dropped first; on
                        // IOException the error is logged and the page gets the fail reply.
                        printTemplate = null;
                        new Thread(() -> {
                            try {
                                // Jsoup.connect(url).get() downloads the page and parses it into a
                                // Document, which HtmlTable.parse turns into the template.
                                printTemplate = HtmlTable.parse(Jsoup.connect(url).get());
                            } catch (IOException e) {
                                e.printStackTrace();
                                FileLogger.logError("\u6253\u5370\u6a21\u677f\u6570\u636e\u9519\u8bef");
                                // This reply is sent from the download thread, not from the thread
                                // that called handle.
                                if (callback != null) {
                                    answerCreateFail(callback, e);
                                }
                            }
                        }).start();
                    }
                } catch (Exception e) {
                    // Reached mainly when data is not valid JSON; the reply uses the same errMsg
                    // format as the download failure.
                    if (callback != null) {
                        answerCreateFail(callback, e);

                        FileLogger.logError("\u6253\u5370\u6a21\u677f\u6570\u636e\u9519\u8bef");
                    }
                }
            }
        });

        webView.registerHandler("bluetoothPrint", new MessageHandler() {

            @Override
            public void handle(String data, CallbackFunction callback) {
                try {
                    JSONObject jo = new JSONObject(data);

                    String billId = jo.optString("billId", "");
                    String functionId = jo.optString("functionId", "");
                    // Any one of three conditions sends the call down the connect path: no printer
                    // object, a printer that is not connected, or a state other than
                    // STATE_CONNECTED. The null check comes first so the later calls cannot run on
                    // a null printer.
                    if (DHApplication.printer == null ||!DHApplication.printer.isConnected() ||
                            DHApplication.printer.getState() != BluetoothPrinter.STATE_CONNECTED) {// 连接打印机

                        // The callback is installed before connectPrinter so that onConnected can
                        // print once the link is up; onConnecting, onWaitingForConnection and
                        // onPaperOut do nothing.
                        AppUtils.setPrintCallback(new AppUtils.PrintCallback(){

                            @Override
                            public void onConnecting() {
                            }

                            @Override
                            public void onPrinterOffline() {
                                AppUtils.showPrintDialog(activity);
                            }

                            @Override
                            public void onWaitingForConnection() {
                            }

                            @Override
                            public void onConnected() {
                                // printTemplate is read when the connection completes, not when
                                // bluetoothPrint was called, so a template whose download finished
                                // in between is the one printed.
                                if (printTemplate != null) {
                                    // buildPrintLines yields a mix of items. Bitmaps are passed
                                    // through thresholdBitmap with 85 and then printBitmap; every
                                    // other item is printed as its toString text, encoded as GBK.
                                    for (Object item : printTemplate.buildPrintLines()) {
                                        if (item instanceof Bitmap) {
                                            Bitmap bit = BitmapPrinter.thresholdBitmap((Bitmap) item, 85);
                                            BitmapPrinter.printBitmap(bit);
                                        } else {

                                            DHApplication.printer.print(item.toString(), "GBK");
                                        }
                                    }

                                    // 走纸
                                    DHApplication.printer.print("  \n  \n",
                                            "GBK");
                                }
                            }

                            @Override
                            public void onDeviceUnavailable() {
                                AppUtils.showPrintDialog(activity);
                            }

                            @Override
                            public void onPaperOut() {
                            }

                            @Override
                            public void onPrintError() {
                                AppUtils.showPrintDialog(activity);
                            }

                        });

                        // The handler returns right after starting the connection and sends no
                        // reply; any printing happens later in the callback above.
                        AppUtils.connectPrinter(activity, "\n");

                        return;
                    } else {// 打印机已连接，直接打印
                        // This loop duplicates the one in onConnected, so any change to the print
                        // format must be made in both places.
                        if (printTemplate != null) {
                            for (Object item : printTemplate.buildPrintLines()) {
                                if (item instanceof Bitmap) {
                                    Bitmap bit = BitmapPrinter.thresholdBitmap((Bitmap) item, 85);
                                    BitmapPrinter.printBitmap(bit);
                                } else {

                                    DHApplication.printer.print(item.toString(), "GBK");
                                }
                            }

                            // 走纸
                            DHApplication.printer.print("  \n  \n",
                                    "GBK");
                        }
                    }
                } catch (Exception e) {
                    // The page receives an errMsg of "bluetoothPrint:fail," followed by the
                    // exception message.
                    if (callback != null) {
                        JSONObject error = new JSONObject();
                        try {
                            error.put("errMsg", "bluetoothPrint:fail,"
                                    + e.getMessage());
                        } catch (JSONException je) {
                        }

                        callback.onResult(error.toString());
                    }
                }
            }

        });
    }
}
