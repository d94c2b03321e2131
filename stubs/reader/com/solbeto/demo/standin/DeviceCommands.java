package com.solbeto.demo.standin;

/**
 * Part of the stand-in reader: the commands of the device settings (buzzer, vibration, LCD off, typed commands).
 * It keeps the buzzer volume (0 mute, 1 low, 2 high), the vibration (0 off, 1 on) and the LCD-off
 * flag (0 on, 1 off), read back with "g,name,0". A write "Br.vol,v,n" or "Br.vib,v,n" keeps v, its
 * first field, and answers a bare "ok", as a write of "rf.invlcdoff,v" does. A typed command goes
 * through the same answers as any other: one it does not know gets "err".
 */
class DeviceCommands {

    static void install(StandInReader reader) {
        reader.settings.put("Br.vol", "1");
        reader.settings.put("Br.vib", "0");
        reader.settings.put("rf.invlcdoff", "1");
        StandInReader.Command firstField = f -> {
            reader.settings.put(f[0], f[1]);
            reader.send("ok");
        };
        reader.commands.put("Br.vol", firstField);
        reader.commands.put("Br.vib", firstField);
    }
}
