/*
 * Holds the GATT UUID strings that the BLE code shares as public static fields. It also fills a
 * private map from UUID strings to readable labels once, when the class loads.
 */
package com.solbeto.demo.dotrlib;

import java.util.HashMap;

public class GattUuids {

    /**
     * Keys are lowercase UUID strings and HashMap matching is case-sensitive, so an uppercase form
     * of a UUID is a different key.
     */
    private static HashMap<String, String> UUID_NAMES = new HashMap<String, String>();

    public static String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
    public static String CLIENT_CONFIG_DESCRIPTOR = "00002902-0000-1000-8000-00805f9b34fb";
    public static String VENDOR_SERVICE = "1d5688de-866d-3aa4-ec46-a1bddb37ecf6";
    public static String SPP_CONFIG = "7fb03169-d527-4ca8-b9f0-c6f4a887c2fa";
    public static String SPP_DATA_ACK = "af20fbac-2518-4998-9af7-af42540731b3";
    public static String SPP_DATA_UNACK = "99db0f4b-b2ec-4cf8-ba6e-dd835743758c";
    public static String VENDOR_CHARACTERISTIC = "4f3edfe7-6f17-4f87-b2ee-ea2cdac0dd02";
    public static String DFU_REBOOT_TRIGGER = "590c4bd9-b5e2-4a1a-867e-9b033ed1eadb";
    public static String USER_DESCRIPTION = "00002901-0000-1000-8000-00805f9b34fb";
    /**
     * Holds the same text as CLIENT_CONFIG_DESCRIPTOR; BluetoothLEService builds
     * CLIENT_CONFIG_UUID from this one.
     */
    public static String CLIENT_CONFIG_DESCRIPTOR_ALT = "00002902-0000-1000-8000-00805f9b34fb";


    static {
        UUID_NAMES.put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate Service");
        UUID_NAMES.put("00001800-0000-1000-8000-00805f9b34fb", "Device Info Service(D)");
        UUID_NAMES.put("0000180a-0000-1000-8000-00805f9b34fb", "Manufacturer Service(D)");

        // The constants used as keys are declared above this block, since static initializers run
        // in text order and must find them already assigned.
        UUID_NAMES.put(HEART_RATE_MEASUREMENT, "Heart Rate Measurement");

        UUID_NAMES.put("00002a00-0000-1000-8000-00805f9b34fb", "Device Name-1(Test)");
        UUID_NAMES.put("00002a01-0000-1000-8000-00805f9b34fb", "Device Name-2(Test)");
        UUID_NAMES.put("00002a24-0000-1000-8000-00805f9b34fb", "Descriptions(Test)");
        UUID_NAMES.put("00002a26-0000-1000-8000-00805f9b34fb", "F/W Version-1(Test)");
        UUID_NAMES.put("00002a27-0000-1000-8000-00805f9b34fb", "F/W Version-2(Test)");
        UUID_NAMES.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name(Org)");

        UUID_NAMES.put(SPP_CONFIG, "SPP Config");
        UUID_NAMES.put(SPP_DATA_ACK, "SPP Data Ack");
        UUID_NAMES.put(SPP_DATA_UNACK, "SPP Data unAck");
        UUID_NAMES.put(DFU_REBOOT_TRIGGER, "DFU Reboot Trig");
    }
}
