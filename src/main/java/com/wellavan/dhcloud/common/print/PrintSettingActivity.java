/*
 * Lists Bluetooth printers, connects to the one the user taps, prints a test line and closes the
 * screen, reporting whether a connection is up. initData builds the device list, its adapter and
 * the broadcast registrations that initViews and the receiver then use. Bonded devices are added
 * first, and devices found by discovery are added later through the receiver, with addDevice
 * dropping repeats by address. Connection outcomes arrive through the callback that
 * initPrinterCallbacks installs in AppUtils, and that callback updates the shared connected,
 * connectedLabel and paired fields. The chosen paper type is stored as 0 or 1 under
 * "selected_print_type".
 */
package com.wellavan.dhcloud.common.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.support.util.AppUtils;
import app.store.keyvalue.KeyValueStore;

import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.print.escpos.PrintData;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloudksffbm.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class PrintSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rows shown after the list's header view, in order; each entry's remark holds the device
     * address and its text holds the device name.
     */
    private ArrayList<PrintData> deviceList;
    private PrintAdapter deviceAdapter;
    /**
     * Device built from the tapped address and passed to connect; it is assigned but not read
     * again in this class.
     */
    private BluetoothDevice connectedDevice = null;
    /**
     * Holds "address(name)" for the device last tapped or restored from storage, and is empty when
     * none is known; the item click matches it by prefix to decide between printing and
     * connecting.
     */
    private String connectedLabel = "";
    /**
     * Sent to the printer in GBK encoding after a successful connection, or when an already
     * connected device is tapped again.
     */
    private String testText = "这里打印测试信息,蓝牙打印机连接成功!\n\n";
    /**
     * Set by each printer callback and returned to the caller as the "isSuccess" extra.
     */
    private boolean connected = false;
    /**
     * Address and name of the tapped device, saved to KeyValueStore once onConnected fires and
     * read back in onPaperOut.
     */
    private String pairedAddress;
    private String pairedName;

    private ListView listView;

    /**
     * 设备搜索
     */
    private void startDiscovery() {
        // Bonded devices are listed before discovery starts, which is why the receiver skips
        // bonded devices it finds.
        Set<BluetoothDevice> pairedDevices = DHApplication.printer.getBondedDevices();//获取已匹配设备
        if (pairedDevices != null && pairedDevices.size() > 0) {
            for (Iterator<BluetoothDevice> it = pairedDevices.iterator(); it.hasNext(); ) {
                PrintData ptData = new PrintData();
                BluetoothDevice bd = it.next();
                ptData.text = bd.getName();
                ptData.remark = bd.getAddress();
                bd.getBondState();
                addDevice(ptData);
            }
        }
        if (DHApplication.printer.isDiscovering()) {
            scanLoading.setVisibility(View.GONE);
        }
        DHApplication.printer.startDiscovery();
        scanLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finishWithResult());

        listView = findViewById(R.id.print_setting_lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                    long l) {

                // Position 0 is the header view, so a tapped row at position i maps to deviceList
                // index i - 1; for example the first device row has i = 1 and reads index 0.
                if (i == 0) {
                    return;
                }
                scanLoading.setVisibility(View.GONE);
                String address = deviceList.get(i - 1).remark;

                // 已连接该设备时直接打印测试信息
                if (connectedLabel != null && connectedLabel.startsWith(address)
                        && DHApplication.printer.isEnabled() && DHApplication.printer.getState() == BluetoothPrinter.STATE_CONNECTED) {
                    if (!TextUtils.isEmpty(testText)) {
                        DHApplication.printer.print(testText, "GBK");
                    }

                } else {
                    connectedDevice = DHApplication.printer.getRemoteDevice(address);
                    DHApplication.printer.connect(connectedDevice);
                    // The label is set before the connection result is known; the offline,
                    // unavailable and print error callbacks clear it again.
                    connectedLabel = deviceList.get(i - 1).remark + "(" + deviceList.get((i - 1)).text + ")";
                    showLoading("正在连接...");
                    pairedName = deviceList.get((i - 1)).text;
                    pairedAddress = deviceList.get(i - 1).remark;
                }
            }
        });

        // The header is added before setAdapter, the order in which ListView accepts a header
        // view.
        headerView = View.inflate(context, R.layout.print_setting_head_layout, null);
        scanLoading = headerView.findViewById(R.id.print_scan_loading);
        currentPtName = headerView.findViewById(R.id.print_current_pt_name);
        currentPtLayout = headerView.findViewById(R.id.print_current_pt);

        typePicker = headerView.findViewById(R.id.print_type_picker);
        arrowIv = headerView.findViewById(R.id.print_arrow_iv);
        typePickerLayout = headerView.findViewById(R.id.print_type_picker_ll);
        typePicker.setOnClickListener(this);

        //添加ListView Item之前添加
        listView.addHeaderView(headerView);
        //给ListView添加适配器
        listView.setAdapter(deviceAdapter);


        popupView = LayoutInflater.from(this).inflate(R.layout.print_type_picker_pop, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable plus outside touch lets a tap outside the popup dismiss it, and
        // the dismiss listener then resets the arrow to point down.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowIv.setImageResource(R.drawable.sanjiao_xia);
            }
        });
        type80View = (TextView) popupView.findViewById(R.id.print_type_80);
        type58View = (TextView) popupView.findViewById(R.id.print_type_58);
        type80View.setOnClickListener(this);
        type58View.setOnClickListener(this);
        typePicker.setText(type80View.getText());

        // 0 selects the type80 view and 1 the type58 view; any other stored value keeps the type80
        // label set just above and leaves both colours unchanged.
        long select = KeyValueStore.getLong("selected_print_type", 0L);
        if (select == 0L) {
            this.typePicker.setText(type80View.getText());
            type58View.setTextColor(Color.parseColor("#1a1a1a"));
            type80View.setTextColor(Color.parseColor("#ff9008"));
        } else if (select == 1L) {
            this.typePicker.setText(type58View.getText());
            type80View.setTextColor(Color.parseColor("#1a1a1a"));
            type58View.setTextColor(Color.parseColor("#ff9008"));
        }
        // The callback is installed before connectPrinter is called.
        initPrinterCallbacks();
        AppUtils.connectPrinter(this, "\n");
        //请求开启蓝牙
        if (!DHApplication.printer.isEnabled()) {
            // Request code 1000 is matched in onActivityResult, which starts discovery only if the
            // user turned Bluetooth on.
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 1000);
        } else {
            startDiscovery();
        }
    }

    public void initPrinterCallbacks() {
        AppUtils.setPrintCallback(new AppUtils.PrintCallback() {
            @Override
            public void onDeviceUnavailable() {
                connected = false;
                hideLoading();
                connectedLabel = "";
                currentPtLayout.setVisibility(View.GONE);
                refreshWindow();

                // The isShowing check keeps repeated failure callbacks from stacking the same
                // dialog.
                if (!failureDialog.isShowing()) {
                    failureDialog.show();
                }
            }

            @Override
            public void onConnecting() {
                connected = false;
            }

            @Override
            public void onPrinterOffline() {
                connected = false;
                hideLoading();
                currentPtLayout.setVisibility(View.GONE);
                refreshWindow();
                connectedLabel = "";

                if (!failureDialog.isShowing()) {
                    failureDialog.show();
                }
            }

            @Override
            public void onWaitingForConnection() {
                connected = false;
                Log.d("PrintSettingActivity", "等待连接...");
            }

            @Override
            public void onConnected() {
                connected = true;
                hideLoading();
                // Prints the test line on every successful connection, then closes with
                // "isSuccess" true for the caller.
                DHApplication.printer.print(testText, "GBK");
                // pairedAddress is only set by tapping a row or by onPaperOut, so a connection
                // started elsewhere does not overwrite the stored pairing.
                if (!TextUtils.isEmpty(pairedAddress)) {
                    KeyValueStore.putString("print_paired_address", pairedAddress);
                    KeyValueStore.putString("print_paired_name", pairedName != null ? pairedName : "");
                }
                finishWithResult();
            }

            @Override
            public void onPrintError() {
                connected = false;
                connectedLabel = "";
                currentPtLayout.setVisibility(View.GONE);
                refreshWindow();
                Toast.makeText(context, getString(R.string.ZKGJ001252), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPaperOut() {
                hideLoading();
                currentPtLayout.setVisibility(View.VISIBLE);
                connected = true;
                // Restores the stored pairing to show which printer is current; for an address "X"
                // and name "P" the label becomes "X(P)", and an empty stored address leaves the
                // label as it was.
                pairedAddress = KeyValueStore.getString("print_paired_address", "");
                pairedName = KeyValueStore.getString("print_paired_name", "");
                if (!TextUtils.isEmpty(pairedAddress)) {
                    connectedLabel = pairedAddress + "(" + pairedName + ")";
                }
                if (!TextUtils.isEmpty(connectedLabel)) {
                    currentPtName.setText(connectedLabel);
                }
                // The caller can pass the "back" extra to have this screen close as soon as this
                // callback fires.
                if (getIntent() != null &&
                        getIntent().getBooleanExtra("back", false)) {
                    finishWithResult();
                }
            }
        });

        // The single button restarts discovery and shows the scan spinner, so the user can pick a
        // different printer after a failure.
        failureDialog = new ConfirmDialog(context,
                getString(R.string.ZKGJ002419), "打印失败，请检查是否连接到正确的蓝牙打印机。", ConfirmDialog.TYPE_ONE_BUTTON, new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onClick(View v) {
                DHApplication.printer.startDiscovery();
                scanLoading.setVisibility(View.VISIBLE);
                failureDialog.dismiss();
            }
        });
    }

    /**
     * Every exit path (back icon, back key, onConnected, onPaperOut) goes through here; the result
     * code is always RESULT_CANCELED, so callers learn the outcome only from the "isSuccess"
     * extra.
     */
    public void finishWithResult() {
        Intent retIntent = new Intent();
        retIntent.putExtra("isSuccess", connected);
        setResult(RESULT_CANCELED, retIntent);
        this.finish();
    }

    /**
     * 刷新界面
     */
    public void refreshWindow() {
        // new Handler() binds to the calling thread's Looper, so the invalidate runs on that
        // thread's next message pass rather than inside the current callback.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                getWindow().getDecorView().invalidate();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Declining the enable request leaves the list empty, because discovery is started only
        // here or in initViews when Bluetooth is already on.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            Toast.makeText(this, "蓝牙已打开", Toast.LENGTH_SHORT).show();
            startDiscovery();
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.print_type_80:
                typePicker.setText(type80View.getText());
                type58View.setTextColor(Color.parseColor("#1a1a1a"));
                type80View.setTextColor(Color.parseColor("#ff9008"));
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                KeyValueStore.putLong("selected_print_type", 0L);
                break;
            case R.id.print_type_58:
                typePicker.setText((type58View.getText()));
                type80View.setTextColor(Color.parseColor("#1a1a1a"));
                type58View.setTextColor(Color.parseColor("#ff9008"));
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                KeyValueStore.putLong("selected_print_type", 1L);
                break;
            case R.id.print_type_picker:
                if (!popupWindow.isShowing()) {
                    // The popup takes the picker row's current width so that the options line up
                    // under it; the arrow points up while the popup is open.
                    popupWindow.setWidth(typePickerLayout.getWidth());
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.showAsDropDown(typePickerLayout);
                    arrowIv.setImageResource(R.drawable.sanjiao_shang);
                    popupWindow.setFocusable(true);
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in initData; a single unregister call covers the receiver
        // for both filters.
        unregisterReceiver(bluetoothReceiver);
        // Clearing the callback stops AppUtils from delivering printer events to this finished
        // activity.
        AppUtils.setPrintCallback(null);
    }

    private View headerView;
    private ImageView scanLoading;
    private TextView currentPtName;
    private LinearLayout currentPtLayout;
    private TextView typePicker;
    private LinearLayout typePickerLayout;
    private ImageView arrowIv;
    private PopupWindow popupWindow;
    private View popupView;
    private TextView type80View;
    private TextView type58View;
    private ConfirmDialog failureDialog;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void initData() {
        deviceList = new ArrayList<>();
        // The adapter wraps this same list, so initViews must run after this to attach a non-null
        // adapter.
        deviceAdapter = new PrintAdapter(this, deviceList);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);//发现附近设备广播
        // The same receiver is registered twice, once per action, and both actions arrive in its
        // single onReceive.
        registerReceiver(bluetoothReceiver, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);//结束搜索
        registerReceiver(bluetoothReceiver, filter);
    }

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                //发现设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices are already listed by startDiscovery, so only unbonded ones are
                // considered here; the address check also skips devices already in the list.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {//没绑定的设备
                    boolean find = false;
                    for (int i = 0; i < deviceList.size(); i++) {
                        if (deviceList.get(i).remark.equals(device.getAddress())) {
                            find = true;
                        }
                    }
                    if (!find) {
                        PrintData ptData = new PrintData();
                        ptData.text = device.getName();
                        ptData.remark = device.getAddress();
                        device.getBondState();

                        addDevice(ptData);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Discovery ending only hides the spinner; the devices already found stay in the
                // list.
                scanLoading.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Appends a device only if no entry has the same address in remark, so repeated discovery
     * results and bonded devices appear once; it does nothing when deviceList is still null.
     */
    public void addDevice(PrintData ptData) {
        boolean find = false;
        if (deviceList != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceList.get(i).remark.equals(ptData.remark)) {
                    find = true;
                    break;
                }
            }
        }
        if (!find) {
            if (deviceList != null) {
                deviceList.add(ptData);
                // The adapter gets the same list back and is then notified, so the new row is
                // drawn with its position shifted by one for the header.
                deviceAdapter.setItems(deviceList);
                deviceAdapter.notifyDataSetChanged();
                refreshWindow();
            }
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.print_setting_layout;
    }
}
