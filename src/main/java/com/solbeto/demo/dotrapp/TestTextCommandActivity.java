/*
 * Gives a console screen for typing raw reader commands and reading the replies. Pressing send
 * echoes the typed line, prefixed "Send> ", into the scrolling output and passes the text
 * unchanged to RfidReader.sendRawCommand. Replies arrive as broadcasts whose action equals
 * activityName, and the "DATA" extra of each one is appended prefixed "Recv> ". The same
 * activityName string is given to the reply-target setting on create and on every focus gain, and
 * the receiver lives from onCreate to onDestroy.
 */
package com.solbeto.demo.dotrapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.dotrlib.RfidReader;

public class TestTextCommandActivity extends AppCompatActivity {

    Button sendButton;
    Button clearButton;
    EditText inputField;
    TextView outputView;
    String commandText;
    ImageButton backButton;
    /**
     * Serves both as the name given to the reply-target setting and as the broadcast action the
     * receiver filters on, so the two uses must stay equal.
     */
    final String activityName = "com.solbeto.demo.dotrapp.TestTextCommandActivity";
    BroadcastReceiver receiver;

    final String dataKey = "DATA";

    /**
     * Command object
     */
    RfidReader reader = new RfidReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_textcommand);
        DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName(activityName);

        backButton = findViewById(R.id.imageButton_testmode_back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        //Input command field
        inputField = findViewById(R.id.editText_command_input);
        //Output text command field
        outputView = findViewById(R.id.textView_command_recv);
        if(outputView != null) {
            outputView.setVerticalScrollBarEnabled(true);
            outputView.setMovementMethod(new ScrollingMovementMethod());
        }
        //Disable suggestions
        inputField.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        //Send button
        sendButton = findViewById(R.id.button_command_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandText = inputField.getText().toString();
                // An empty field sends nothing and leaves the output untouched, but
                // whitespace-only text still counts as a command.
                if(commandText.length() > 0) {
                    //Show sent command
                    outputView.append("Send> ");
                    outputView.append(commandText);
                    outputView.append("\n");
                    // The command is echoed before it is sent, so its "Send>" line is already in
                    // the output when any "Recv>" line arrives.
                    reader.sendRawCommand(commandText);
                    //Clear the input
                    inputField.setText("");
                }
            }
        });

        //Clear button
        clearButton = findViewById(R.id.button_command_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the displayed log; nothing is sent to the reader.
                outputView.setText("");
            }
        });

        //Broadcast registration
        IntentFilter filter = new IntentFilter();
        filter.addAction(activityName);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                String data = bundle.getString(dataKey);
                //Show received command
                outputView.append("Recv> ");
                outputView.append(data);
                outputView.append("\n");
            }
        };

        // Registered here and unregistered in onDestroy, so replies are appended for the whole
        // lifetime of the activity, including while another screen is in front.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     *
     * @param hasFocus
     * Update state when the window has focus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //Update state when activity has focus
        if(hasFocus) {
            // Sets the reply target again each time the window regains focus, so the name is
            // restored after another screen has been in front.
            DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName(activityName);
        }
    }
}
