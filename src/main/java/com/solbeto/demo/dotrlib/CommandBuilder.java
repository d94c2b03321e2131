/*
 * Turns reader commands into the byte frames written to the RFID reader: a command name, optional
 * comma-separated fields and a line terminator chosen by protocolMode. Each build overload writes
 * its fields into a StringBuilder in a fixed order and hands the text to toBytes. toBytes narrows
 * each char to one byte and appends the terminator. Integer fields equal to -1 and null String
 * fields become empty fields but keep their commas. getLineSeparator gives the same terminator as
 * text, which PacketBuffer uses to split replies.
 */
package com.solbeto.demo.dotrlib;

public class CommandBuilder {

    public final static byte[] SINGLE_CRLF = {0x0d, 0x0a};
    public final static byte[] CR = {0x0d};
    public final static byte[] CRLF_X4 = {0x0d, 0x0a, 0x0d, 0x0a, 0x0d, 0x0a, 0x0d, 0x0a};
    public final static byte[] CR_X8 = {0x0d, 0x0d, 0x0d, 0x0d, 0x0d, 0x0d, 0x0d, 0x0d};
    public static final byte[] BYE_CRLF = {'b', 'y', 'e', 0x0d, 0x0a};

    /**
     * 1 selects CR LF terminators and any other value a lone CR. It is static and mutable, so a
     * change affects every later frame and PacketBuffer's splitting.
     */
    public static int protocolMode = 1;

    public static int getLineLength() {
        // Must equal the length of getLineTerminator's array, since toBytes sizes its buffer with
        // this and then copies that many terminator bytes.
        return protocolMode == 1 ? 2 : 1;
    }

    public final static byte[] build(String command) {
        // Concatenating with "" turns a null command into the text "null" instead of throwing.
        String text = "" + command;
        return toBytes(text);
    }

    /**
     * A comma always follows the command, even when op is null. build("sc.param", "power", {10})
     * gives "sc.param,power,10"; with op null it gives "sc.param,,10".
     */
    public final static byte[] build(String command, String op, int[] arg) {

        StringBuilder builder = new StringBuilder();
        builder.append(command);
        builder.append(",");
        if (op != null) {
            builder.append(op);
        }
        if (arg != null) {
            if (arg.length > 0) {
                for (int times = 0; times < arg.length; times++) {
                    builder.append(',');
                    // -1 marks an empty field, so {5, -1, 3} gives ",5,,3".
                    if (arg[times] != -1) {
                        builder.append(arg[times]);
                    }
                }
            }
        }

        return toBytes(builder.toString());
    }

    /**
     * With a null or empty arg only the command itself is sent, e.g. "s".
     */
    public final static byte[] build(String command, int[] arg) {

        StringBuilder builder = new StringBuilder();
        builder.append(command);
        if (arg != null) {
            if (arg.length > 0) {
                for (int times = 0; times < arg.length; times++) {
                    builder.append(',');
                    if (arg[times] != -1) {
                        builder.append(arg[times]);
                    }
                }
            }
        }

        return toBytes(builder.toString());
    }

    /**
     * setSsl(0, 96, "E2") yields "Rf.ssl,0,96,E2"; the comma before op is written even when op is
     * null.
     */
    public final static byte[] build(String command, int[] arg, String op) {

        StringBuilder builder = new StringBuilder();
        builder.append(command);
        if (arg != null) {
            if (arg.length > 0) {
                for (int times = 0; times < arg.length; times++) {
                    builder.append(',');
                    if (arg[times] != -1) {
                        builder.append(arg[times]);
                    }
                }
            }
        }
        builder.append(",");
        if (op != null) {
            builder.append(op);
        }

        return toBytes(builder.toString());
    }

    /**
     * readTag(2, 1, 2, "1234") with RfidReader's default settings yields "R,2,1,2,1234,1,0,0".
     */
    public final static byte[] build(String command, int[] arg, String op, int[] arg2) {

        StringBuilder builder = new StringBuilder();
        builder.append(command);
        if (arg != null) {
            if (arg.length > 0) {
                for (int times = 0; times < arg.length; times++) {
                    builder.append(',');
                    if (arg[times] != -1) {
                        builder.append(arg[times]);
                    }
                }
            }
        }

        builder.append(",");
        if (op != null) {
            builder.append(op);
        }

        if (arg2 != null) {
            if (arg2.length > 0) {
                for (int times = 0; times < arg2.length; times++) {
                    builder.append(',');
                    if (arg2[times] != -1) {
                        builder.append(arg2[times]);
                    }
                }
            }
        }

        return toBytes(builder.toString());
    }

    /**
     * Each element adds one field and a null element leaves it empty, so {"k", null} after "g"
     * gives "g,k,".
     */
    public final static byte[] build(String command, String[] op) {

        StringBuilder builder = new StringBuilder();
        builder.append(command);
        if (op != null) {
            if (op.length > 0) {
                for (int times = 0; times < op.length; times++) {
                    builder.append(",");
                    if (op[times] != null) {
                        builder.append(op[times]);
                    }
                }
            }
        }

        return toBytes(builder.toString());
    }

    /**
     * Here the String fields bring their own commas, so a null or empty op array adds nothing
     * between the two integer runs.
     */
    public final static byte[] build(String command, int[] arg, String[] op,
                                     int[] arg2) {

        StringBuilder builder = new StringBuilder();
        builder.append(command);
        if (arg != null) {
            if (arg.length > 0) {
                for (int times = 0; times < arg.length; times++) {
                    builder.append(',');
                    if (arg[times] != -1) {
                        builder.append(arg[times]);
                    }
                }
            }
        }

        if (op != null) {
            if (op.length > 0) {
                for (int times = 0; times < op.length; times++) {
                    builder.append(",");
                    if (op[times] != null) {
                        builder.append(op[times]);
                    }
                }
            }
        }

        if (arg2 != null) {
            if (arg2.length > 0) {
                for (int times = 0; times < arg2.length; times++) {
                    builder.append(',');
                    if (arg2[times] != -1) {
                        builder.append(arg2[times]);
                    }
                }
            }
        }

        return toBytes(builder.toString());
    }

    public final static String getLineSeparator() {
        return protocolMode == 1 ? "\r\n" : "\r";
    }

    public final static byte[] toBytes(String str) {

        // Each char keeps only its low 8 bits, so characters above 0xFF lose their high byte. In
        // mode 1, "ver" becomes 76 65 72 0D 0A.
        char[] chars = str.toCharArray();
        byte[] buf = new byte[chars.length + getLineLength()];
        for (int i = 0, ptr = 0; i < chars.length; i++, ptr++)
            buf[ptr] = (byte) (chars[i] & 0xff);
        for (int i = 0, ptr = 0; i < getLineLength(); i++, ptr++)
            buf[ptr + chars.length] = getLineTerminator()[i];

        return buf;
    }

    public final static byte[] getLineTerminator() {
        return protocolMode == 1 ? SINGLE_CRLF : CR;
    }
}
