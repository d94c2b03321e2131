/*
 * Runs as a bound Android service whose GATT callback turns each BLE event into a broadcast
 * Intent. Receivers elsewhere in the app learn of connections, discovered services, descriptor
 * writes, and characteristic reads, writes and notifications. A connect event stores the peer
 * address in address, and later disconnect and service-discovery broadcasts carry that stored
 * value. Characteristic payloads go through broadcastUpdate, which turns heart-rate measurements
 * into text and forwards any other value as raw bytes. When the last client unbinds, close
 * releases the GATT handle held in bluetoothGatt.
 */
package com.solbeto.demo.dotrlib;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

@TargetApi(18)
public class BluetoothLEService extends Service {

    private final static String TAG = "BluetoothLEService";
    /**
     * broadcastUpdate compares each changed or read characteristic with this UUID to decide
     * whether to use heart-rate parsing.
     */
    public final static UUID HEART_RATE_MEASUREMENT_UUID = UUID.fromString(GattUuids.HEART_RATE_MEASUREMENT);

    public final static UUID SERVICE_UUID = UUID.fromString(GattUuids.VENDOR_SERVICE);
    public final static UUID SPP_CONFIG_UUID = UUID.fromString(GattUuids.SPP_CONFIG);
    public final static UUID SPP_DATA_ACK_UUID = UUID.fromString(GattUuids.SPP_DATA_ACK);
    public final static UUID SPP_DATA_UNACK_UUID = UUID.fromString(GattUuids.SPP_DATA_UNACK);
    public final static UUID USER_DESCRIPTION_UUID = UUID.fromString(GattUuids.USER_DESCRIPTION);


    public final static UUID CLIENT_CONFIG_UUID = UUID.fromString(GattUuids.CLIENT_CONFIG_DESCRIPTOR_ALT);

    /**
     * Written from the GATT callback thread on connect, disconnect and service discovery; it
     * starts as disconnected.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    private BluetoothGatt bluetoothGatt = null;

    private final IBinder binder = new LocalBinder();

    /**
     * This is the address sent in every connection broadcast, taken from the device that connected.
     * On disconnect it is compared with the device that dropped.
     */
    private String address;




    public class LocalBinder extends Binder {

    }


    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            // Sent for every descriptor write whatever the status, unlike the read and write
            // callbacks below, so receivers must check the gattStatus extra themselves.
            Intent intent = new Intent("com.solbeto.rfid.ble.ACTION_DESCRIPTOR_WRITE");
            intent.putExtra("gattStatus", status);
            intent.putExtra("uuidDescriptor", descriptor.getUuid());
            sendBroadcast(intent);

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            broadcastUpdate("com.solbeto.rfid.ble.ACTION_DATA_AVAILABLE", characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // A failed read produces no broadcast, so a receiver waiting for ACTION_DATA_READ
            // hears nothing on error.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate("com.solbeto.rfid.ble.ACTION_DATA_READ", characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate("com.solbeto.rfid.ble.ACTION_DATA_WRITE", characteristic);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                try {
                    // Blocks this callback thread for two seconds, so the state change, the stored
                    // address and the connected broadcast all come no sooner than that after the
                    // link is up.
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                connectionState = BluetoothProfile.STATE_CONNECTED;
                address = gatt.getDevice().getAddress();
                broadcastAddress("com.solbeto.rfid.ble.ACTION_GATT_CONNECTED", address);

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The state is set before the address check, so a disconnect from any device marks
                // the service disconnected even when no broadcast follows.
                connectionState = BluetoothProfile.STATE_DISCONNECTED;
                // Only the device stored on connect triggers the broadcast, and the match ignores
                // case. If no connect has stored an address yet, equalsIgnoreCase(null) is false
                // and the method returns.
                if(!gatt.getDevice().getAddress().equalsIgnoreCase(address)) return;
                broadcastAddress("com.solbeto.rfid.ble.ACTION_GATT_DISCONNECTED", address);
            }
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // services discovered
                connectionState = 3;
                broadcastAddress("com.solbeto.rfid.ble.ACTION_GATT_SERVICES_DISCOVERED", address);
            }
        }

    };

    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        // Heart-rate values go out as a decimal String extra and all others as a byte[] under the
        // same key, so receivers must check the extra's type.
        if (HEART_RATE_MEASUREMENT_UUID.equals(characteristic.getUuid())) {
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int format = -1;
            // Bit 0 of the flags byte sets the width of the value at offset 1. For bytes 01 48 00
            // the flag is 1, so a little-endian UINT16 is read at offset 1: 0x0048 = 72, sent as
            // "72".
            if ((flag & 0x01) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;

            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
            }
            final int heartRate = characteristic.getIntValue(format, 1);

            intent.putExtra("com.solbeto.rfid.ble.EXTRA_DATA", String.valueOf(heartRate));

        } else {
            final byte[] data = characteristic.getValue();
            // A null or empty value still sends the broadcast, only without EXTRA_DATA.
            if (data != null && data.length > 0) {
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data) {
                    stringBuilder.append(String.format("%02X ", byteChar));
                }
                intent.putExtra("com.solbeto.rfid.ble.EXTRA_DATA", data);
            }
        }
        sendBroadcast(intent);
    }

    private void broadcastAddress(String action, String addr){
        final Intent intent = new Intent(action);
        intent.putExtra("address", addr);
        sendBroadcast(intent);
    }

    public void close() {

        // Returns early when no handle is held, so calls after the first do nothing.
        if (bluetoothGatt == null) {
            return;
        }

        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // Ties the GATT handle's lifetime to the bindings; super.onUnbind returns false by
        // default, so onRebind is not requested.
        close();
        return super.onUnbind(intent);
    }




}
