package com.solbeto.demo.standin;

/**
 * Part of the stand-in reader: the commands of the symbology settings (parameters 0 to 19).
 */
class SymbologyCommands {

    static void install(StandInReader reader) {
    }
}
