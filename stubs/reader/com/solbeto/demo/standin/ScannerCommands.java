package com.solbeto.demo.standin;

/**
 * Part of the stand-in reader: the commands of the scanner settings (parameters 20 to 23, factory reset).
 */
class ScannerCommands {

    static void install(StandInReader reader) {
    }
}
