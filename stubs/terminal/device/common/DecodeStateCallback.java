package device.common;

import android.os.Handler;

/**
 * Stand-in for the terminal scanner SDK's decode state callback: the app subclasses it and registers it with
 * the scanner service.
 */
public class DecodeStateCallback {

    public DecodeStateCallback(Handler handler) {
    }

    public void onChangedState(int state) {
    }
}
