/*
 * Feeds raw reply text to MainActivity and checks how each reply is paired with the queue of
 * pending requests and which DeviceSettings value it fills.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.dotrlib.RfidReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReplyRulesTest {

    private static void receive(MainActivity main, String data) {
        // ISO-8859-1 turns each character into one byte. The bytes go to the packet buffer reached
        // through a fresh RfidReader, which is the buffer onDataReceived then parses.
        byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
        new RfidReader().getPacketBuffer().append(bytes, bytes.length);
        main.onDataReceived();
    }

    @Test
    public void repliesArePairedWithRequestsInOrder() {
        MainActivity main = Flows.connected().get();
        main.pendingRequests.clear();
        for (String request : new String[]{"Maxp", "sc.type", "sc.ver", "Maxp", "Rf.data"}) {
            main.pendingRequests.offer(request);
        }
        // err and ^ each release one request; a reply ending in '=' releases none.
        receive(main, "err\r\n^sc.type\r\nok,ver=\r\n");
        // Trace: "err" releases Maxp and "^sc.type" releases sc.type, leaving scanner type 0.
        // "ok,ver=" releases nothing, so sc.ver, Maxp and Rf.data remain, three in all.
        assertEquals(0, DeviceSettings.Scanner.ScannerType.get());
        assertEquals(3, main.pendingRequests.size());
        // A framed reply is read after its prompt.
        receive(main, "$>ok,sc9\r\nx$>ok,27.5\r\nok,2\r\n");
        // Those three are then answered in order: "sc9" fills the version, "27.5" is kept as 27
        // and "2" sets the data format. The "x" ahead of the second prompt does not disturb the
        // pairing.
        assertEquals("sc9", DeviceSettings.Scanner.Version.get());
        assertEquals(27, DeviceSettings.Config.Rfid.RadioPower.getMaxRFPA());
        assertEquals(2, DeviceSettings.Config.Rfid.DataFormat.Data.get());
        assertTrue(main.pendingRequests.isEmpty());
    }

    @Test
    public void aValueReplyWithNoRequestOutstandingIsDropped() {
        MainActivity main = Flows.connected().get();
        main.pendingRequests.clear();
        // With the queue empty, "ok,5" is dropped instead of waiting for the next request, so
        // Rf.data later takes 2.
        receive(main, "ok,5\r\n");
        main.pendingRequests.offer("Rf.data");
        receive(main, "ok,2\r\n");
        assertEquals(2, DeviceSettings.Config.Rfid.DataFormat.Data.get());
        assertTrue(main.pendingRequests.isEmpty());
    }
}
