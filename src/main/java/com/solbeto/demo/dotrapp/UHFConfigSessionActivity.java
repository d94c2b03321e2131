/*
 * Lets the user pick one of four sessions, numbered 0 to 3, shown as toggle buttons kept to a
 * single choice. The starting session comes from the int extra INTENT_UHF_SESSION, which is 0 when
 * absent. Every way out, whether the system back press or the back button, finishes with RESULT_OK
 * and returns the selected number as a string under the same key.
 */
package com.solbeto.demo.dotrapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ToggleButton;

public class UHFConfigSessionActivity extends android.support.v7.app.AppCompatActivity {
    ToggleButton session0;
    ToggleButton session1;
    ToggleButton session2;
    ToggleButton session3;
    ImageButton backButton;
    /**
     * Being final and initialised with constants, these count as constant expressions and can
     * serve as the switch labels in onCreate.
     */
    final int sessionValue0 = 0;
    final int sessionValue1 = 1;
    final int sessionValue2 = 2;
    final int sessionValue3 = 3;

    /**
     * The first checked button in order 0 to 3 decides the result. With none checked, for example
     * after an out-of-range starting value, the session sent back is 0.
     */
    void finishWithResult() {
        int session;
        if (session0.isChecked()) {
            session = sessionValue0;
        } else if (session1.isChecked()) {
            session = sessionValue1;
        } else if (session2.isChecked()) {
            session = sessionValue2;
        } else if (session3.isChecked()) {
            session = sessionValue3;
        } else {
            session = sessionValue0;
        }
        Intent data = new Intent();
        // Returned as a String even though the incoming value is read as an int, so the caller
        // parses it.
        data.putExtra("INTENT_UHF_SESSION", String.valueOf(session));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_uhfconfig_session);

        int session = getIntent().getIntExtra("INTENT_UHF_SESSION", 0);

        backButton = findViewById(R.id.imageButton_uhf_session_back);
        // The button may be absent from the layout; the system back press alone still returns a
        // result.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        session0 = findViewById(R.id.toggleButton_session0);
        session1 = findViewById(R.id.toggleButton_session1);
        session2 = findViewById(R.id.toggleButton_session2);
        session3 = findViewById(R.id.toggleButton_session3);

        // A starting value outside 0 to 3 leaves every button unchecked.
        switch (session) {
            case sessionValue0:
                session0.setChecked(true);
                break;
            case sessionValue1:
                session1.setChecked(true);
                break;
            case sessionValue2:
                session2.setChecked(true);
                break;
            case sessionValue3:
                session3.setChecked(true);
                break;
        }

        //note: isChecked was modified when click
        session0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ToggleButton has already flipped itself when this runs, so a tap on the
                // checked one would clear it. Setting the tapped one true and the rest false keeps
                // exactly one selected. The other three listeners do the same.
                session0.setChecked(true);
                session1.setChecked(false);
                session2.setChecked(false);
                session3.setChecked(false);
            }
        });

        //note: isChecked was modified when click
        session1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session0.setChecked(false);
                session1.setChecked(true);
                session2.setChecked(false);
                session3.setChecked(false);
            }
        });

        //note: isChecked was modified when click
        session2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session0.setChecked(false);
                session1.setChecked(false);
                session2.setChecked(true);
                session3.setChecked(false);
            }
        });

        //note: isChecked was modified when click
        session3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session0.setChecked(false);
                session1.setChecked(false);
                session2.setChecked(false);
                session3.setChecked(true);
            }
        });
    }
}
