/*
 * Drives the configuration screen: a grid of tiles for the Bluetooth toggle, connect or
 * disconnect, reader search, and device, UHF and scanner settings, plus two labels with the
 * connected reader's name and address. The adapter and both labels are static, so the static
 * refreshConfig can redraw them without a fragment instance, but only after onActivityCreated has
 * assigned them. The Bluetooth toggle and reconnect show a progress dialog and redraw after a
 * fixed delay of 3 or 7 seconds, without waiting for any state callback. On first creation,
 * signalled by MainActivity.createdFlag, it tries once to reconnect to the last saved reader.
 */
package com.solbeto.demo.dotrapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import com.solbeto.demo.dotrlib.DeviceSettings;

public class ConfigFragment extends Fragment {
	GridView configGrid;
	ProgressDialog progressDialog;
	static TextView deviceNameView;
	static TextView deviceMacView;
	protected static int refreshCounter;
	/**
	 * Elapsed-realtime timestamp of the last accepted grid tap, used to drop taps that come less
	 * than one second later.
	 */
	long lastClickTime = 0;
	/**
	 * Assigned from the host activity in onActivityCreated; disconnectDevice and connectLastDevice
	 * depend on it being set.
	 */
	MainActivity mainActivity = null;

	/**
	 * Shared by all instances of this fragment and created only once, so later instances reuse the
	 * adapter built with the first context.
	 */
	static ConfigGridAdapter2 configAdapter;

	public ConfigFragment() {
	}

	/**
	 * Only the adapter is null-checked; the two label views are written without a check, so this
	 * must not run before onActivityCreated has assigned them.
	 */
	protected static void refreshConfig() {
		updateDeviceInfo();
		if (configAdapter != null) {
			configAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * When Bluetooth is on, the reader is disconnected before the adapter is disabled, so the
	 * connection is closed while the radio is still up.
	 */
	private void toggleBluetooth() {
		Handler handler = new Handler();

		if (DeviceSettings.DeviceModels.BluetoothState.BluetoothController.isEnabled()) {
			disconnectDevice();
			progressDialog = ProgressDialog.show(getActivity(),
					getString(R.string.string_bluetooth_title),
					getString(R.string.string_bluetooth_turn_off));
			DeviceSettings.DeviceModels.BluetoothState.BluetoothController.disableAdapter();
		} else {
			progressDialog = ProgressDialog.show(getActivity(),
					getString(R.string.string_bluetooth_title),
					getString(R.string.string_bluetooth_turn_on));
			DeviceSettings.DeviceModels.BluetoothState.BluetoothController.enableAdapter();

		}

		// After 3000 ms the grid is redrawn and the dialog closed, whatever the adapter's actual
		// state is at that moment.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				configAdapter.notifyDataSetChanged();
				progressDialog.dismiss();
			}
		}, 3000);

	}

	private void openReaderSearch() {

		// Reader search needs only the Bluetooth adapter to be on, not an active reader
		// connection; otherwise a toast asks the user to turn Bluetooth on.
		if (DeviceSettings.DeviceModels.BluetoothState.BluetoothController.isEnabled()) {
			Intent i = new Intent(getContext(), ConfigSearchReaderActivity.class);
			startActivity(i);
		} else {
			Toast.makeText(getActivity(),
					getString(R.string.string_bluetooth_please_turn_on), Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void openDeviceConfig() {
		// Like the UHF and scanner settings, this screen opens only with an active reader
		// connection and otherwise ignores the tap.
		if (!DeviceSettings.DeviceModels.BluetoothState.isActive())
			return;
		Intent i = new Intent(getContext(), DeviceConfigActivity.class);
		startActivity(i);
	}

	private void openUhfConfig() {
			if (!DeviceSettings.DeviceModels.BluetoothState.isActive())
				return;
		Intent i = new Intent(getContext(), UHFConfigActivity.class);
		startActivity(i);
	}

	// Level 0 means no scanner, level 4 uses the system scan settings screen
	private void openScannerConfig() {
		if (DeviceSettings.Scanner.ScannerType.get() == 0)
			return;
		Intent i;
		if (!DeviceSettings.DeviceModels.BluetoothState.isActive())
			return;

		// Scanner type 4 opens a settings screen by intent action, not this app's
		// ScannerConfigActivity.
		if (DeviceSettings.Scanner.ScannerType.get() == 4) {
			i = new Intent("device.common.LAUNCH_SCAN_SETTING");

			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else
			i = new Intent(getContext(), ScannerConfigActivity.class);
		startActivity(i);
	}

	private static void updateDeviceInfo() {
		// The name view gets getName() and the MAC view gets getAddress(); both show "-"
		// while no reader is connected.
		if (DeviceSettings.DeviceModels.BluetoothState.isActive()) {
			deviceNameView.setText(DeviceSettings.DeviceModels.BluetoothState.getName());
			deviceMacView.setText(DeviceSettings.DeviceModels.BluetoothState.getAddress());
		} else {
			deviceNameView.setText("-");
			deviceMacView.setText("-");
		}
	}

	private void disconnectDevice() {
		mainActivity.disconnectDevice();
	}

	private void connectLastDevice() {
		// The dialog and delayed refresh appear only when tryReconnectLastDevice reports that an
		// attempt started.
		if (mainActivity.tryReconnectLastDevice()) {
			Handler handler = new Handler();
			progressDialog = ProgressDialog.show(getActivity(),
					"Device Connect : "
							+ DeviceSettings.DeviceModels.BluetoothState.getSavedName(),
					"Please wait.");
			// After 7000 ms the dialog is dismissed and refreshConfig updates the labels and
			// redraws the grid once more.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					configAdapter.notifyDataSetChanged();
					progressDialog.dismiss();

					refreshConfig();
				}
			}, 7000);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_main_fragment_config,
				container, false);


		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be MainActivity; any other host throws ClassCastException
		// here.
		if (mainActivity == null)
			mainActivity = (MainActivity) getActivity();
		configGrid = (GridView) getActivity().findViewById(
				R.id.gridView_config);

		// The static adapter survives fragment recreation and is attached again to each new grid.
		if (configAdapter == null) {
			configAdapter = new ConfigGridAdapter2(getContext());
		}
		configGrid.setAdapter(configAdapter);

		deviceNameView = (TextView) getActivity().findViewById(
				R.id.textView_device_name);
		deviceMacView = (TextView) getActivity().findViewById(
				R.id.textView_device_mac);
		// Clearing the flag before reconnecting makes the automatic reconnect happen only once per
		// flag set, not on every recreation of this fragment.
		if (mainActivity.createdFlag == 1) {
			mainActivity.createdFlag = 0;

			// Automatic reconnect runs only when Bluetooth is on and no reader is connected yet.
			if (DeviceSettings.DeviceModels.BluetoothState.BluetoothController.isEnabled() && !DeviceSettings.DeviceModels.BluetoothState.isActive()) {
				connectLastDevice();
			}
		}

		configGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {

				// Ignore repeated taps within one second
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
					return;
				}

				// Only accepted taps move the timestamp; for example, a tap at 5400 ms after one
				// accepted at 5000 ms is ignored, and the next tap at 6100 ms is accepted.
				lastClickTime = SystemClock.elapsedRealtime();

				switch (position) {
					case 0: // Bluetooth
						toggleBluetooth();
						break;

					case 1: // Connect
						// The connect tile toggles: it disconnects an active reader, otherwise
						// reconnects the last one, and does nothing while Bluetooth is off.
						if (DeviceSettings.DeviceModels.BluetoothState.BluetoothController.isEnabled()) {
							if (DeviceSettings.DeviceModels.BluetoothState.isActive()) {
									disconnectDevice();

							} else
								connectLastDevice();
						}
						break;

					case 2: // Search Reader
						openReaderSearch();
						break;
					case 3: // Device Config
						openDeviceConfig();
						break;
					case 4: // UHF Config
						openUhfConfig();
						break;
					case 5: // Barcode Config
						openScannerConfig();
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	public void onPause() {
		// Refreshes the labels and tiles before the fragment leaves the foreground.
		refreshConfig();
		super.onPause();
	}
}
