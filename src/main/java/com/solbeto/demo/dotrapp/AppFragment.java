/*
 * Shows a grid of app functions and, on a tap, starts the matching tag activity. onCreateView
 * inflates the layout, and onActivityCreated finds the grid in the host activity, attaches a
 * ConfigGridAdapter and maps grid positions 0 to 5 to the launch methods. Every launch method
 * returns without starting anything when BluetoothState.isActive() is false. The single, multi and
 * wild search launches and the local read launch also check the detected model first and do
 * nothing for the models they exclude.
 */
package com.solbeto.demo.dotrapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import com.solbeto.demo.dotrlib.DeviceSettings;

public class AppFragment extends Fragment {
	GridView gridView;
	ConfigGridAdapter gridAdapter;
	public AppFragment() {
	}

	/**
	 * Returns silently, with no message to the user, when no reader connection is active.
	 */
	void launchTagRead() {
		if (!DeviceSettings.DeviceModels.BluetoothState.isActive())
			return;

		Intent intent = new Intent(getContext(), AppTagReadActivity.class);
		startActivity(intent);
	}

	void launchTagWrite() {
		if (!DeviceSettings.DeviceModels.BluetoothState.isActive())
			return;


		Intent intent = new Intent(getContext(), AppTagWriteActivity.class);
		startActivity(intent);
	}

	// Not available on R900 / R900i
	void launchSingleSearch() {
		// The model check comes before the connection check, so on an excluded model the tap is
		// ignored even with a live connection.
		String model = DeviceSettings.DeviceModels.ModelCodes.ModelDetector.detectModel();
		if (!(model.equals("R900") || model.equals("R900i"))){
			if (!DeviceSettings.DeviceModels.BluetoothState.isActive())
				return;

			Intent intent = new Intent(getContext(), AppSearchSingleTagActivity.class);
			startActivity(intent);
		}
	}

	// Not available on R900 / R900i
	void launchMultiSearch() {
		String model = DeviceSettings.DeviceModels.ModelCodes.ModelDetector.detectModel();
		if (!(model.equals("R900") || model.equals("R900i"))) {

			if (!DeviceSettings.DeviceModels.BluetoothState.isActive())
				return;

			Intent intent = new Intent(getContext(), AppSearchMultiTagActivity.class);
			startActivity(intent);
		}
	}

	// Not available on R900 / R900i
	void launchWildSearch() {
		String model = DeviceSettings.DeviceModels.ModelCodes.ModelDetector.detectModel();
		if (!(model.equals("R900") || model.equals("R900i"))){
			if (!DeviceSettings.DeviceModels.BluetoothState.isActive())
				return;

			Intent intent = new Intent(getContext(), AppSearchWildTagActivity.class);
			startActivity(intent);
		}
	}

	// Not available on R900 / R900i / R3000
	void launchLocalTagRead() {
		// Excludes R3000 as well, unlike the three search launches.
		String model = DeviceSettings.DeviceModels.ModelCodes.ModelDetector.detectModel();
		if (!(model.equals("R900")
				|| model.equals("R900i")
				|| model.equals("R3000"))) {

			if (!DeviceSettings.DeviceModels.BluetoothState.isActive())
				return;

			Intent intent = new Intent(getContext(), AppLocalTagReadActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_main_fragment_app,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looked up through the activity rather than the inflated view, which works because by
		// onActivityCreated this fragment's view is already attached to the activity.
		gridView = getActivity().findViewById(
				R.id.gridView_app);

		gridAdapter = new ConfigGridAdapter(getContext());
		gridView.setAdapter(gridAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {

				// Positions must stay in step with the tile order the adapter draws; a position
				// outside 0 to 5 does nothing.
				switch (position) {
					case 0: // Tag Read
						launchTagRead();
						break;
					case 1: // Tag Write
						launchTagWrite();
						break;
					case 2: // Tag Search
						launchSingleSearch();
						break;
					case 3:
						launchMultiSearch();
						break;
					case 4:
						launchWildSearch();
						break;
					case 5:
						launchLocalTagRead();
						break;
					default:
						break;
				}
			}
		});
	}
}
