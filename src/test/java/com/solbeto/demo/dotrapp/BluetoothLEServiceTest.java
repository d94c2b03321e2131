/*
 * Checks that BluetoothLEService is declared, since the package manager resolves an intent for it.
 * It also checks that Robolectric can create the service, bind it to a LocalBinder, unbind it and
 * destroy it. onUnbind returning false means Android will not call onRebind for later binds.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solbeto.demo.dotrlib.BluetoothLEService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLEServiceTest {

    @Test
    public void theDeclaredServiceBindsAndClosesOnUnbind() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BluetoothLEService.class);
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0));
        ServiceController<BluetoothLEService> service = Robolectric.buildService(BluetoothLEService.class, intent).create();
        assertTrue(service.get().onBind(intent) instanceof BluetoothLEService.LocalBinder);
        assertFalse(service.get().onUnbind(intent));
        service.destroy();
    }
}
