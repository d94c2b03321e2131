package com.solbeto.demo.dotrlib;

import android.util.Log;

import java.util.StringTokenizer;

/**
 * Collects received bytes as chars and splits them into lines or "$>" prompts. It is synchronized
 * because the receive thread appends while others read.
 */
public class PacketBuffer {

    private StringBuilder buffer;
    private char[] charBuffer;
    private int capacity;

    public PacketBuffer() {
        this.buffer = new StringBuilder();
        this.charBuffer = null;
        this.capacity = 0;
    }

    public synchronized void append(final byte[] bytes, final int length) {
        if (this.capacity < length) {
            // Capacity grows to twice the request, so a first append of 300 bytes allocates 600
            // chars.
            this.capacity = (length << 1);
            this.charBuffer = new char[this.capacity];
        }
        for (int i = 0; i < length; ++i) {
            this.charBuffer[i] = (char) (bytes[i] & 0xFF);
        }
        this.buffer.append(this.charBuffer, 0, length);
    }

    public synchronized void clear() {
        this.buffer.setLength(0);
    }

    public synchronized String nextPacket() {
        final String string = this.buffer.toString();
        final String lineSeparator = CommandBuilder.getLineSeparator();
        final int index = string.indexOf("$>");
        // "$>" counts as a packet only when nothing but newlines comes before it. take then
        // removes everything up to and including it.
        if (index >= 0 && string.replace("\n", "").indexOf("$>") == 0) {
            return this.take(index, 2);
        }
        final StringTokenizer stringTokenizer = new StringTokenizer(string, lineSeparator);
        if (stringTokenizer.hasMoreTokens()) {
            // The tokenizer skips leading separators. The packet runs from there to the next whole
            // separator, so a lone CR or LF inside it stays part of it.
            final int start = string.indexOf(stringTokenizer.nextToken());
            final int end = string.indexOf(lineSeparator, start);
            final String token = end < 0 ? string.substring(start) : string.substring(start, end);
            if (token != null && token.length() > 0) {
                // Returns null and keeps the data while no separator follows the token.
                if (end < 0) {
                    return null;
                }
                if (token.length() == 1 || token.length() > 40) {
                    Log.d("RecvPacketParser", "Data is too long. String Length : " + token.length());
                }
                this.buffer.delete(0, end + lineSeparator.length());
                return token;
            }
        }
        return null;
    }

    /**
     * start + length must not exceed the buffer length.
     */
    public synchronized String take(final int start, final int length) {
        final String substring = this.buffer.substring(start, start + length);
        this.buffer.delete(0, start + length);
        return substring;
    }
}
