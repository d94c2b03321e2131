package com.solbeto.demo.standin;

/**
 * Part of the stand-in reader: the commands of the scanner settings (parameters 20 to 23, factory reset).
 * The reader keeps the four parameters by number and answers reads and writes of them in the core's
 * forms; these are the values its scanner leaves the factory with, which sc.default brings back.
 */
class ScannerCommands {

    static void install(StandInReader reader) {
        // 20 scanning preferences: decode session 9.9 s, picklist, illumination, aiming, quiet zone 1, fuzzy 1D.
        reader.scanDefaults.put(20, 0x13900063);
        // 21 data format: no code ID, data as is, no prefix, suffix 1 LF, suffix 2 CR.
        reader.scanDefaults.put(21, 0x68a000);
        // 22 redundancy and security: both at level 1.
        reader.scanDefaults.put(22, 0x5);
        // 23 delimiter: none, delimiter 1 LF, delimiter 2 CR.
        reader.scanDefaults.put(23, 0x1a28);
    }
}
