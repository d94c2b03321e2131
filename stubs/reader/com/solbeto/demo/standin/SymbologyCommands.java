package com.solbeto.demo.standin;

/**
 * Part of the stand-in reader: the commands of the symbology settings (parameters 0 to 19).
 * The core keeps them by number; here are the values the scanner starts with and sc.default
 * restores: 0 and 1 hold the symbologies' on/off bits, 2 to 19 one word each for UPC/EAN, ISBN,
 * Code 128, ISBT, Code 39, Code 93, Code 11, Interleaved 2 of 5, Discrete 2 of 5, Codabar, MSI,
 * Matrix 2 of 5, GS1 DataBar, postal codes, Composite, MicroPDF417, MacroPDF and DataMatrix
 * (lengths 1 to 55 where a symbology has them, ISBT redundancy 10).
 */
class SymbologyCommands {

    static final int[] DEFAULTS = {0xe3c79b, 0x3b800, 0x42720af, 0, 0x3701, 0x54, 0xdc04, 0x3701,
            0x43701, 0x103701, 0x3701, 0x43701, 0x43701, 0x3701, 2, 3, 1, 0, 6, 2};

    static void install(StandInReader reader) {
        for (int n = 0; n < DEFAULTS.length; n++) {
            reader.scanDefaults.put(n, DEFAULTS[n]);
        }
    }
}
