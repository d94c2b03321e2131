/*
 * Keeps one searched tag's row state: the index is fixed at construction, the EPC can be replaced,
 * and the read flag goes from false to true only through markRead until reset clears it.
 */
package com.solbeto.demo.dotrapp;

/**
 * One row of the multi tag search: the reader's list index, the EPC looked for and whether it was
 * read in the last search.
 */
public class MultiSearchItem {

    private int index;
    private String epc;
    private boolean read;

    public MultiSearchItem(int index, String epc, boolean read) {
        this.index = index;
        this.epc = epc;
        this.read = read;
    }

    public int getIndex() {
        return index;
    }

    public String getEpc() {
        return epc;
    }

    public void setEpc(String epc) {
        this.epc = epc;
    }

    public boolean isRead() {
        return read;
    }

    public void markRead() {
        read = true;
    }

    /**
     * Clears the read mark only; the EPC stays to be looked for again.
     */
    public void reset() {
        read = false;
    }
}
