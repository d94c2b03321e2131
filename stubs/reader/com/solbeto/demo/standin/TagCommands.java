package com.solbeto.demo.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Part of the stand-in reader: the commands of the tag tools (read, write, the searches, the stored tag list).
 * A read ("R,words,bank,offset,password,1,filter,0") answers the bank's words of one tag as
 * "words,e=PC+EPC" and a write ("W,words,bank,offset,data,password,1,filter,0") changes them and
 * answers "ok,e=PC+EPC" as the tag was before; with a filter (2 or 3) the tag must match the mask
 * that "M,0,bits,bank,bitOffset,mask,x,y" set (bits 0 clears it), without (0) any tag in the field
 * answers.
 * A tag that has an access password asks for it before a write or a read of its passwords. A tag
 * that does not answer gives "err_tag=1", words past the end of the bank "err_tag=3" and a wrong
 * password "err_tag=4"; a run ends with "end=0,r" or "end=0,w". An inventory with a filter
 * ("I,rounds,2|3,timeout") reports only the tags that match the mask, with ",s=rssi" while the report
 * flags ask for it (a weaker signal at lower power), until "s" or its rounds or time are up; with a
 * mask whose last field is 4 the tags it matches light their LED while it runs. Every inventory
 * keeps the tags it reports in the stored list ("Br.taglist" and "Br.upl" send it, "Br.clrlist"
 * empties it). The search list has 50 slots: "Rf.gsl" lists them as "index:epc", "Rf.ssl" sets one,
 * "Rf.csl,index,count" clears some and "Rf.ms" reports "index:epc" for each listed tag in the field.
 * "Rf.ws,length,pattern" reports the tags whose EPC matches the pattern ('?' any hex digit, a last
 * '*' any rest).
 */
public class TagCommands {

    /** The tag tools of the reader built last, for the host to look at. */
    private static TagCommands current;

    private final StandInReader reader;
    private String[] mask = {"M", "0", "0", "0", "0", "0", "0", "0"};
    private final Set<String> kept = new LinkedHashSet<>();
    private final Set<String> lit = new LinkedHashSet<>();
    private final String[] searchList = new String[50];

    private TagCommands(StandInReader reader) {
        this.reader = reader;
    }

    static void install(StandInReader reader) {
        TagCommands tools = new TagCommands(reader);
        current = tools;
        Arrays.fill(tools.searchList, "");
        reader.settings.put("Txp", "0");
        reader.settings.put("Ireport", "0,0");
        reader.settings.put("Rf.fixdata", "0");
        reader.settings.put("Br.upl", "0,0");
        reader.commands.put("M", f -> {
            tools.mask = f;
            reader.send("ok");
        });
        reader.commands.put("R", tools::read);
        reader.commands.put("W", tools::write);
        reader.commands.put("I", tools::inventory);
        reader.commands.put("Br.taglist", f -> tools.sendKept("end=0,br.taglist"));
        reader.commands.put("Br.upl", f -> {
            if (f.length > 1) {
                reader.settings.put("Br.upl", String.join(",", Arrays.copyOfRange(f, 1, f.length)));
                reader.send("ok");
            } else {
                tools.sendKept("end=0,br.upl");
            }
        });
        reader.commands.put("Br.clrlist", f -> {
            synchronized (tools.kept) {
                tools.kept.clear();
            }
            reader.send("ok");
        });
        reader.commands.put("Rf.gsl", f -> {
            for (int i = 0; i < tools.searchList.length; i++) {
                reader.send(i + ":" + tools.searchList[i]);
            }
            reader.send("end=0,rf.gsl");
        });
        reader.commands.put("Rf.ssl", f -> {
            tools.searchList[Integer.parseInt(f[1])] = f[3];
            reader.send("ok");
            reader.send("end=0,rf.ssl");
        });
        reader.commands.put("Rf.csl", f -> {
            int from = Integer.parseInt(f[1]);
            for (int i = from; i < from + Integer.parseInt(f[2]) && i < tools.searchList.length; i++) {
                tools.searchList[i] = "";
            }
            reader.send("ok");
        });
        reader.commands.put("Rf.ms", f -> {
            for (int i = 0; i < tools.searchList.length; i++) {
                for (int t = 0; t < reader.tags.size(); t++) {
                    if (!tools.searchList[i].isEmpty() && reader.epc(t).equalsIgnoreCase(tools.searchList[i])) {
                        reader.send(i + ":" + tools.searchList[i]);
                    }
                }
            }
            reader.send("end=0,rf.ms");
        });
        reader.commands.put("Rf.ws", f -> {
            String pattern = f[2].toUpperCase().replace("?", "[0-9A-F]").replace("*", ".*");
            for (int t = 0; t < reader.tags.size(); t++) {
                if (reader.epc(t).toUpperCase().matches(pattern)) {
                    reader.send(reader.epc(t));
                }
            }
            reader.send("end=0,rf.ws");
        });
    }

    /** The EPCs of the tags whose LED is lit now. */
    public static Set<String> lit() {
        synchronized (current.lit) {
            return new LinkedHashSet<>(current.lit);
        }
    }

    /** Whether tag t answers the mask; with no mask set every tag does. */
    private boolean matches(int t) {
        int bits = Integer.parseInt(mask[2]);
        if (bits == 0) {
            return true;
        }
        String bank = reader.tags.get(t)[Integer.parseInt(mask[3])];
        int from = Integer.parseInt(mask[4]) / 4;
        return bank.length() >= from + bits / 4 && mask[5].length() >= bits / 4
                && bank.substring(from, from + bits / 4).equalsIgnoreCase(mask[5].substring(0, bits / 4));
    }

    /** The first tag that answers an access with this filter field, or -1. */
    private int answering(String filter) {
        for (int t = 0; t < reader.tags.size(); t++) {
            if (filter.equals("0") || matches(t)) {
                return t;
            }
        }
        return -1;
    }

    /** The error of an access to these words of tag t, or null when it may go ahead. */
    private String refusal(int t, int bank, int offset, int words, String password, boolean write) {
        if (t < 0) {
            return "err_tag=1";
        }
        String access = reader.tags.get(t)[0].substring(8, 16);
        String given = password.equals("0") ? "00000000" : password;
        if (!access.equals("00000000") && (write || bank == 0) && !access.equalsIgnoreCase(given)) {
            return "err_tag=4";
        }
        if (bank > 3 || (offset + words) * 4 > reader.tags.get(t)[bank].length()) {
            return "err_tag=3";
        }
        return null;
    }

    private String pcEpc(int t) {
        return reader.tags.get(t)[1].substring(4);
    }

    private void read(String[] f) {
        int words = Integer.parseInt(f[1]);
        int bank = Integer.parseInt(f[2]);
        int offset = Integer.parseInt(f[3]);
        int t = answering(f[6]);
        String error = refusal(t, bank, offset, words, f[4], false);
        if (error != null) {
            reader.send(error);
        } else {
            reader.send(reader.tags.get(t)[bank].substring(offset * 4, (offset + words) * 4) + ",e=" + pcEpc(t));
        }
        reader.send("end=0,r");
    }

    private void write(String[] f) {
        int bank = Integer.parseInt(f[2]);
        int offset = Integer.parseInt(f[3]);
        String data = f[4].toUpperCase();
        int t = answering(f[7]);
        String error = refusal(t, bank, offset, data.length() / 4, f[5], true);
        if (error != null) {
            reader.send(error);
        } else {
            String before = pcEpc(t);
            String[] tag = reader.tags.get(t);
            String memory = tag[bank];
            memory = memory.substring(0, offset * 4) + data + memory.substring(offset * 4 + data.length());
            if (bank == 1) {
                // The PC word gives the EPC's length in words (its top five bits).
                memory = memory.substring(0, (2 + (Integer.parseInt(memory.substring(4, 8), 16) >> 11)) * 4);
            }
            tag[bank] = memory;
            reader.send("ok,e=" + before);
        }
        reader.send("end=0,w");
    }

    private void inventory(String[] f) {
        int rounds = Integer.parseInt(f[1]);
        int timeoutMs = f.length > 3 && !f[3].isEmpty() ? Integer.parseInt(f[3]) : 0;
        if (f.length < 3 || f[2].isEmpty() || f[2].equals("0")) {
            // A plain inventory reports every tag it holds.
            for (int t = 0; t < reader.tags.size(); t++) {
                keep(reader.epc(t));
            }
            reader.inventory(rounds, timeoutMs);
            return;
        }
        int since;
        synchronized (reader.received) {
            since = reader.received.size();
        }
        boolean led = mask[7].equals("4");
        Thread run = new Thread(() -> {
            long end = timeoutMs > 0 ? System.currentTimeMillis() + timeoutMs : Long.MAX_VALUE;
            for (int round = 0; rounds == 0 || round < rounds; round++) {
                if (stopped(since) || System.currentTimeMillis() > end) {
                    synchronized (lit) {
                        lit.clear();
                    }
                    reader.send("end=-1,i");
                    return;
                }
                for (int t = 0; t < reader.tags.size(); t++) {
                    if (matches(t)) {
                        keep(reader.epc(t));
                        if (led) {
                            synchronized (lit) {
                                lit.add(reader.epc(t));
                            }
                        }
                        reader.send(reader.epc(t) + signal(t));
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
            synchronized (lit) {
                lit.clear();
            }
            reader.send("end=0,i");
        }, "stand-in tag search");
        run.setDaemon(true);
        run.start();
    }

    /** Whether "s" or another inventory came after the command at index since. */
    private boolean stopped(int since) {
        synchronized (reader.received) {
            for (String line : reader.received.subList(since, reader.received.size())) {
                if (line.equals("s") || line.startsWith("I,")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** ",s=rssi" while the report flags ask for the signal: each tag a little further, less at lower power. */
    private String signal(int t) {
        String[] report = reader.settings.get("Ireport").split(",");
        if (report.length < 2 || !report[1].equals("1")) {
            return "";
        }
        double rssi = -40 - 2 * t + Double.parseDouble(reader.settings.get("Txp"));
        return String.format(Locale.ROOT, ",s=%.1f", rssi);
    }

    private void keep(String epc) {
        synchronized (kept) {
            kept.add(epc);
        }
    }

    private void sendKept(String end) {
        List<String> stored;
        synchronized (kept) {
            stored = new ArrayList<>(kept);
        }
        for (String epc : stored) {
            reader.send(epc);
        }
        reader.send(end);
    }
}
