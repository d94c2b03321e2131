package device.sdk;

import android.app.ActivityThread;
import android.content.Intent;

import device.common.DecodeResult;
import device.common.DecodeStateCallback;

/**
 * Stand-in for the handheld terminal's scanner service (device.sdk.ScanManager of the terminal's
 * scanner SDK, which no registry serves). It keeps the decode enable, trigger mode, result type and
 * beep settings the app sets, and holds one barcode: switching the trigger on decodes it and, with
 * result type 0 (user message), announces it with the device.common.USERMSG broadcast, from which
 * aDecodeGetResult reads it. The state is the terminal's, so it is shared by every instance.
 */
public class ScanManager {

    private static int decodeEnable = 1;
    private static int triggerMode = 0;
    private static int resultType = 2;
    private static int beepEnable = 0;
    private static DecodeStateCallback callback;
    private static String barcode = "8801234567893";
    private static String symbology = "EAN-13";
    private static String lastDecode = "";
    private static String lastSymbology = "";

    /** Host set-up: the barcode in front of the terminal's scanner. */
    public static void setBarcodeForHost(String value, String symbologyName) {
        barcode = value;
        symbology = symbologyName;
    }

    public int aDecodeGetDecodeEnable() {
        return decodeEnable;
    }

    public int aDecodeGetTriggerMode() {
        return triggerMode;
    }

    public void aDecodeSetTriggerMode(int mode) {
        triggerMode = mode;
    }

    public int aDecodeGetResultType() {
        return resultType;
    }

    public void aDecodeSetResultType(int type) {
        resultType = type;
    }

    public int aDecodeGetBeepEnable() {
        return beepEnable;
    }

    public void aDecodeSetBeepEnable(int enable) {
        beepEnable = enable;
    }

    public void aRegisterDecodeStateCallback(DecodeStateCallback stateCallback) {
        callback = stateCallback;
    }

    public void aUnregisterDecodeStateCallback(DecodeStateCallback stateCallback) {
        if (callback == stateCallback) {
            callback = null;
        }
    }

    /** 1 starts a decode of the barcode in view, 0 stops decoding. */
    public void aDecodeSetTriggerOn(int on) {
        if (on == 0 || decodeEnable == 0) {
            return;
        }
        lastDecode = barcode;
        lastSymbology = symbology;
        if (resultType == 0) {
            Intent intent = new Intent("device.common.USERMSG");
            intent.putExtra("EXTRA_USERMSG", true);
            ActivityThread.currentApplication().sendBroadcast(intent);
        }
    }

    public void aDecodeGetResult(DecodeResult result) {
        result.decodeValue = lastDecode;
        result.symName = lastSymbology;
    }
}
