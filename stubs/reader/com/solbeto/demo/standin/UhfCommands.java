package com.solbeto.demo.standin;

/**
 * Part of the stand-in reader: the commands of the UHF settings.
 */
class UhfCommands {

    static void install(StandInReader reader) {
    }
}
