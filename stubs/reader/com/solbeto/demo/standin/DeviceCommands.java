package com.solbeto.demo.standin;

/**
 * Part of the stand-in reader: the commands of the device settings (buzzer, vibration, LCD off, typed commands).
 */
class DeviceCommands {

    static void install(StandInReader reader) {
    }
}
