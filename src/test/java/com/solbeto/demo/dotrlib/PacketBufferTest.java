package com.solbeto.demo.dotrlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketBufferTest {

    private static void append(PacketBuffer buffer, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        buffer.append(bytes, bytes.length);
    }

    @Test
    public void wholeLinesComeOutOneAtATime() {
        PacketBuffer buffer = new PacketBuffer();
        append(buffer, "ok\r\n>v1.2\r\n");
        assertEquals("ok", buffer.nextPacket());
        assertEquals(">v1.2", buffer.nextPacket());
        assertNull(buffer.nextPacket());
    }

    @Test
    public void promptIsAPacketOnlyWhenNothingButNewlinesComesFirst() {
        PacketBuffer buffer = new PacketBuffer();
        append(buffer, "\n$>ok\r\n");
        assertEquals("$>", buffer.nextPacket());
        assertEquals("ok", buffer.nextPacket());
        append(buffer, "err$>\r\n");
        assertEquals("err$>", buffer.nextPacket());
    }

    @Test
    public void partialLineIsKeptUntilItsEndArrives() {
        PacketBuffer buffer = new PacketBuffer();
        append(buffer, "3000E2");
        assertNull(buffer.nextPacket());
        append(buffer, "00\r");
        assertNull(buffer.nextPacket());
        append(buffer, "\n");
        assertEquals("3000E200", buffer.nextPacket());
        append(buffer, "x");
        buffer.clear();
        assertNull(buffer.nextPacket());
    }

    @Test
    public void blankLinesBeforeAPacketAndALoneReturnInsideItKeepTheLineWhole() {
        PacketBuffer buffer = new PacketBuffer();
        append(buffer, "\r\nok\r\nE2");
        assertEquals("ok", buffer.nextPacket());
        assertNull(buffer.nextPacket());
        append(buffer, "00\r\na\rb\r\n");
        assertEquals("E200", buffer.nextPacket());
        assertEquals("a\rb", buffer.nextPacket());
    }
}
