package com.solbeto.demo.standin;

/**
 * Part of the stand-in reader: the commands of the UHF settings. The reader keeps its RFID
 * settings (session, Q and target; power offset from Maxp; Tx cycle; link profile; Fast ID and tag
 * focus; the two inventory reports; LCD off during inventory; the data format) as last written,
 * and Default puts them back as they left the factory.
 */
class UhfCommands {

    /** The RFID settings as the reader leaves the factory, by command name. */
    static final String[][] DEFAULTS = {
            {"Iparam", "0,5,1"}, {"Txp", "0"}, {"Txc", "40,160"}, {"linkp", "1"},
            {"Rf.fastid", "1"}, {"Rf.tagfocus", "0"}, {"Ireport", "0,0"},
            {"Rf.data", "0"}, {"Rf.fixdata", "0"}, {"Rf.prefix", "0"}, {"Rf.suffix1", "0"}, {"Rf.suffix2", "0"},
    };

    static void install(StandInReader reader) {
        for (String[] setting : DEFAULTS) {
            reader.settings.put(setting[0], setting[1]);
        }
        // LCD off during inventory is the device settings' too: whichever area seeds it first keeps it.
        reader.settings.putIfAbsent("rf.invlcdoff", "1");
        reader.commands.put("Default", f -> {
            for (String[] setting : DEFAULTS) {
                reader.settings.put(setting[0], setting[1]);
            }
            reader.settings.put("rf.invlcdoff", "1");
            reader.send("ok");
        });
    }
}
