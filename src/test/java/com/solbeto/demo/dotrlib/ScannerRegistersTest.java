package com.solbeto.demo.dotrlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solbeto.demo.dotrlib.DeviceSettings.Scanner;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Delimiter;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.DataFormat;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Profile;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.RedundancySecurity;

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

        DataFormat.setValue(0);
        RedundancySecurity.setValue(0);
        Delimiter.setValue(0);
        Scanner.reset();
        assertEquals("0 0 0 10 13", DataFormat.FieldAt0.get() + " " + DataFormat.FieldAt2.get() + " " + DataFormat.FieldAt5.get()
                + " " + DataFormat.FieldAt12.get() + " " + DataFormat.FieldAt19.get());
        assertEquals("1 1", RedundancySecurity.FieldAt0.get() + " " + RedundancySecurity.FieldAt2.get());
        assertEquals("0 10 13", Delimiter.FieldAt0.get() + " " + Delimiter.FieldAt2.get() + " " + Delimiter.FieldAt9.get());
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

        DataFormat.setValue(0);
        DataFormat.FieldAt2.set(7);
        DataFormat.FieldAt5.set(126);
        assertEquals((7 << 2) + (126 << 5), DataFormat.getValue());
        Delimiter.setValue(0);
        Delimiter.FieldAt0.setTo3();
        Delimiter.FieldAt2.set(126);
        assertEquals(3 + (126 << 2), Delimiter.getValue());
        RedundancySecurity.setValue(0);
        RedundancySecurity.FieldAt2.setTo3();
        assertEquals(12, RedundancySecurity.getValue());
    }
}
