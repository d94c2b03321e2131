package com.solbeto.demo.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import device.sdk.Information;

/**
 * The host's part around the app under Robolectric: the user's answers to the permission prompts,
 * the Bluetooth radio (a discovery the app started finds the stand-in reader), the reader's radio
 * link, and the time that passes on the main thread.
 */
public class Host {

    /** Grants the app's permissions and places the stand-in reader in range of a phone. */
    public static StandInReader setUp(boolean bluetoothOn, int terminalMajorNumber) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        Information.setMajorNumberForHost(terminalMajorNumber);
        return new StandInReader();
    }

    /** While the app is discovering, the radio hears the stand-in reader. */
    public static void discover(StandInReader reader) {
        if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
            Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
            found.putExtra(BluetoothDevice.EXTRA_DEVICE, reader.getDevice());
            RuntimeEnvironment.getApplication().sendBroadcast(found);
            idle(0);
        }
    }

    /** The reader goes out of range: the system reports the link lost. */
    public static void loseLink() {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("android.bluetooth.device.action.ACL_DISCONNECTED"));
        idle(0);
    }

    /** Lets the main thread run what is due, then the given time pass, in steps. */
    public static void idle(long millis) {
        ShadowLooper main = shadowOf(android.os.Looper.getMainLooper());
        main.idle();
        for (long t = 0; t < millis; t += 100) {
            if (StandInReader.current != null) {
                StandInReader.current.settle();
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            main.idleFor(Duration.ofMillis(100));
        }
        main.idle();
    }
}
