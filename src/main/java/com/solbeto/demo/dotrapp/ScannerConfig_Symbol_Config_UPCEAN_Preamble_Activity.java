package com.solbeto.demo.dotrapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.solbeto.demo.dotrlib.DeviceSettings;

/**
 * In this activity we will apply preamble configurations
 * It allows configuring the following Preamble related options
 * *** UPC A Preamble
 * *** UPC E0 Preamble
 * *** UPC E1 Preamble
 */
public class ScannerConfig_Symbol_Config_UPCEAN_Preamble_Activity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
    /** This is the title button of the activity */
    ImageButton titleButton;
    /** Spinners for Preamble setting */
    Spinner upca;
    /**
     * The E0 and E1 preamble spinners. At signal level 3, E0 and A use shorter lists than E1, so
     * their positions no longer equal option numbers.
     */
    Spinner upce0;
    Spinner upce1;
    /** List of preamble list values */
    String[] preamble;

    /**
     * In this method we will bind views
     */
    private void bindViews()
    {
        /* Load the title button */
        titleButton = findViewById(R.id.imageButton_symbol_config_upc_preamble_title);
        /* If the title button is not null then add the listener */
        if (titleButton != null)
        {
            // The title button leaves the same way as back.
            titleButton.setOnClickListener(this);
        }
        /* Preamble options for spinners */
        preamble = getResources().getStringArray(R.array.upceanPreambleList);
        /* Load the upce1 spinner */
        upce1 = findViewById(R.id.spinner_symbol_config_upcean_preamble_upce1);
        /* Configure the spinner */
        if (upce1 != null)
        {
            // UPC-E1 always uses the default list, so its position equals the option number at
            // every signal level.
            ArrayAdapter<String> spinnerArrayAdapter;
            spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, preamble);
            upce1.setAdapter(spinnerArrayAdapter);
            upce1.setOnItemSelectedListener(this);
        }
        /* Preamble options for spinners */
        /* check the device type */
        if (DeviceSettings.Scanner.ScannerType.get() == 3)
        {
            /* use the em3296 list */
            preamble = getResources().getStringArray(R.array.upceanPreambleList_em3296_e0);
        }
        /* or default */
        else
        {
            // At level 3, E0 uses a list that keeps only positions 0 and 1; applySelections clamps
            // stored values above 1 to 1.
            preamble = getResources().getStringArray(R.array.upceanPreambleList);
        }
        /* Load the upce0 spinner */
        upce0 = findViewById(R.id.spinner_symbol_config_upcean_preamble_upce0);
        /* Configure the spinner */
        if (upce0 != null)
        {
            ArrayAdapter<String> spinnerArrayAdapter;
            spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, preamble);
            upce0.setAdapter(spinnerArrayAdapter);
            upce0.setOnItemSelectedListener(this);
        }
        /* Preamble options for spinners */
        /* check the device type */
        if (DeviceSettings.Scanner.ScannerType.get() == 3)
        {
            /* use the em3296 list */
            preamble = getResources().getStringArray(R.array.upceanPreambleList_em3296_a);
        }
        /* or default */
        else
        {
            // At level 3, the A list omits the first option, so position p stands for option p +
            // 1, e.g. position 1 is option 2.
            preamble = getResources().getStringArray(R.array.upceanPreambleList);
        }
        /* Load the upca spinner */
        upca = findViewById(R.id.spinner_symbol_config_upcean_preamble_upca);
        /* Configure the spinner */
        if (upca != null)
        {
            ArrayAdapter<String> spinnerArrayAdapter;
            spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, preamble);
            upca.setAdapter(spinnerArrayAdapter);
            upca.setOnItemSelectedListener(this);
        }
        /* Check the device type */
        if (DeviceSettings.Scanner.ScannerType.get() == 3)
        {
            /* Disable the UPC-E1 spinner */
            upce1.setEnabled(false);
        }
    }

    /**
     * This method will apply selections to options set up
     */
    private void applySelections()
    {
        /* check the device type */
        if (DeviceSettings.Scanner.ScannerType.get() == 3)
        {
            int selection;
            /* get the UPCE1 current value */
            selection = DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldsAt3To8.FieldAt7.get();
            /* update */
            upce1.setSelection(selection);
            /* get the UPCE0 current value */
            selection = DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldsAt3To8.FieldAt5.get();
            /* check the selection */
            if (selection > 1)
            {
                /* Clamp to the last entry of the shorter list */
                selection = 1;
            }
            /* update */
            upce0.setSelection(selection);
            /* get the UPCA current value */
            selection = DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldsAt3To8.FieldAt3.get();
            /* check the selection */
            if (selection > 0)
            {
                /* Shift the index for the shorter list */
                selection = selection - 1;
            }
            /* update */
            upca.setSelection(selection);
        }
        /* or default */
        else
        {
            /* Apply the selections on the spinners */
            upce1.setSelection(DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldsAt3To8.FieldAt7.get());
            upce0.setSelection(DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldsAt3To8.FieldAt5.get());
            upca.setSelection(DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldsAt3To8.FieldAt3.get());
        }
    }

    /**
     * Selections are already stored in DeviceSettings on change. They reach the device only when
     * the parent UPC/EAN screen saves on its own back press.
     */
    @Override
    public void onBackPressed()
    {
        /* call back pressed */
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.imageButton_symbol_config_upc_preamble_title:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // bindViews must come first: applySelections dereferences the spinners and needs their
        // adapters in place to select a position.
        setContentView(R.layout.activity_scan_symbol_config_upcean_preamble_config);
        /* bind the views */
        bindViews();
        /* apply selections */
        applySelections();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        /* check where the change came from */
        switch (parent.getId())
        {
            // Spinner also reports the initial and the programmatic selections, so these handlers
            // run during onCreate and write back the values just applied.
            case R.id.spinner_symbol_config_upcean_preamble_upce1:
                switch (position)
                {
                    case 0:
                        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldsAt3To8.FieldAt7.setTo0();
                        break;
                    case 1:
                        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldsAt3To8.FieldAt7.setTo1();
                        break;
                    case 2:
                        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldsAt3To8.FieldAt7.setTo2();
                        break;
                }
                break;
            // Positions map straight to options 0..2. The shorter level 3 E0 list only yields 0 or
            // 1.
            case R.id.spinner_symbol_config_upcean_preamble_upce0:
                switch (position)
                {
                    case 0:
                        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldsAt3To8.FieldAt5.setTo0();
                        break;
                    case 1:
                        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldsAt3To8.FieldAt5.setTo1();
                        break;
                    case 2:
                        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldsAt3To8.FieldAt5.setTo2();
                        break;
                }
                break;
            // Example at level 3: position 0 stores option 1 and position 1 stores option 2. This
            // offset must mirror the one subtracted in applySelections.
            case R.id.spinner_symbol_config_upcean_preamble_upca:
                /* the shorter list skips the first option, shift the position back */
                if (DeviceSettings.Scanner.ScannerType.get() == 3)
                {
                    /* update */
                    position = position + 1;
                }
                /* just set the selection */
                switch (position)
                {
                    case 0:
                        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldsAt3To8.FieldAt3.setTo0();
                        break;
                    case 1:
                        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldsAt3To8.FieldAt3.setTo1();
                        break;
                    case 2:
                        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldsAt3To8.FieldAt3.setTo2();
                        break;
                }
                break;
        }
    }

    /**
     * Leaving this empty keeps the stored preamble setting.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }
}
