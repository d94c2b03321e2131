package device.sdk;

/**
 * Stand-in for the handheld terminal's device information service (part of the terminal's
 * scanner SDK, which no registry serves). It reports the terminal's major model number, which the
 * start's set-up chooses: 0, the default, is a phone with no terminal scanner.
 */
public class Information {

    private static int majorNumber = 0;

    /** Host set-up: the model of terminal the app runs on. */
    public static void setMajorNumberForHost(int number) {
        majorNumber = number;
    }

    public int getMajorNumber() {
        return majorNumber;
    }
}
