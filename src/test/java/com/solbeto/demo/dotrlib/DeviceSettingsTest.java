package com.solbeto.demo.dotrlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solbeto.demo.dotrlib.DeviceSettings.Scanner;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Words.Basic;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Words.Range;

import org.junit.After;
import org.junit.Test;

public class DeviceSettingsTest {

    @After
    public void reset() {
        Scanner.reset();
    }

    @Test
    public void fieldWriteLeavesTheRestOfTheWord() {
        Range.setValue(0x0000FFFF);
        Range.FieldAt16.setTo2();
        assertEquals(2, Range.FieldAt16.get());
        assertEquals(0x2FFFF, Range.getValue());
        Range.FieldAt16.setTo1();
        assertEquals(0x1FFFF, Range.getValue());
        assertEquals(255, Range.Bytes.getLow());
    }

    @Test
    public void bitSetAndClearTouchOnlyTheirBit() {
        Basic.setValue(3);
        Basic.Bit2.set();
        assertTrue(Basic.Bit2.isSet());
        assertEquals(7, Basic.getValue());
        Basic.Bit2.clear();
        assertFalse(Basic.Bit2.isSet());
        assertEquals(3, Basic.FieldAt0.get());
    }

    @Test
    public void resetRestoresTheDefaults() {
        Basic.setValue(0);
        Range.setValue(0);
        Scanner.reset();
        assertEquals(2, Basic.getValue());
        assertEquals(14081, Range.getValue());
    }
}
