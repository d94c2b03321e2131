/*
 * Shows the inventory list of scanned RFID tags and barcodes with a running total. The adapter and
 * total label are static, so other classes can call addScanResult, clearScanData and
 * updateTotalCount directly, but only after setupListView has run. addScanResult parses one raw
 * scan string into a ScanRecord and hands it to the adapter's addOrIncrement. A long press stores
 * the row position, and the context menu then uses it to delete the row or to pass the row's
 * trimmed tag data to the read, single search, LED or write activity.
 */
package com.solbeto.demo.dotrapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.solbeto.demo.dotrlib.DeviceSettings;

public class InventoryFragment extends Fragment implements
		AdapterView.OnItemLongClickListener {
	
	static InventoryAdapter scanAdapter;
	ListView listView;
	@SuppressLint("StaticFieldLeak")
	static TextView totalCountView;
	private static int scanCount = 0; // not used
	/**
	 * Set by the long-click listener before the context menu opens, and range-checked there
	 * because the list can change in between.
	 */
	int selectedPosition;

	/**
	 * Empties the adapter, resets the raw counter and then redraws the label and list through
	 * updateTotalCount.
	 */
	public static void clearScanData() {
		scanAdapter.clear();
		scanCount = 0;
		updateTotalCount();
	}

	/**
	 * The total is the adapter's row count, not scanCount; for example, 12 rows after 3 seconds
	 * read "Total count : 12 ea/(3sec)". addScanResult does not call this, so callers must refresh
	 * the label themselves.
	 */
	public static void updateTotalCount() {
		totalCountView.setText(
				"Total count : "
						+ scanAdapter.getCount()
						+ " ea/("
						+ DeviceSettings.DeviceModels.Connection.Session.ElapsedTimer.getElapsedSeconds() + "sec)");
		scanAdapter.notifyDataSetChanged();
	}

	public static int getScanCount() {
		return scanAdapter.getCount();
	}

	// Raw data may carry optional ",t=", ",s=" or ",z=" fields after the value
	public static void addScanResult(String scanData) {
		String tagData;
		String tag = null;
		String size = null;

		// Counted before parsing, so scans that are dropped later, such as an empty barcode, are
		// counted too.
		scanCount++;

		ScanRecord record = null;

		// For input such as "3000E2,t=123,s=4", the data is "3000E2", the tag is "123" and the
		// size is "4"; the size is always read from the third comma field.
		if (scanData.contains(",t=")) {
			String[] fields = scanData.split(",");
			tagData = fields[0];

			String itemName = fields[1];
			if(itemName.contains(",s=")){
				String[] itemFields = itemName.split(",");
				itemName = itemFields[0];
			}
			// replaceAll removes every "t=" in the field, not only a leading one.
			tag = itemName.replaceAll("t=", "");

			if(scanData.contains(",s=")){
				size = fields[2].replaceAll("s=", "");
			}
		} else if (scanData.contains(",s=")) {
			// For input such as "3000E2,s=4", the data is "3000E2", the size is "4" and the tag
			// stays null.
			String[] fields = scanData.split(",");
			tagData = fields[0];

			String sizeName = fields[1];
			size = sizeName.replaceAll("s=", "");

		} else if (scanData.contains(",z="))
		{
			// For input such as "ABC,z=X", a barcode record titled "Barcode X" is added at once,
			// skipping the scan-source check below; empty data adds nothing.
			String[] fields = scanData.split(",");
			String sizeName = fields[1];
			size = sizeName.replaceAll("z=", "");
			tagData = fields[0];

			if(tagData.isEmpty())
				  return;

			record = new ScanRecord(
					2,
					"Barcode " + size,
					tagData,
					1, null, null);

			scanAdapter.addOrIncrement(record);
			return;
		}
		else {
			// Input without any of the three markers is used whole as the data.
			tagData = scanData;
		}
		// Tag source 0 = RFID, 1 = barcode; record type 1 = RFID, 2 = barcode
		if (DeviceSettings.DeviceModels.Connection.Session.ElapsedTimer.getScanSource() == 0)
		{
			record = new ScanRecord(
					1,
					"RFID",
					tagData,
					1, tag, size);
		}
		else if (DeviceSettings.DeviceModels.Connection.Session.ElapsedTimer.getScanSource() == 1)
		{
			// With scanner type 4, string concatenation turns the null into the title "Barcode
			// null".
			if(DeviceSettings.Scanner.ScannerType.get() == 4)
			{

				record = new ScanRecord(
						2,
						"Barcode " + null,
						tagData,
						1, tag, size);
			}
			else
				record = new ScanRecord(
					2,
					"Barcode",
					tagData,
					1, tag, size);
		}

		// record is still null here when the scan source is neither 0 nor 1.
		scanAdapter.addOrIncrement(record);
	}

	protected void setupListView() {
		// A new adapter replaces the static one on each call, so the rows shown before are not
		// carried over.
		scanAdapter = new InventoryAdapter(getContext());
		listView = (ListView) getActivity().findViewById(
				R.id.listView_inven);
		listView.setAdapter(scanAdapter);
		totalCountView = (TextView) getActivity().findViewById(
				R.id.textView_inventory_total_count);
		// Registering the list for a context menu makes a long press open menu_scan_context.
		registerForContextMenu(listView);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_main_fragment_inventory, container, false);
		return v;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		setupListView();// Immediately create
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
								   long id) {
		// Returning false leaves the long press unhandled, so the context menu still opens after
		// the position is stored.
		selectedPosition = position;
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.menu_scan_context, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		final int count;

		// The count is read once, and every menu action checks selectedPosition against it before
		// using the row.
		count = scanAdapter.getCount();
		String data;
		switch (item.getItemId()) {
			case R.id.id_menu_scan_context_delete:
				// An out-of-range position is reported as handled without doing anything.
				if (!(selectedPosition > -1 && selectedPosition < count)) {
					return true;
				}
				scanAdapter.removeAt(selectedPosition);
				listView.clearChoices();

				updateTotalCount();
				return true;

			case R.id.id_menu_scan_context_readtag:

				// A position that no longer exists is ignored here too, as for delete.
				if (!(selectedPosition > -1 && selectedPosition < count)) {
					return true;
				}
				if (scanAdapter.isRfid(selectedPosition)) {

					// With the data format set to 0, 12-character data such as "3000ABCD1234"
					// becomes "ABCD"; format 2 drops the last 4 characters, format 1 drops the
					// first 4, and other values keep the data whole. Format 0 needs at least 8
					// characters, or substring throws.
					data = scanAdapter.getData(selectedPosition);
					// Strip the leading and/or trailing 4 characters according to the data format
					if (DeviceSettings.Config.Rfid.DataFormat.Data.get() == 0)
						data = data.substring(4, data.length() - 4);
					else if (DeviceSettings.Config.Rfid.DataFormat.Data.get() == 2)
						data = data.substring(0, data.length() - 4);
					else if (DeviceSettings.Config.Rfid.DataFormat.Data.get() == 1)
						data = data.substring(4, data.length());

					Intent i = new Intent(getContext(), AppTagReadActivity.class);
					i.putExtra("DATA", data);
					startActivity(i);
				} else {
					Toast.makeText(getActivity(),
							"Only works with RFID TAG.", Toast.LENGTH_SHORT)
							.show();
				}
				return true;
			case R.id.id_menu_scan_context_singlesearch:

				if (!(selectedPosition > -1 && selectedPosition < count)) {
					return true;
				}
				// Uses the same RFID-only check and trimming as the read tag action before opening
				// single search.
				if (scanAdapter.isRfid(selectedPosition)) {
					data = scanAdapter.getData(selectedPosition);


					if (DeviceSettings.Config.Rfid.DataFormat.Data.get() == 0)
						data = data.substring(4, data.length() - 4);
					else if (DeviceSettings.Config.Rfid.DataFormat.Data.get() == 2)
						data = data.substring(0, data.length() - 4);
					else if (DeviceSettings.Config.Rfid.DataFormat.Data.get() == 1)
						data = data.substring(4, data.length());

					Intent i = new Intent(getContext(),	AppSearchSingleTagActivity.class);
					i.putExtra("DATA", data);
					startActivity(i);
				} else {
					Toast.makeText(getActivity(),
							"Only works with RFID TAG.", Toast.LENGTH_SHORT)
							.show();
				}
				return true;
			case R.id.id_menu_scan_context_ledtag:
				if (!(selectedPosition > -1 && selectedPosition < count)) {
					return true;
				}
				// Uses the same trimming again, this time for the LED tag screen.
				if (scanAdapter.isRfid(selectedPosition)) {
					data = scanAdapter.getData(selectedPosition);


					if (DeviceSettings.Config.Rfid.DataFormat.Data.get() == 0)
						data = data.substring(4, data.length() - 4);
					else if (DeviceSettings.Config.Rfid.DataFormat.Data.get() == 2)
						data = data.substring(0, data.length() - 4);
					else if (DeviceSettings.Config.Rfid.DataFormat.Data.get() == 1)
						data = data.substring(4, data.length());

					Intent i = new Intent(getContext(),	AppSearchLedTagActivity.class);
					i.putExtra("DATA", data);
					startActivity(i);
				} else {
					Toast.makeText(getActivity(),
							"Only works with RFID TAG.", Toast.LENGTH_SHORT)
							.show();
				}
				return true;
			case R.id.id_menu_scan_context_writetag:

				if (!(selectedPosition > -1 && selectedPosition < count)) {
					return true;
				}
				// Uses the same trimming for the write screen.
				if (scanAdapter.isRfid(selectedPosition)) {
					data = scanAdapter.getData(selectedPosition);


					if (DeviceSettings.Config.Rfid.DataFormat.Data.get() == 0)
						data = data.substring(4, data.length() - 4);
					else if (DeviceSettings.Config.Rfid.DataFormat.Data.get() == 2)
						data = data.substring(0, data.length() - 4);
					else if (DeviceSettings.Config.Rfid.DataFormat.Data.get() == 1)
						data = data.substring(4, data.length());

					Intent i = new Intent(getContext(),	AppTagWriteActivity.class);
					i.putExtra("DATA", data);
					startActivity(i);
				} else {
					Toast.makeText(getActivity(),
							"Only works with RFID TAG.", Toast.LENGTH_SHORT)
							.show();
				}
				return true;
			default:
				break;
		}

		// Menu items not listed above go to the default fragment handling.
		return super.onContextItemSelected(item);
	}


}
