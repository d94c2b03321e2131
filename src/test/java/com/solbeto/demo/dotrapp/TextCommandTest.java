/*
 * Drives the text-command screen end to end. It starts from a connected main screen, opens device
 * config and reaches the command screen through its menu button. It then types four commands and
 * checks that the log pairs each sent line with the reader's reply, in order, ending with "err"
 * for a command the reader does not know.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextCommandTest {

    @Test
    public void aTypedCommandIsSentAndTheReplyShown() {
        MainActivity main = Flows.connected().get();
        DeviceConfigActivity config = BuzzerVibrationTest.open(main).get();
        // Ten taps on the menu button come before Flows.follow, which expects the command screen
        // to have been started by them.
        for (int i = 0; i < 10; i++) {
            config.findViewById(R.id.imageButton_deviceConfig_menu).performClick();
        }
        TestTextCommandActivity screen = Flows.follow(config, TestTextCommandActivity.class).get();
        send(screen, "ver");
        send(screen, "Br.vol,0,1");
        send(screen, "g,Br.vol,0");
        send(screen, "volume");
        assertTrue(Screen.text(screen), Screen.text(screen).contains("Send> ver\nRecv> ok,ver=5.20\n"
                + "Send> Br.vol,0,1\nRecv> ok\nSend> g,Br.vol,0\nRecv> ok,0\nSend> volume\nRecv> err\n"));
    }

    private static void send(TestTextCommandActivity screen, String command) {
        ((EditText) screen.findViewById(R.id.editText_command_input)).setText(command);
        screen.findViewById(R.id.button_command_send).performClick();
        // Waiting for the answer before the next command keeps the log in strict Send/Recv pairs,
        // which the single contains check relies on.
        BuzzerVibrationTest.answered();
    }
}
