package com.solbeto.demo.dotrlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solbeto.demo.dotrlib.DeviceSettings.Scanner;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Words.Gs1DataBar;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Words.M2of5;

import org.junit.After;
import org.junit.Test;

public class DeviceSettingsTest {

    @After
    public void reset() {
        Scanner.reset();
    }

    @Test
    public void fieldWriteLeavesTheRestOfTheWord() {
        M2of5.setValue(0x0000FFFF);
        M2of5.FieldAt16.setTo2();
        assertEquals(2, M2of5.FieldAt16.get());
        assertEquals(0x2FFFF, M2of5.getValue());
        M2of5.FieldAt16.setTo1();
        assertEquals(0x1FFFF, M2of5.getValue());
        assertEquals(255, M2of5.Bytes.getLow());
    }

    @Test
    public void bitSetAndClearTouchOnlyTheirBit() {
        Gs1DataBar.setValue(3);
        Gs1DataBar.Bit2.set();
        assertTrue(Gs1DataBar.Bit2.isSet());
        assertEquals(7, Gs1DataBar.getValue());
        Gs1DataBar.Bit2.clear();
        assertFalse(Gs1DataBar.Bit2.isSet());
        assertEquals(3, Gs1DataBar.FieldAt0.get());
    }

    @Test
    public void resetRestoresTheDefaults() {
        Gs1DataBar.setValue(0);
        M2of5.setValue(0);
        Scanner.reset();
        assertEquals(2, Gs1DataBar.getValue());
        assertEquals(14081, M2of5.getValue());
    }
}
