/*
 * Helpers for the Scan tab tests: they select a tab and let the main looper run, wait on a
 * condition, count the command lines sent to Flows.reader and fetch list rows.
 */
package com.solbeto.demo.dotrapp;

import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.solbeto.demo.standin.Host;

import java.util.function.BooleanSupplier;

/** What a user does on the Scan tab, for the Scan tab tests. */
class ScanTab {

    /** Shows the Scan tab. */
    static void open(MainActivity main) {
        // Position 1 of the main tab bar is the Scan tab.
        select(main, 1);
    }

    /** Shows the tab at the given position. */
    static void select(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.view_main_tablayout)).getTabAt(position).select();
        Host.idle(0);
    }

    /** Lets time pass until the app shows what is awaited: the reader answers in its own time. */
    static void idleUntil(BooleanSupplier shown) {
        // Polls at most 100 times, 100 ms apart, which is about 10 s of app time. On timeout it
        // returns quietly, and the caller's assertion then reports the failure.
        for (int i = 0; i < 100 && !shown.getAsBoolean(); i++) {
            Host.idle(100);
        }
    }

    /** How many times the app has sent the stand-in reader this command line. */
    static long sent(String command) {
        // The count runs under the list's own monitor, so it never overlaps other code that
        // synchronizes on that list.
        synchronized (Flows.reader.received) {
            return Flows.reader.received.stream().filter(command::equals).count();
        }
    }

    /** The result of the given row of the list. */
    static ScanRecord row(MainActivity main, int position) {
        return (ScanRecord) ((ListView) main.findViewById(R.id.listView_inven)).getItemAtPosition(position);
    }
}
