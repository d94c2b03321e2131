/*
 * Holds one inventory list entry: record type, title, data, hit count, sub-type and extra text.
 * Type, title and data are fixed by the constructor, while count, subType and extra have setters
 * so an adapter can update an entry in place.
 */
package com.solbeto.demo.dotrapp;

public class ScanRecord {
    private int type;
    private String title;
    private String data;
    private int count;
    private String subType;
    private String extra;

    /**
     * InventoryFragment passes 1 for RFID or 2 for barcode as the type, 1 as the starting count,
     * the parsed "t=" value as subType and the size as extra.
     */
    ScanRecord(int type, String title, String data, int count, String subType,  String extra) {
        this.type = type;
        this.title = title;
        this.data = data;
        this.count = count;
        this.subType = subType;
        this.extra = extra;

    }

    public int getType() {
        return type;
    }

    public void setCount(int count) {
        this.count = count;
    }
    public void setSubType(String subType){ this.subType = subType; }

    public String getTitle() {
        return title;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getData() {
        return data;
    }

    public int getCount() {
        return count;
    }

    public String getSubType() { return subType; }

    public String getExtra() {return extra;}


}
