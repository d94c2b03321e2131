package com.solbeto.demo.dotrlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solbeto.demo.dotrlib.DeviceSettings.Scanner;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Frame;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Packed;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Profile;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Setting;

import org.junit.Test;

/** Scanner parameters 20 to 23 as the scanner settings screens read and write them. */
public class ScannerRegistersTest {

    @Test
    public void defaultsReadAsTheFactorySettings() {
        Profile.setValue(Profile.defaultValue());
        assertEquals(99, Profile.FieldAt0.get());
        assertFalse(Profile.Bit8AndFieldAt9.isSet());
        assertEquals(0, Profile.TwoBitFields.FieldAt16.get() + Profile.TwoBitFields.FieldAt18.get());
        assertTrue(Profile.Bit20.isSet() && Profile.Bit23.isSet() && Profile.Bit24.isSet() && Profile.Bit28.isSet());
        assertFalse(Profile.Bit21.isSet() || Profile.Bit22.isSet());
        assertEquals(1, Profile.FieldAt25.get());
        assertEquals(0, Profile.Bit27.get());

        Packed.setValue(0);
        Setting.setValue(0);
        Frame.setValue(0);
        Scanner.reset();
        assertEquals("0 0 0 10 13", Packed.FieldAt0.get() + " " + Packed.FieldAt2.get() + " " + Packed.FieldAt5.get()
                + " " + Packed.FieldAt12.get() + " " + Packed.FieldAt19.get());
        assertEquals("1 1", Setting.FieldAt0.get() + " " + Setting.FieldAt2.get());
        assertEquals("0 10 13", Frame.FieldAt0.get() + " " + Frame.FieldAt2.get() + " " + Frame.FieldAt9.get());
    }

    @Test
    public void eachFieldWriteKeepsItsNeighboursAndTheDecodeSessionIsClamped() {
        Profile.setValue(Profile.defaultValue());
        Profile.FieldAt0.set(150);
        assertEquals(99, Profile.FieldAt0.get());
        Profile.FieldAt0.set(0);
        assertEquals(5, Profile.FieldAt0.get());
        Profile.Bit8AndFieldAt9.setField(126);
        Profile.TwoBitFields.FieldAt16.set(2);
        Profile.FieldAt25.set(3);
        assertEquals(Profile.defaultValue() - 99 + 5 + (126 << 9) + (2 << 16) + (2 << 25), Profile.getValue());

        Packed.setValue(0);
        Packed.FieldAt2.set(7);
        Packed.FieldAt5.set(126);
        assertEquals((7 << 2) + (126 << 5), Packed.getValue());
        Frame.setValue(0);
        Frame.FieldAt0.setTo3();
        Frame.FieldAt2.set(126);
        assertEquals(3 + (126 << 2), Frame.getValue());
        Setting.setValue(0);
        Setting.FieldAt2.setTo3();
        assertEquals(12, Setting.getValue());
    }
}
