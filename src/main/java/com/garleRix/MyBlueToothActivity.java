/*
 * Lists the bonded Bluetooth devices and connects the tapped one as the printer through the shared
 * DrawerService.workThread. onCreate starts DrawerService, copies the bonded set into devices and
 * builds one name/mac row per device in the same order, so a list position indexes straight into
 * devices. connect runs the blocking socket connect on a new thread and posts the outcome back to
 * the UI thread. There the status text and a toast are shown and, on success, the screen named by
 * the "activity" extra is brought back.
 */
package com.garleRix;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garleRix.service.DrawerService;
import com.privivel.app.hzjykj.AppInstance;
import com.privivel.app.hzjykj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 连接蓝牙打印机：列出已配对的蓝牙设备，点选后经 DrawerService.workThread 连接。
 * 带 "activity" 参数(Class)启动时，连接成功后回到该界面。
 */
public class MyBlueToothActivity extends Activity {
	private TextView ttConnectMsg;
	/**
	 * Filled once in onCreate; row i of the list shows devices.get(i).
	 */
	private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybluetooth_connectbtpaired);
		AppInstance.getInstance().addActivity(this);
		startService(new Intent(this, DrawerService.class));

		ttConnectMsg = (TextView) findViewById(R.id.ttConnectMsg);
		ListView listView = (ListView) findViewById(R.id.listViewSettingConnect);

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter returns null on hardware without Bluetooth; devices then stays empty
		// and the hint below is shown.
		if (adapter != null && adapter.getBondedDevices() != null)
			devices.addAll(adapter.getBondedDevices());
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (BluetoothDevice d : devices) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", d.getName());
			row.put("mac", d.getAddress());
			rows.add(row);
		}
		if (devices.isEmpty())
			ttConnectMsg.setText("没有已配对的蓝牙设备，请先在系统蓝牙设置中配对打印机");
		listView.setAdapter(new SimpleAdapter(this, rows, R.layout.mybluetooth_list_item_printernameandmac,
				new String[] { "name", "mac" }, new int[] { R.id.tvListItemPrinterName, R.id.tvListItemPrinterMac }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				connect(devices.get(position));
			}
		});
	}

	/**
	 * Called on the UI thread; the connect itself runs off it because an RFCOMM connect blocks
	 * until the printer answers or gives up.
	 */
	private void connect(final BluetoothDevice device) {
		ttConnectMsg.setText("正在连接 " + device.getName() + " ...");
		new Thread() {
			public void run() {
				// Replaces any earlier printer link, since Printer.connect closes the old socket
				// first.
				final boolean ok = DrawerService.workThread.connect(device);
				runOnUiThread(new Runnable() {
					public void run() {
						String msg = ok ? "已连接打印机 " + device.getName() : "连接 " + device.getName() + " 失败，请确认打印机已开机";
						ttConnectMsg.setText(msg);
						Toast.makeText(MyBlueToothActivity.this, msg, Toast.LENGTH_SHORT).show();
						// The extra is a Class object put by the caller; without it the screen
						// stays open after a successful connect so the user sees the result.
						Class<?> back = (Class<?>) getIntent().getSerializableExtra("activity");
						if (ok && back != null) {
							// 回到原界面（它仍在任务栈中则保留其内容）
							startActivity(new Intent(MyBlueToothActivity.this, back)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
							finish();
						}
					}
				});
			}
		}.start();
	}
}
