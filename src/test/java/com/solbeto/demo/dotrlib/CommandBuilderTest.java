package com.solbeto.demo.dotrlib;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

public class CommandBuilderTest {

    @After
    public void restoreMode() {
        CommandBuilder.protocolMode = 1;
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    @Test
    public void fieldsAreJoinedWithCommasAndMinusOneLeavesAnEmptyField() {
        assertEquals("Txc,10,20\r\n", text(CommandBuilder.build("Txc", new int[]{10, 20})));
        assertEquals("sc.param,beep,5\r\n", text(CommandBuilder.build("sc.param", "beep", new int[]{5})));
        assertEquals("I,3,,7\r\n", text(CommandBuilder.build("I", new int[]{3, -1, 7})));
        assertEquals("s\r\n", text(CommandBuilder.build("s", (int[]) null)));
        assertEquals("M,1,2,3,4,AB,0,1\r\n",
                text(CommandBuilder.build("M", new int[]{1, 2, 3, 4}, "AB", new int[]{0, 1})));
        assertEquals("W,1,2,3,,DATA,1\r\n",
                text(CommandBuilder.build("W", new int[]{1, 2, 3}, new String[]{null, "DATA"}, new int[]{1})));
        assertEquals("Rf.ws,5,\r\n", text(CommandBuilder.build("Rf.ws", new int[]{5}, (String) null)));
    }

    @Test
    public void eachProtocolModeHasItsTerminator() {
        assertEquals("ver\r\n", text(CommandBuilder.build("ver")));
        assertEquals(2, CommandBuilder.getLineLength());
        assertEquals("\r\n", CommandBuilder.getLineSeparator());
        CommandBuilder.protocolMode = 0;
        assertEquals("ver\r", text(CommandBuilder.build("ver")));
        assertEquals(1, CommandBuilder.getLineLength());
        assertEquals("\r", CommandBuilder.getLineSeparator());
    }
}
