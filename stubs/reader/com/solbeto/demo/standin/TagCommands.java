package com.solbeto.demo.standin;

/**
 * Part of the stand-in reader: the commands of the tag tools (read, write, the searches, the stored tag list).
 */
class TagCommands {

    static void install(StandInReader reader) {
    }
}
