/*
 * Keeps every setting of the library as static state, so each nested class acts as a process-wide
 * single instance whose fields start at their static initialisers and change only through its
 * setters or one of the reset methods. Config.Rfid holds plain reader values, and Ratio derives
 * two of its three numbers from one input. DeviceModels covers model detection, Bluetooth names
 * and adapter control, feature toggles, a scan timer, the scanner type and a version string.
 * Scanner stores register words as packed ints and reads or writes single bits and multi-bit
 * fields of them through the BitFields helpers, each register class supplying its own default
 * through defaultValue. ModelDetector writes the model variant and group into the outer class, and
 * ScannerType.get reads them back to choose its result.
 */
package com.solbeto.demo.dotrlib;

import android.bluetooth.BluetoothAdapter;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * All state is static, so every setting here is shared by the whole process and lives as long as
 * the class is loaded. modelVariant and modelGroup are written through ModelDetector and read by
 * ScannerType.
 */
public class DeviceSettings {
    /**
     * Zero until ModelDetector.setModelVariant runs. Of all the values it can hold, only 1 changes
     * what ScannerType.get returns, and only when modelGroup is also 6.
     */
    private static int modelVariant;
    /**
     * Derived from the first character of the device model name: 3, 4, 5 or 6 when the name starts
     * with that digit, and 0 for an empty name. It starts at 0, which ScannerType.get treats like
     * any group other than 6.
     */
    private static int modelGroup;

    public static class Config {
        /**
         * Each nested class keeps its own value with its own static default. The reset below
         * writes back exactly those defaults for every class it lists, so a reset leaves them in
         * the same state as a freshly loaded class.
         */
        public static class Rfid {

            /**
             * Writes the private fields of the nested classes directly, which Java allows inside
             * one top-level class. No setter logic runs, so Ratio.percent is stored as given
             * rather than derived from Ratio.value by setValue. DataFormat, Inventory.Report and
             * everything under DeviceModels are left as they are.
             */
            public static void reset() {
                // Each direct field access first triggers the static initialiser of the nested
                // class if it has not run yet, so the static block runs before this write and
                // cannot undo it. Ratio is written as the consistent triple 40, 160 and 20, the
                // same state setValue(40) would produce, so getPercent reads 20 right after a
                // reset.
                Ratio.complement = 160;
                Ratio.value = 40;
                Ratio.percent = 20;
                // maxRFPA and powerOffset are restored together, so getCurrentPower returns 30 + 0
                // = 30 afterwards whatever offset was set before.
                RadioPower.maxRFPA = 30;
                RadioPower.powerOffset = 0;
                QValue.value = 5;
                Session.value = 0;
                Target.value = 1;
                // TagFocus off and FastId on, the same states those classes start in: TagFocus
                // through the boolean default and FastId through its static block.
                TagFocus.enabled = false;
                FastId.enabled = true;
                // 0 is the value setContinuous stores, so after a reset Mode.get reads 0. Timeout
                // also goes back to 0, its default.
                Inventory.Mode.value = 0;
                Inventory.Timeout.value = 0;
                // LinkProfile returns to 1, matching its static block.
                LinkProfile.value = 1;
            }

            // value and complement add up to 200; percent is the share of value.
            public static class Ratio {
                private static int percent;
                private static int complement;
                private static int value;

                static {
                    value = 40;
                    complement = 160;
                    percent = 20;
                }

                /**
                 * Returns the stored share without recomputing it. It reflects the last setValue,
                 * the last reset or the static default of 20.
                 */
                public static int getPercent() {
                    return percent;
                }

                /**
                 * No range check is applied. Because complement is always set so that value +
                 * complement = 200, percent works out as value / 2 truncated toward zero.
                 * setValue(100) gives complement 100 and percent 50. setValue(41) gives complement
                 * 159, and 20.5 truncates to 20. setValue(250) gives complement -50 and percent
                 * 125. setValue(-41) gives complement 241, and -20.5 truncates to -20.
                 */
                public static void setValue(int value) {
                    Ratio.value = value;
                    // Must run before the percent line, which reads the new complement. In the
                    // reverse order, percent would be computed from the old complement.
                    Ratio.complement = 200 - Ratio.value;
                    // The denominator is always value + (200 - value) = 200, so it can never be
                    // zero. The division runs in float, and the (int) cast then drops the
                    // fraction.
                    Ratio.percent = (int) ((float) Ratio.value / ((float) Ratio.value + (float) Ratio.complement) * 100.0f);
                }
            }

            /**
             * Keeps power as a maximum plus a signed offset. getPower returns the offset alone,
             * not the resulting power, and getCurrentPower returns the sum.
             */
            public static class RadioPower {
                /**
                 * Starts at 30 from the static block. powerOffset has no initialiser and starts at
                 * 0.
                 */
                private static int maxRFPA;
                private static int powerOffset;

                static {
                    maxRFPA = 30;
                }

                public static int getMaxRFPA() {
                    return maxRFPA;
                }

                /**
                 * Changes only the base the offset is added to. The offset is kept, so the current
                 * power moves by the same amount: with offset -5, setMaxRFPA(27) makes
                 * getCurrentPower return 22.
                 */
                public static void setMaxRFPA(int power) {
                    maxRFPA = power;
                }

                public static int getPower() {
                    return powerOffset;
                }

                /**
                 * Stores an offset, not an absolute power. With maxRFPA 30, setPower(-5) makes
                 * getCurrentPower return 25. No bounds are applied to the offset.
                 */
                public static void setPower(int offset) {
                    powerOffset = offset;
                }

                public static int getCurrentPower() {
                    // Plain int addition with no clamping, so a large negative offset gives a sum
                    // below zero.
                    return maxRFPA + powerOffset;
                }
            }

            /**
             * Starts at 5 from the static block and goes back to 5 on reset. setQ stores any int
             * without checking it.
             */
            public static class QValue {
                private static int value;

                static {
                    value = 5;
                }

                public static int getQ() {
                    return value;
                }

                public static void setQ(int q) {
                    value = q;
                }
            }

            /**
             * Has no static block, so the session starts at the int default of 0, which is also
             * what reset writes.
             */
            public static class Session {
                private static int value;

                public static int getSession() {
                    return value;
                }

                public static void setSession(int session) {
                    value = session;
                }
            }

            /**
             * Starts at 1 from the static block. setTarget stores any int unchanged.
             */
            public static class Target {
                private static int value;

                static {
                    value = 1;
                }

                public static int getTarget() {
                    return value;
                }

                public static void setTarget(int target) {
                    value = target;
                }
            }

            /**
             * Starts disabled through the boolean default. FastId below starts enabled, but only
             * because of its static block.
             */
            public static class TagFocus {
                private static boolean enabled;

                public static void enable() {
                    enabled = true;
                }

                public static void disable() {
                    enabled = false;
                }

                public static boolean isEnabled() {
                    return enabled;
                }
            }

            /**
             * enable and disable are plain stores, so calling either twice has the same effect as
             * calling it once.
             */
            public static class FastId {
                private static boolean enabled;

                static {
                    enabled = true;
                }

                public static void enable() {
                    enabled = true;
                }

                public static void disable() {
                    enabled = false;
                }

                public static boolean isEnabled() {
                    return enabled;
                }
            }

            /**
             * Report.Time and Report.Rssi are two independent flags that start false. Rfid.reset
             * never touches them, so they keep whatever state was last set.
             */
            public static class Inventory {
                public static class Report {
                    public static class Time {
                        private static boolean value;

                        public static void enable() {
                            value = true;
                        }

                        public static void disable() {
                            value = false;
                        }

                        public static boolean isEnabled() {
                            return value;
                        }
                    }

                    public static class Rssi {
                        private static boolean value;

                        public static void enable() {
                            value = true;
                        }

                        public static void disable() {
                            value = false;
                        }

                        public static boolean isEnabled() {
                            return value;
                        }
                    }
                }

                /**
                 * setSingle() and setContinuous() store 1 and 0. set accepts any int, and get
                 * returns it unchanged.
                 */
                public static class Mode {
                    private static int value;

                    public static void setSingle() {
                        value = 1;
                    }

                    public static void setContinuous() {
                        value = 0;
                    }

                    public static int get() {
                        return value;
                    }

                    public static void set(int mode) {
                        value = mode;
                    }
                }

                /**
                 * Starts at 0. Any int is stored as given, including negatives, and reset writes 0
                 * back.
                 */
                public static class Timeout {
                    private static int value;

                    public static int get() {
                        return value;
                    }

                    public static void set(int timeout) {
                        value = timeout;
                    }
                }
            }

            /**
             * Starts at 1 and is restored to 1 by reset. setProfile stores any int unchanged.
             */
            public static class LinkProfile {
                private static int value;

                static {
                    value = 1;
                }

                public static void setProfile(int profile) {
                    value = profile;
                }
            }

            /**
             * Five separate ints that each start at 0. Unlike Scanner.DataFormat, which packs its
             * fields into one word, these are independent fields. Rfid.reset leaves them alone, so
             * they keep any value set until the process ends.
             */
            public static class DataFormat {
                public static class Suffix2 {
                    private static int value;

                    public static int get() {
                        return value;
                    }

                    public static void set(int suffix2) {
                        value = suffix2;
                    }
                }

                public static class Suffix1 {
                    private static int value;

                    public static int get() {
                        return value;
                    }

                    public static void set(int suffix1) {
                        value = suffix1;
                    }
                }

                public static class Prefix {
                    private static int value;

                    public static int get() {
                        return value;
                    }

                    public static void set(int prefix) {
                        value = prefix;
                    }
                }

                public static class FixData {
                    private static int value;

                    public static int get() {
                        return value;
                    }

                    public static void set(int fixData) {
                        value = fixData;
                    }
                }

                public static class Data {
                    private static int value;

                    public static int get() {
                        return value;
                    }

                    public static void set(int format) {
                        value = format;
                    }
                }
            }
        }
    }

    public static class DeviceModels {
        public static class ModelCodes {

            /**
             * Keeps the reported model name and derives two results from its first character: the
             * group written to the outer class, and the model string returned by detectModel.
             */
            public static class ModelDetector {
                /**
                 * Empty until setDeviceModelName runs, so at start detectModel returns "" and
                 * modelGroup stays 0.
                 */
                private static String modelName = "";

                /**
                 * Stored in the outer class so that ScannerType.get can read it. It is set
                 * independently of the model name.
                 */
                public static void setModelVariant(int variant) {
                    modelVariant = variant;
                }

                /**
                 * The name must not be null: it is stored first, and the call to length() then
                 * throws NullPointerException before the group is touched. Only the first
                 * character is checked, because indexOf(digit, 0) == 0 holds exactly when the name
                 * starts with that digit. For example, "6X" gives group 6 while "X6" matches none
                 * of the checks. The four digit checks are separate ifs, but a string has only one
                 * first character, so at most one of them fires.
                 */
                public static void setDeviceModelName(String name) {
                    modelName = name;

                    // length() is never negative, so this is the empty-name case, which sets group
                    // 0. An empty name also fails every digit check below, so nothing overwrites
                    // that 0.
                    if (modelName.length() <= 0) {
                        modelGroup = 0;
                    }

                    // "3A" gives indexOf 0 and group 3. "A3" gives indexOf 1, so the check fails.
                    if (modelName.indexOf("3", 0) == 0) {
                        modelGroup = 3;
                    }

                    if (modelName.indexOf("4", 0) == 0) {
                        modelGroup = 4;
                    }

                    if (modelName.indexOf("5", 0) == 0) {
                        modelGroup = 5;
                    }

                    if (modelName.indexOf("6", 0) == 0) {
                        modelGroup = 6;
                    }
                }

                /**
                 * Returns the string last passed in, not a normalised form of it.
                 */
                public static String getModelName() {
                    return modelName;
                }

                /**
                 * Maps the same leading digits as setDeviceModelName. Returns "" for an empty name,
                 * which is the name until a reader reports one, or any other first character.
                 */
                public static String detectModel() {
                    // An empty name returns at once. The same "" is returned at the end for names
                    // that match no digit, so callers cannot tell those two cases apart from the
                    // result.
                    if (modelName.length() <= 0) {
                        return "";
                    }

                    // Checks run in the same digit order as in setDeviceModelName, so a name
                    // starting with '3' gives group 3 there and the first model string here.
                    if (modelName.indexOf("3", 0) == 0) {
                        return "R900";
                    }

                    if (modelName.indexOf("4", 0) == 0) {
                        return "R900i";
                    }

                    if (modelName.indexOf("5", 0) == 0) {
                        return "R800";
                    }

                    if (modelName.indexOf("6", 0) == 0) {
                        return "R3000";
                    }

                    return "";
                }
            }
        }

        /**
         * Holds two independent address and name pairs, the current one and a saved one, plus an
         * active flag. Only saveNames copies from the current pair to the saved one. All four
         * strings start null and active starts false.
         */
        public static class BluetoothState {
            /**
             * Set only through activate and deactivate. It never reads the adapter, so it can
             * disagree with BluetoothController.isEnabled.
             */
            private static boolean active;
            private static String address;
            private static String name;
            private static String savedAddress;
            private static String savedName;

            public static boolean isActive() {
                return active;
            }

            public static void activate() {
                active = true;
            }

            public static void deactivate() {
                active = false;
            }

            /**
             * Replaces both current values together. The saved pair stays as it was until
             * saveNames runs.
             */
            public static void setNames(String newAddress, String newName) {
                address = newAddress;
                name = newName;
            }

            /**
             * Copies the references to the current strings. Strings cannot change, so the saved
             * pair stays fixed even after later setNames calls. Calling this before any setNames
             * saves null for both.
             */
            public static void saveNames() {
                savedAddress = address;
                savedName = name;
            }

            public static String getAddress() {
                return address;
            }

            public static String getName() {
                return name;
            }

            public static String getSavedAddress() {
                return savedAddress;
            }

            public static String getSavedName() {
                return savedName;
            }

            public static class BluetoothController {
                /**
                 * Looked up once, when this class is first used. Android returns null here on a
                 * device without Bluetooth, which is why each method checks for null and then does
                 * nothing or reports false.
                 */
                private static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

                public static boolean isEnabled() {
                    if (adapter == null) {
                        return false;
                    }
                    // Reports the adapter's own state, which is separate from
                    // BluetoothState.active.
                    return adapter.isEnabled();
                }

                /**
                 * The boolean result of enable() is discarded. On Android the adapter turns on
                 * asynchronously, so isEnabled may still return false right after this call.
                 */
                public static void enableAdapter() {
                    if (adapter != null) {
                        adapter.enable();
                    }
                }

                /**
                 * Same as enableAdapter: the result of disable() is ignored, and the state change
                 * completes asynchronously.
                 */
                public static void disableAdapter() {
                    if (adapter != null) {
                        adapter.disable();
                    }
                }
            }
        }

        public static class Features {
            /**
             * Starts at 2 from the static block. Features.reset writes 2 back, and setVolume
             * stores any int.
             */
            public static class Volume {
                private static int value;

                static {
                    value = 2;
                }

                public static int getVolume() {
                    return value;
                }

                public static void setVolume(int volume) {
                    value = volume;
                }
            }

            public static class Slot {
                private static int value;

                static {
                    value = 0;
                }
            }

            public static class Slot2 {
                private static int value;

                static {
                    value = 0;
                }
            }

            /**
             * Starts on through its static block. InvLcdOff below has no block and starts off.
             */
            public static class Vibration {
                private static boolean enabled;

                static {
                    enabled = true;
                }

                public static boolean isOn() {
                    return enabled;
                }

                public static void turnOn() {
                    enabled = true;
                }

                public static void turnOff() {
                    enabled = false;
                }
            }

            public static class InvLcdOff {
                private static boolean enabled;

                public static boolean isEnabled() {
                    return enabled;
                }

                public static void enable() {
                    enabled = true;
                }

                public static void disable() {
                    enabled = false;
                }
            }

            /**
             * Holds whatever level was last set, or 0 before that. No range is checked, and
             * Features.reset does not clear it.
             */
            public static class BatteryLevel {
                private static int value;

                public static int getLevel() {
                    return value;
                }

                public static void setLevel(int level) {
                    value = level;
                }
            }

            /**
             * Restores Volume to 2 and both slots to 0, matching their static defaults. Vibration,
             * InvLcdOff and BatteryLevel keep their current state.
             */
            public static void reset() {
                // Writes Slot2 before Slot. The order has no effect, since the three fields are
                // independent.
                Volume.value = 2;
                Slot2.value = 0;
                Slot.value = 0;
            }
        }

        public static class Connection {

            public static class Session {

                /**
                 * A plain int position, 0 until set, with no bounds check.
                 */
                public static class SelectedTab {
                    private static int value;

                    public static int getPosition() {
                        return value;
                    }

                    public static void setPosition(int position) {
                        value = position;
                    }
                }

                /**
                 * Holds a name string, null until setActivityName runs.
                 */
                public static class ReplyTarget {
                    private static String activityName;

                    public static String getActivityName() {
                        return activityName;
                    }

                    public static void setActivityName(String name) {
                        activityName = name;
                    }
                }

                /**
                 * Measures one interval at a time in wall-clock milliseconds. start records the
                 * beginning, stop records the end, and getElapsedSeconds reads the difference
                 * rounded to one decimal place. Because System.currentTimeMillis follows the wall
                 * clock, changing the device clock during a scan shifts the result.
                 */
                public static class ElapsedTimer {
                    /**
                     * Decides where the end time comes from: the live clock while true, and
                     * stopTime once stop has run.
                     */
                    private static boolean running;
                    /**
                     * Both times start at 0, so getElapsedSeconds returns 0.0 before any start,
                     * because 0 is not greater than 0.
                     */
                    private static long startTime;
                    private static long stopTime;
                    /**
                     * Kept only as a tag for the caller that started the timer. None of the timer
                     * arithmetic reads it.
                     */
                    private static int scanSource;

                    /**
                     * Restarts from the current time and replaces the scan source. While running,
                     * reads take their end time from the clock, not from an earlier stop().
                     */
                    public static void start(int source) {
                        startTime = System.currentTimeMillis();
                        running = true;
                        scanSource = source;
                    }

                    /**
                     * Freezes the end time. The scan source is kept until the next start().
                     */
                    public static void stop() {
                        // Call start before stop. Without a start, startTime is still 0, and a
                        // later read measures from the epoch instead of from a scan.
                        running = false;
                        stopTime = System.currentTimeMillis();
                    }

                    /**
                     * Example: start at 1000 ms, then a read at 3460 ms while running sets
                     * stopTime to 3460 and diff to 2460. That is 2.46 s, which formats with "##.#"
                     * as "2.5" and parses back to 2.5.
                     */
                    public static double getElapsedSeconds() {
                        if (running) {
                            // Writes the live end time into the shared field, so a read while
                            // running also moves stopTime. A later stop overwrites it anyway.
                            stopTime = System.currentTimeMillis();
                        }
                        // If the clock moved backwards during the interval, stopTime is not above
                        // startTime and the result is 0.0 rather than a negative time. Start and
                        // stop in the same millisecond also give 0.0.
                        if (stopTime > startTime) {
                            // The long difference is widened to double here, so dividing by 1000.0
                            // keeps the fraction.
                            double diff = stopTime - startTime;
                            // Sets the default locale for the whole process, not just this call,
                            // so any later locale-dependent formatting in the app also switches to
                            // English. It ensures the formatter below writes '.' as the decimal
                            // separator, which Double.parseDouble requires. Under a locale that
                            // uses ',' the parse would throw NumberFormatException.
                            Locale.setDefault(Locale.ENGLISH);
                            // A new formatter is built on each call, so it picks up the locale
                            // just set. The pattern keeps at most one fraction digit and rounds
                            // half-even, the DecimalFormat default. It does not limit the integer
                            // digits, so 125.04 s formats as "125" and reads back as 125.0.
                            DecimalFormat decimalFormatter = new DecimalFormat("##.#");
                            // Formatting and then parsing turns the rounded text back into a
                            // double, so the caller gets the one-decimal value rather than the raw
                            // quotient.
                            return Double.parseDouble(decimalFormatter.format(diff / 1000.0d));
                        }
                        return 0.0d;
                    }

                    public static boolean isRunning() {
                        return running;
                    }

                    public static int getScanSource() {
                        return scanSource;
                    }
                }
            }
        }
    }

    /**
     * Register values kept as packed bit fields of ints.
     */
    public static class Scanner {

        /**
         * Restores Profile, Registers, DataFormat, RedundancySecurity and Delimiter to the values
         * their defaultValue methods give.
         */
        public static void reset() {
            // Profile has no reset method of its own, so its default is written through setValue.
            // ScannerType and Version are not touched by this reset.
            Profile.setValue(Profile.defaultValue());
            // Restores OptionSet, FlagSet and every register class under Words and Small. The
            // order of the calls does not matter, since each class owns its own int.
            Registers.reset();
            DataFormat.reset();
            RedundancySecurity.reset();
            Delimiter.reset();
        }

        /**
         * Shared helpers for every packed register in Scanner. position is the lowest bit of a
         * field and mask is its width written as ones, so mask 3 is two bits, 7 three, 15 four, 31
         * five, 127 seven and 255 eight. Each helper returns a new int, which the caller stores
         * back into its own value field. The helpers are private but can still be called from
         * every nested class, because all of them share the top-level DeviceSettings.
         */
        static class BitFields {
        // Reads the field of the given mask that starts at position.
        private static int readBits(int position, int value, int mask) {
            // Example: position 2, mask 3 and value 84 (binary 1010100) keep bits 2 and 3 as 4,
            // and shifting right gives 1. The shift is arithmetic, but no field used with this
            // helper reaches bit 31, so every result lies between 0 and the mask.
            return (value & (mask << position)) >> position;
        }

        // Replaces the field of the given mask at position in base with value.
        private static int writeBits(int position, int value, int base, int mask) {
            // Clears the field in base, then ORs in value shifted to position. value itself is not
            // masked, so it must lie in 0..mask: a larger or negative value also sets bits outside
            // the field. Example: position 2, value 3, base 5 (binary 101) and mask 3 give ~12 & 5
            // = 1, then 1 | 12 = 13.
            return ((~(mask << position)) & base) | (value << position);
        }

        private static int setBit(int position, int base) {
            // Setting a bit that is already set returns base unchanged, so repeated set calls are
            // harmless.
            return (1 << position) | base;
        }

        private static int clearBit(int position, int base) {
            // Example: clearBit(1, 3) gives 1, and clearing a bit that is already clear returns
            // base unchanged.
            return (~(1 << position)) & base;
        }

        private static boolean testBit(int position, int base) {
            // Valid for positions 0 to 30. At 31 the masked int is negative, so the > 0 test would
            // fail even with the bit set. The callers in this class pass positions 0 to 28.
            return (((1 << position) & base) > 0 ? 1 : 0) != 0;
        }
        }

        public static class Registers {
            /**
             * Covers all twenty register classes nested here: OptionSet, FlagSet, the thirteen
             * Words classes and the five Small classes.
             */
            public static void reset() {
                OptionSet.reset();
                FlagSet.reset();
                Extended.Words.UpcEan.reset();
                Extended.Words.Codabar.reset();
                Extended.Words.Code11.reset();
                Extended.Words.Code39.reset();
                Extended.Words.Code93.reset();
                Extended.Words.Code128.reset();
                Extended.Words.D2of5.reset();
                Extended.Words.Gs1DataBar.reset();
                Extended.Words.I2of5.reset();
                Extended.Words.Isbn.reset();
                Extended.Words.Isbt.reset();
                Extended.Words.M2of5.reset();
                Extended.Words.Msi.reset();
                Extended.Small.Gs1Composite.reset();
                Extended.Small.DataMatrix.reset();
                Extended.Small.MacroPdf.reset();
                Extended.Small.MicroPdf417.reset();
                Extended.Small.PostalCode.reset();
            }

            public static class Extended {
                public static class Small {
                    public static class DataMatrix {
                        /**
                         * This pattern is shared by every register class below. value is filled
                         * from defaultValue when the class is first initialised, and that includes
                         * the first call on any nested accessor, because the accessor reads
                         * DataMatrix.value. setValue replaces the whole word, so it also
                         * overwrites the bits the nested accessors manage.
                         */
                        private static int value = defaultValue();

                        public static void reset() {
                            value = defaultValue();
                        }

                        public static void setValue(int value) {
                            DataMatrix.value = value;
                        }

                        public static int getValue() {
                            return value;
                        }

                        private static int defaultValue() {
                            // 2 puts FieldAt0 at 2 with every other bit clear.
                            return 2;
                        }

                        /**
                         * A two-bit field in bits 0 and 1. Each setter writes 0, 1 or 2 and leaves
                         * every higher bit of the word as it was.
                         */
                        public static class FieldAt0 {
                            public static void setTo0() {
                                DataMatrix.value = BitFields.writeBits(0, 0, DataMatrix.value, 3);
                            }

                            public static void setTo1() {
                                DataMatrix.value = BitFields.writeBits(0, 1, DataMatrix.value, 3);
                            }

                            public static void setTo2() {
                                DataMatrix.value = BitFields.writeBits(0, 2, DataMatrix.value, 3);
                            }

                            public static int get() {
                                return BitFields.readBits(0, DataMatrix.value, 3);
                            }
                        }
                    }

                    public static class MacroPdf {
                        private static int value = defaultValue();

                        public static void reset() {
                            value = defaultValue();
                        }

                        public static void setValue(int value) {
                            MacroPdf.value = value;
                        }

                        public static int getValue() {
                            return value;
                        }

                        private static int defaultValue() {
                            // 6 is binary 110, so FieldAt0 reads 2, Bit2 is set and Bit3 is clear.
                            return 6;
                        }

                        /**
                         * Unlike Bit2, get returns the bit as 0 or 1 through readBits with mask 1,
                         * not as a boolean.
                         */
                        public static class Bit3 {
                            public static void clear() {
                                MacroPdf.value = BitFields.clearBit(3, MacroPdf.value);
                            }

                            public static void set() {
                                MacroPdf.value = BitFields.setBit(3, MacroPdf.value);
                            }

                            public static int get() {
                                return BitFields.readBits(3, MacroPdf.value, 1);
                            }
                        }

                        public static class Bit2 {
                            public static void set() {
                                MacroPdf.value = BitFields.setBit(2, MacroPdf.value);
                            }

                            public static void clear() {
                                MacroPdf.value = BitFields.clearBit(2, MacroPdf.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(2, MacroPdf.value);
                            }
                        }

                        /**
                         * Mask 3 ends at bit 1, so writing this field never touches Bit2 or Bit3.
                         * setTo0 on the default clears only the low two bits, giving 4.
                         */
                        public static class FieldAt0 {
                            public static void setTo0() {
                                MacroPdf.value = BitFields.writeBits(0, 0, MacroPdf.value, 3);
                            }

                            public static void setTo1() {
                                MacroPdf.value = BitFields.writeBits(0, 1, MacroPdf.value, 3);
                            }

                            public static void setTo2() {
                                MacroPdf.value = BitFields.writeBits(0, 2, MacroPdf.value, 3);
                            }

                            public static int get() {
                                return BitFields.readBits(0, MacroPdf.value, 3);
                            }
                        }
                    }

                    public static class MicroPdf417 {
                        private static int value = defaultValue();

                        public static void reset() {
                            value = defaultValue();
                        }

                        public static void setValue(int newValue) {
                            value = newValue;
                        }

                        public static int getValue() {
                            return value;
                        }

                        private static int defaultValue() {
                            // 0 means Bit0 starts clear, so the first Bit0.set gives 1.
                            return 0;
                        }

                        public static class Bit0 {
                            public static void set() {
                                MicroPdf417.value = BitFields.setBit(0, MicroPdf417.value);
                            }

                            public static void clear() {
                                MicroPdf417.value = BitFields.clearBit(0, MicroPdf417.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(0, MicroPdf417.value);
                            }
                        }
                    }

                    public static class Gs1Composite {
                        private static int value = defaultValue();

                        public static void reset() {
                            value = defaultValue();
                        }

                        public static void setValue(int value) {
                            Gs1Composite.value = value;
                        }

                        public static int getValue() {
                            return value;
                        }

                        private static int defaultValue() {
                            // 1 gives FieldAt0 = 1 with Bit2 clear.
                            return 1;
                        }

                        public static class FieldAt0 {
                            public static void setTo0() {
                                Gs1Composite.value = BitFields.writeBits(0, 0, Gs1Composite.value, 3);
                            }

                            public static void setTo1() {
                                Gs1Composite.value = BitFields.writeBits(0, 1, Gs1Composite.value, 3);
                            }

                            public static void setTo2() {
                                Gs1Composite.value = BitFields.writeBits(0, 2, Gs1Composite.value, 3);
                            }

                            public static int get() {
                                return BitFields.readBits(0, Gs1Composite.value, 3);
                            }
                        }

                        /**
                         * Bit 2 sits just above FieldAt0's two bits, so setting it on the default
                         * gives 5 while FieldAt0.get still reads 1.
                         */
                        public static class Bit2 {
                            public static void set() {
                                Gs1Composite.value = BitFields.setBit(2, Gs1Composite.value);
                            }

                            public static void clear() {
                                Gs1Composite.value = BitFields.clearBit(2, Gs1Composite.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(2, Gs1Composite.value);
                            }
                        }
                    }

                    public static class PostalCode {
                        private static int value = defaultValue();

                        public static void reset() {
                            value = defaultValue();
                        }

                        public static void setValue(int newValue) {
                            value = newValue;
                        }

                        public static int getValue() {
                            return value;
                        }

                        private static int defaultValue() {
                            // 3 sets Bit0 and Bit1, so FieldAt2, in bits 2 and 3, starts at 0.
                            return 3;
                        }

                        /**
                         * setTo3 uses the fourth value the two-bit mask allows. Example from the
                         * default 3: setTo2 gives 3 | (2 << 2) = 11, and get then returns 2.
                         */
                        public static class FieldAt2 {
                            public static void setTo0() {
                                PostalCode.value = BitFields.writeBits(2, 0, PostalCode.value, 3);
                            }

                            public static void setTo1() {
                                PostalCode.value = BitFields.writeBits(2, 1, PostalCode.value, 3);
                            }

                            public static void setTo2() {
                                PostalCode.value = BitFields.writeBits(2, 2, PostalCode.value, 3);
                            }

                            public static void setTo3() {
                                PostalCode.value = BitFields.writeBits(2, 3, PostalCode.value, 3);
                            }

                            public static int get() {
                                return BitFields.readBits(2, PostalCode.value, 3);
                            }
                        }

                        /**
                         * Bit1 and Bit0 sit below FieldAt2, so setting or clearing them never
                         * changes FieldAt2.get.
                         */
                        public static class Bit1 {
                            public static void set() {
                                PostalCode.value = BitFields.setBit(1, PostalCode.value);
                            }

                            public static void clear() {
                                PostalCode.value = BitFields.clearBit(1, PostalCode.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(1, PostalCode.value);
                            }
                        }

                        public static class Bit0 {
                            public static void set() {
                                PostalCode.value = BitFields.setBit(0, PostalCode.value);
                            }

                            public static void clear() {
                                PostalCode.value = BitFields.clearBit(0, PostalCode.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(0, PostalCode.value);
                            }
                        }
                    }
                }

                public static class Words {
                    public static class Gs1DataBar {
                        private static int value = defaultValue();

                        public static void reset() {
                            value = defaultValue();
                        }

                        public static void setValue(int value) {
                            Gs1DataBar.value = value;
                        }

                        public static int getValue() {
                            return value;
                        }

                        private static int defaultValue() {
                            // 2 gives FieldAt0 = 2 and Bit2 clear.
                            return 2;
                        }

                        public static class Bit2 {
                            public static void clear() {
                                Gs1DataBar.value = BitFields.clearBit(2, Gs1DataBar.value);
                            }

                            public static void set() {
                                Gs1DataBar.value = BitFields.setBit(2, Gs1DataBar.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(2, Gs1DataBar.value);
                            }
                        }

                        /**
                         * Bits 0 and 1 only, so setTo3 sets both of them without reaching Bit2.
                         */
                        public static class FieldAt0 {
                            public static void setTo0() {
                                Gs1DataBar.value = BitFields.writeBits(0, 0, Gs1DataBar.value, 3);
                            }

                            public static void setTo1() {
                                Gs1DataBar.value = BitFields.writeBits(0, 1, Gs1DataBar.value, 3);
                            }

                            public static void setTo2() {
                                Gs1DataBar.value = BitFields.writeBits(0, 2, Gs1DataBar.value, 3);
                            }

                            public static void setTo3() {
                                Gs1DataBar.value = BitFields.writeBits(0, 3, Gs1DataBar.value, 3);
                            }

                            public static int get() {
                                return BitFields.readBits(0, Gs1DataBar.value, 3);
                            }
                        }
                    }

                    /**
                     * Low byte in bits 0 to 7, high byte in bits 8 to 15, a two-bit field in bits
                     * 16 and 17, and a flag at bit 18. Msi and Code11 use the same
                     * layout.
                     */
                    public static class M2of5 {
                        /**
                         * The layout is described above. The fields are adjacent and do not
                         * overlap, so each accessor changes only its own bits.
                         */
                        private static int value = defaultValue();

                        public static void reset() {
                            value = defaultValue();
                        }

                        public static void setValue(int value) {
                            M2of5.value = value;
                        }

                        public static int getValue() {
                            return value;
                        }

                        private static int defaultValue() {
                            // 14081 is 0x3701, so Bytes.getLow reads 1, getHigh reads 0x37 = 55,
                            // and bits 16 to 18 are clear.
                            return 14081;
                        }

                        public static class Bit18 {
                            public static void clear() {
                                M2of5.value = BitFields.clearBit(18, M2of5.value);
                            }

                            public static void set() {
                                M2of5.value = BitFields.setBit(18, M2of5.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(18, M2of5.value);
                            }
                        }

                        /**
                         * Mask 3 covers bits 16 and 17 only, so no setter here reaches the Bit18
                         * flag.
                         */
                        public static class FieldAt16 {
                            public static void setTo0() {
                                M2of5.value = BitFields.writeBits(16, 0, M2of5.value, 3);
                            }

                            public static void setTo1() {
                                M2of5.value = BitFields.writeBits(16, 1, M2of5.value, 3);
                            }

                            public static void setTo2() {
                                M2of5.value = BitFields.writeBits(16, 2, M2of5.value, 3);
                            }

                            public static int get() {
                                return BitFields.readBits(16, M2of5.value, 3);
                            }
                        }

                        /**
                         * Each byte is replaced without touching the other byte or the bits above
                         * 15. From the default, setHigh(2) clears 0x3700 and ORs in 0x200, giving
                         * 0x0201 = 513, while getLow still reads 1.
                         */
                        public static class Bytes {
                            public static int getLow() {
                                return BitFields.readBits(0, M2of5.value, 255);
                            }

                            public static void setLow(int low) {
                                M2of5.value = BitFields.writeBits(0, low, M2of5.value, 255);
                            }

                            public static int getHigh() {
                                return BitFields.readBits(8, M2of5.value, 255);
                            }

                            public static void setHigh(int high) {
                                M2of5.value = BitFields.writeBits(8, high, M2of5.value, 255);
                            }
                        }
                    }

                    public static class Msi {
                        private static int value = defaultValue();

                        public static void reset() {
                            value = defaultValue();
                        }

                        public static void setValue(int value) {
                            Msi.value = value;
                        }

                        public static int getValue() {
                            return value;
                        }

                        private static int defaultValue() {
                            // 276225 is 14081 plus 2^18: the same two bytes as M2of5's default,
                            // with Bit18 set and FieldAt16 at 0.
                            return 276225;
                        }

                        /**
                         * Bit18 sits just above FieldAt16, so clearing it on the default gives
                         * 14081 and leaves that field at 0.
                         */
                        public static class Bit18 {
                            public static void clear() {
                                Msi.value = BitFields.clearBit(18, Msi.value);
                            }

                            public static void set() {
                                Msi.value = BitFields.setBit(18, Msi.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(18, Msi.value);
                            }
                        }

                        public static class FieldAt16 {
                            public static void setTo0() {
                                Msi.value = BitFields.writeBits(16, 0, Msi.value, 3);
                            }

                            public static void setTo1() {
                                Msi.value = BitFields.writeBits(16, 1, Msi.value, 3);
                            }

                            public static void setTo2() {
                                Msi.value = BitFields.writeBits(16, 2, Msi.value, 3);
                            }

                            public static int get() {
                                return BitFields.readBits(16, Msi.value, 3);
                            }
                        }

                        public static class Bytes {
                            public static int getLow() {
                                return BitFields.readBits(0, Msi.value, 255);
                            }

                            public static void setLow(int low) {
                                Msi.value = BitFields.writeBits(0, low, Msi.value, 255);
                            }

                            public static int getHigh() {
                                return BitFields.readBits(8, Msi.value, 255);
                            }

                            public static void setHigh(int high) {
                                Msi.value = BitFields.writeBits(8, high, Msi.value, 255);
                            }
                        }
                    }

                    /**
                     * The same bytes as M2of5, but bits 16, 17 and 18 are three separate flags.
                     * Bit16 and Bit17 cover the bits that M2of5 holds as its two-bit field.
                     */
                    public static class Codabar {
                        private static int value = defaultValue();

                        public static void reset() {
                            value = defaultValue();
                        }

                        public static void setValue(int value) {
                            Codabar.value = value;
                        }

                        public static int getValue() {
                            return value;
                        }

                        private static int defaultValue() {
                            // The same 276225 as Msi: Bit18 set, Bit16 and Bit17 clear, low byte 1
                            // and high byte 55.
                            return 276225;
                        }

                        public static class Bit18 {
                            public static void clear() {
                                Codabar.value = BitFields.clearBit(18, Codabar.value);
                            }

                            public static void set() {
                                Codabar.value = BitFields.setBit(18, Codabar.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(18, Codabar.value);
                            }
                        }

                        public static class Bit17 {
                            public static void set() {
                                Codabar.value = BitFields.setBit(17, Codabar.value);
                            }

                            public static void clear() {
                                Codabar.value = BitFields.clearBit(17, Codabar.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(17, Codabar.value);
                            }
                        }

                        /**
                         * Bit16 and Bit17 are separate flags here. Setting both gives the same
                         * word that a two-bit field value of 3 at bit 16 would give in M2of5.
                         */
                        public static class Bit16 {
                            public static void set() {
                                Codabar.value = BitFields.setBit(16, Codabar.value);
                            }

                            public static void clear() {
                                Codabar.value = BitFields.clearBit(16, Codabar.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(16, Codabar.value);
                            }
                        }

                        public static class Bytes {
                            public static int getLow() {
                                return BitFields.readBits(0, Codabar.value, 255);
                            }

                            public static void setLow(int low) {
                                Codabar.value = BitFields.writeBits(0, low, Codabar.value, 255);
                            }

                            public static int getHigh() {
                                return BitFields.readBits(8, Codabar.value, 255);
                            }

                            public static void setHigh(int high) {
                                Codabar.value = BitFields.writeBits(8, high, Codabar.value, 255);
                            }
                        }
                    }

                    public static class D2of5 {
                        private static int value = defaultValue();

                        public static void reset() {
                            value = defaultValue();
                        }

                        public static void setValue(int value) {
                            D2of5.value = value;
                        }

                        public static int getValue() {
                            return value;
                        }

                        private static int defaultValue() {
                            // 14081, identical to M2of5's default. Only the two bytes have
                            // accessors, so bits 16 and above change only through setValue.
                            return 14081;
                        }

                        public static class Bytes {
                            public static int getLow() {
                                return BitFields.readBits(0, D2of5.value, 255);
                            }

                            public static void setLow(int low) {
                                D2of5.value = BitFields.writeBits(0, low, D2of5.value, 255);
                            }

                            public static int getHigh() {
                                return BitFields.readBits(8, D2of5.value, 255);
                            }

                            public static void setHigh(int high) {
                                D2of5.value = BitFields.writeBits(8, high, D2of5.value, 255);
                            }
                        }
                    }

                    public static class I2of5 {
                        private static int value = defaultValue();

                        public static void reset() {
                            value = defaultValue();
                        }

                        public static void setValue(int value) {
                            I2of5.value = value;
                        }

                        public static int getValue() {
                            return value;
                        }

                        private static int defaultValue() {
                            // 1062657 is 14081 plus 2^20: bytes 1 and 55, FieldAt16 at 0, Bit19
                            // clear, FieldAt20 at 1 and Bit22 clear.
                            return 1062657;
                        }

                        /**
                         * The highest flag in this word, just above FieldAt20.
                         */
                        public static class Bit22 {
                            public static void set() {
                                I2of5.value = BitFields.setBit(22, I2of5.value);
                            }

                            public static void clear() {
                                I2of5.value = BitFields.clearBit(22, I2of5.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(22, I2of5.value);
                            }
                        }

                        /**
                         * Bits 20 and 21, directly above Bit19 and below Bit22. The default reads
                         * 1, and setTo3 sets both bits.
                         */
                        public static class FieldAt20 {
                            public static void setTo0() {
                                I2of5.value = BitFields.writeBits(20, 0, I2of5.value, 3);
                            }

                            public static void setTo1() {
                                I2of5.value = BitFields.writeBits(20, 1, I2of5.value, 3);
                            }

                            public static void setTo2() {
                                I2of5.value = BitFields.writeBits(20, 2, I2of5.value, 3);
                            }

                            public static void setTo3() {
                                I2of5.value = BitFields.writeBits(20, 3, I2of5.value, 3);
                            }

                            public static int get() {
                                return BitFields.readBits(20, I2of5.value, 3);
                            }
                        }

                        /**
                         * Bit 19 lies just above FieldAt16's three bits (16, 17 and 18), so the
                         * flag and the field never overlap.
                         */
                        public static class Bit19 {
                            public static void set() {
                                I2of5.value = BitFields.setBit(19, I2of5.value);
                            }

                            public static void clear() {
                                I2of5.value = BitFields.clearBit(19, I2of5.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(19, I2of5.value);
                            }
                        }

                        /**
                         * Mask 7 makes this a three-bit field in bits 16 to 18, one bit wider than
                         * FieldAt16 in M2of5 and Code11. setTo4 needs that third bit.
                         */
                        public static class FieldAt16 {
                            public static void setTo0() {
                                I2of5.value = BitFields.writeBits(16, 0, I2of5.value, 7);
                            }

                            public static void setTo1() {
                                I2of5.value = BitFields.writeBits(16, 1, I2of5.value, 7);
                            }

                            public static void setTo2() {
                                I2of5.value = BitFields.writeBits(16, 2, I2of5.value, 7);
                            }

                            public static void setTo3() {
                                I2of5.value = BitFields.writeBits(16, 3, I2of5.value, 7);
                            }

                            /**
                             * From the default, writeBits(16, 4, 1062657, 7) finds bits 16 to 18
                             * already clear and ORs in 4 << 16 = 262144, giving 1324801. get then
                             * reads 4.
                             */
                            public static void setTo4() {
                                I2of5.value = BitFields.writeBits(16, 4, I2of5.value, 7);
                            }

                            public static int get() {
                                return BitFields.readBits(16, I2of5.value, 7);
                            }
                        }

                        public static class Bytes {
                            public static int getLow() {
                                return BitFields.readBits(0, I2of5.value, 255);
                            }

                            public static void setLow(int low) {
                                I2of5.value = BitFields.writeBits(0, low, I2of5.value, 255);
                            }

                            public static int getHigh() {
                                return BitFields.readBits(8, I2of5.value, 255);
                            }

                            public static void setHigh(int high) {
                                I2of5.value = BitFields.writeBits(8, high, I2of5.value, 255);
                            }
                        }
                    }

                    public static class Code11 {
                        private static int value = defaultValue();

                        public static void reset() {
                            value = defaultValue();
                        }

                        public static void setValue(int newValue) {
                            value = newValue;
                        }

                        public static int getValue() {
                            return value;
                        }

                        private static int defaultValue() {
                            // 276225, the same word as the Msi and Codabar defaults.
                            return 276225;
                        }

                        public static class Bit18 {
                            public static void set() {
                                Code11.value = BitFields.setBit(18, Code11.value);
                            }

                            public static void clear() {
                                Code11.value = BitFields.clearBit(18, Code11.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(18, Code11.value);
                            }
                        }

                        /**
                         * From the default, setTo2 adds 2 << 16 = 131072, giving 407297. Bit18
                         * stays set because mask 3 stops at bit 17.
                         */
                        public static class FieldAt16 {
                            public static void setTo0() {
                                Code11.value = BitFields.writeBits(16, 0, Code11.value, 3);
                            }

                            public static void setTo1() {
                                Code11.value = BitFields.writeBits(16, 1, Code11.value, 3);
                            }

                            public static void setTo2() {
                                Code11.value = BitFields.writeBits(16, 2, Code11.value, 3);
                            }

                            public static int get() {
                                return BitFields.readBits(16, Code11.value, 3);
                            }
                        }

                        public static class Bytes {
                            public static int getLow() {
                                return BitFields.readBits(0, Code11.value, 255);
                            }

                            public static void setLow(int low) {
                                Code11.value = BitFields.writeBits(0, low, Code11.value, 255);
                            }

                            public static int getHigh() {
                                return BitFields.readBits(8, Code11.value, 255);
                            }

                            public static void setHigh(int high) {
                                Code11.value = BitFields.writeBits(8, high, Code11.value, 255);
                            }
                        }
                    }

                    /**
                     * Same layout as D2of5: two bytes in bits 0 to 15 and no accessors above them.
                     */
                    public static class Code93 {
                        private static int value = defaultValue();

                        public static void reset() {
                            value = defaultValue();
                        }

                        public static void setValue(int newValue) {
                            value = newValue;
                        }

                        public static int getValue() {
                            return value;
                        }

                        private static int defaultValue() {
                            // 14081 again: low byte 1 and high byte 55, with nothing above bit 15.
                            return 14081;
                        }

                        public static class Bytes {
                            public static int getLow() {
                                return BitFields.readBits(0, Code93.value, 255);
                            }

                            public static void setLow(int low) {
                                Code93.value = BitFields.writeBits(0, low, Code93.value, 255);
                            }

                            public static int getHigh() {
                                return BitFields.readBits(8, Code93.value, 255);
                            }

                            public static void setHigh(int high) {
                                Code93.value = BitFields.writeBits(8, high, Code93.value, 255);
                            }
                        }
                    }

                    public static class Code39 {
                        private static int value = defaultValue();

                        public static void reset() {
                            value = defaultValue();
                        }

                        public static void setValue(int newValue) {
                            value = newValue;
                        }

                        public static int getValue() {
                            return value;
                        }

                        private static int defaultValue() {
                            // 56324 is 14081 shifted left by two. BytesAt2.getLow reads 1 and
                            // getHigh reads 55, while Bit0, Bit1 and every field from bit 18 up
                            // start at 0.
                            return 56324;
                        }

                        /**
                         * Bits 20, 21 and 22 are three separate flags above FieldAt18, each
                         * starting clear.
                         */
                        public static class Bit22 {
                            public static void set() {
                                Code39.value = BitFields.setBit(22, Code39.value);
                            }

                            public static void clear() {
                                Code39.value = BitFields.clearBit(22, Code39.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(22, Code39.value);
                            }
                        }

                        public static class Bit21 {
                            public static void set() {
                                Code39.value = BitFields.setBit(21, Code39.value);
                            }

                            public static void clear() {
                                Code39.value = BitFields.clearBit(21, Code39.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(21, Code39.value);
                            }
                        }

                        public static class Bit20 {
                            public static void set() {
                                Code39.value = BitFields.setBit(20, Code39.value);
                            }

                            public static void clear() {
                                Code39.value = BitFields.clearBit(20, Code39.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(20, Code39.value);
                            }
                        }

                        /**
                         * Bits 18 and 19, between the high byte, which ends at bit 17, and Bit20.
                         */
                        public static class FieldAt18 {
                            public static void setTo0() {
                                Code39.value = BitFields.writeBits(18, 0, Code39.value, 3);
                            }

                            public static void setTo1() {
                                Code39.value = BitFields.writeBits(18, 1, Code39.value, 3);
                            }

                            public static void setTo2() {
                                Code39.value = BitFields.writeBits(18, 2, Code39.value, 3);
                            }

                            public static int get() {
                                return BitFields.readBits(18, Code39.value, 3);
                            }
                        }

                        /**
                         * The bytes start at bit 2, not 0, so the low byte is bits 2 to 9 and the
                         * high byte bits 10 to 17, which leaves bits 0 and 1 to Bit0 and Bit1.
                         * getLow on the default computes (56324 & (255 << 2)) >> 2 = 1.
                         */
                        public static class BytesAt2 {
                            public static int getLow() {
                                return BitFields.readBits(2, Code39.value, 255);
                            }

                            public static void setLow(int low) {
                                Code39.value = BitFields.writeBits(2, low, Code39.value, 255);
                            }

                            public static int getHigh() {
                                return BitFields.readBits(10, Code39.value, 255);
                            }

                            public static void setHigh(int high) {
                                Code39.value = BitFields.writeBits(10, high, Code39.value, 255);
                            }
                        }

                        /**
                         * Bits 1 and 0 sit below BytesAt2, so setting them leaves both bytes as
                         * they were.
                         */
                        public static class Bit1 {
                            public static void set() {
                                Code39.value = BitFields.setBit(1, Code39.value);
                            }

                            public static void clear() {
                                Code39.value = BitFields.clearBit(1, Code39.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(1, Code39.value);
                            }
                        }

                        public static class Bit0 {
                            public static void set() {
                                Code39.value = BitFields.setBit(0, Code39.value);
                            }

                            public static void clear() {
                                Code39.value = BitFields.clearBit(0, Code39.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(0, Code39.value);
                            }
                        }
                    }

                    public static class Isbt {
                        private static int value = defaultValue();

                        public static void reset() {
                            value = defaultValue();
                        }

                        public static void setValue(int value) {
                            Isbt.value = value;
                        }

                        public static int getValue() {
                            return value;
                        }

                        private static int defaultValue() {
                            // 84 is binary 1010100, so FieldAt0 reads 0, Bit2 is set and FieldAt3
                            // reads 84 >> 3 = 10.
                            return 84;
                        }

                        public static class FieldAt0 {
                            public static void setTo0() {
                                Isbt.value = BitFields.writeBits(0, 0, Isbt.value, 3);
                            }

                            public static void setTo1() {
                                Isbt.value = BitFields.writeBits(0, 1, Isbt.value, 3);
                            }

                            public static void setTo2() {
                                Isbt.value = BitFields.writeBits(0, 2, Isbt.value, 3);
                            }

                            public static int get() {
                                return BitFields.readBits(0, Isbt.value, 3);
                            }
                        }

                        public static class Bit2 {
                            public static void set() {
                                Isbt.value = BitFields.setBit(2, Isbt.value);
                            }

                            public static void clear() {
                                Isbt.value = BitFields.clearBit(2, Isbt.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(2, Isbt.value);
                            }
                        }

                        /**
                         * Five bits, 3 to 7, from mask 31. Example: set(3) on the default clears
                         * bits 3 to 7, leaving 4, and ORs in 24, giving 28. A field above 31 would
                         * reach bit 8 and higher.
                         */
                        public static class FieldAt3 {
                            public static int get() {
                                return BitFields.readBits(3, Isbt.value, 31);
                            }

                            public static void set(int field) {
                                Isbt.value = BitFields.writeBits(3, field, Isbt.value, 31);
                            }
                        }
                    }

                    public static class Code128 {
                        private static int value = defaultValue();

                        public static void reset() {
                            value = defaultValue();
                        }

                        public static void setValue(int value) {
                            Code128.value = value;
                        }

                        public static int getValue() {
                            return value;
                        }

                        private static int defaultValue() {
                            // 14081, with low byte 1, high byte 55 and both flags clear.
                            return 14081;
                        }

                        public static class Bytes {
                            public static int getLow() {
                                return BitFields.readBits(0, Code128.value, 255);
                            }

                            public static void setLow(int low) {
                                Code128.value = BitFields.writeBits(0, low, Code128.value, 255);
                            }

                            public static int getHigh() {
                                return BitFields.readBits(8, Code128.value, 255);
                            }

                            public static void setHigh(int high) {
                                Code128.value = BitFields.writeBits(8, high, Code128.value, 255);
                            }
                        }

                        /**
                         * Bits 16 and 17 sit just above the high byte, so byte writes leave them
                         * unchanged. Bit16.set on the default gives 79617.
                         */
                        public static class Bit16 {
                            public static void set() {
                                Code128.value = BitFields.setBit(16, Code128.value);
                            }

                            public static void clear() {
                                Code128.value = BitFields.clearBit(16, Code128.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(16, Code128.value);
                            }
                        }

                        public static class Bit17 {
                            public static void set() {
                                Code128.value = BitFields.setBit(17, Code128.value);
                            }

                            public static void clear() {
                                Code128.value = BitFields.clearBit(17, Code128.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(17, Code128.value);
                            }
                        }
                    }

                    /**
                     * Unlike the other registers, turnOn and turnOff overwrite the whole word with
                     * 1 or 0, and getState returns that same word. So a value written with
                     * setValue(5) reads back as 5 from getState.
                     */
                    public static class Isbn {
                        private static int value = defaultValue();

                        public static void reset() {
                            value = defaultValue();
                        }

                        public static void setValue(int newValue) {
                            value = newValue;
                        }

                        public static int getValue() {
                            return value;
                        }

                        public static void turnOff() {
                            value = 0;
                        }

                        public static void turnOn() {
                            value = 1;
                        }

                        public static int getState() {
                            return value;
                        }

                        private static int defaultValue() {
                            return 0;
                        }
                    }

                    public static class UpcEan {
                        private static int value = defaultValue();

                        public static void reset() {
                            value = defaultValue();
                        }

                        public static void setValue(int value) {
                            UpcEan.value = value;
                        }

                        public static int getValue() {
                            return value;
                        }

                        private static int defaultValue() {
                            // 69673135 is 0x042720AF. Read through the accessors: bits 0 to 2 are
                            // set, FieldAt3, FieldAt5 and FieldAt7 are each 1, Bit9 to Bit11 are
                            // clear, FieldAt12 is 2, FieldAt16 is 7, FieldAt21 is 1, Bit23 and
                            // Bit24 are clear, and FieldAt25 is 2.
                            return 69673135;
                        }

                        /**
                         * Bits 25 and 26, the highest field of this word. The default reads 2
                         * because only bit 26 of the pair is set.
                         */
                        public static class FieldAt25 {
                            public static void setTo0() {
                                UpcEan.value = BitFields.writeBits(25, 0, UpcEan.value, 3);
                            }

                            public static void setTo1() {
                                UpcEan.value = BitFields.writeBits(25, 1, UpcEan.value, 3);
                            }

                            public static void setTo2() {
                                UpcEan.value = BitFields.writeBits(25, 2, UpcEan.value, 3);
                            }

                            public static int get() {
                                return BitFields.readBits(25, UpcEan.value, 3);
                            }
                        }

                        /**
                         * Bit 24 sits between FieldAt21's top bit, 22, and FieldAt25. With bit 23
                         * it forms two flags that start clear.
                         */
                        public static class Bit24 {
                            public static void set() {
                                UpcEan.value = BitFields.setBit(24, UpcEan.value);
                            }

                            public static void clear() {
                                UpcEan.value = BitFields.clearBit(24, UpcEan.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(24, UpcEan.value);
                            }
                        }

                        public static class Bit23 {
                            public static void set() {
                                UpcEan.value = BitFields.setBit(23, UpcEan.value);
                            }

                            public static void clear() {
                                UpcEan.value = BitFields.clearBit(23, UpcEan.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(23, UpcEan.value);
                            }
                        }

                        /**
                         * Bits 21 and 22, directly above FieldAt16's five bits. setTo0 on the
                         * default subtracts 1 << 21 = 2097152.
                         */
                        public static class FieldAt21 {
                            public static void setTo0() {
                                UpcEan.value = BitFields.writeBits(21, 0, UpcEan.value, 3);
                            }

                            public static void setTo1() {
                                UpcEan.value = BitFields.writeBits(21, 1, UpcEan.value, 3);
                            }

                            public static void setTo2() {
                                UpcEan.value = BitFields.writeBits(21, 2, UpcEan.value, 3);
                            }

                            public static int get() {
                                return BitFields.readBits(21, UpcEan.value, 3);
                            }
                        }

                        /**
                         * Five bits, 16 to 20. The default reads 7 from bits 16, 17 and 18. set
                         * stores its argument unmasked, so values above 31 spill into FieldAt21.
                         */
                        public static class FieldAt16 {
                            public static int get() {
                                return BitFields.readBits(16, UpcEan.value, 31);
                            }

                            public static void set(int field) {
                                UpcEan.value = BitFields.writeBits(16, field, UpcEan.value, 31);
                            }
                        }

                        /**
                         * Four bits, 12 to 15, from mask 15. The setters cover 0 to 8 of the
                         * sixteen possible values. The default of 2 comes from bit 13 alone, and
                         * setTo8 on the default clears it and sets bit 15, adding 32768 - 8192 =
                         * 24576.
                         */
                        public static class FieldAt12 {
                            public static void setTo0() {
                                UpcEan.value = BitFields.writeBits(12, 0, UpcEan.value, 15);
                            }

                            public static void setTo1() {
                                UpcEan.value = BitFields.writeBits(12, 1, UpcEan.value, 15);
                            }

                            public static void setTo2() {
                                UpcEan.value = BitFields.writeBits(12, 2, UpcEan.value, 15);
                            }

                            public static void setTo3() {
                                UpcEan.value = BitFields.writeBits(12, 3, UpcEan.value, 15);
                            }

                            public static void setTo4() {
                                UpcEan.value = BitFields.writeBits(12, 4, UpcEan.value, 15);
                            }

                            public static void setTo5() {
                                UpcEan.value = BitFields.writeBits(12, 5, UpcEan.value, 15);
                            }

                            public static void setTo6() {
                                UpcEan.value = BitFields.writeBits(12, 6, UpcEan.value, 15);
                            }

                            public static void setTo7() {
                                UpcEan.value = BitFields.writeBits(12, 7, UpcEan.value, 15);
                            }

                            public static void setTo8() {
                                UpcEan.value = BitFields.writeBits(12, 8, UpcEan.value, 15);
                            }

                            public static int get() {
                                return BitFields.readBits(12, UpcEan.value, 15);
                            }
                        }

                        /**
                         * Bit 11 sits between Bit10 and FieldAt12 and starts clear.
                         */
                        public static class Bit11 {
                            public static void set() {
                                UpcEan.value = BitFields.setBit(11, UpcEan.value);
                            }

                            public static void clear() {
                                UpcEan.value = BitFields.clearBit(11, UpcEan.value);
                            }

                            public static boolean isSet() {
                                return BitFields.testBit(11, UpcEan.value);
                            }
                        }

                        /**
                         * A grouping class only. Bit10 and Bit9 act directly on the UpcEan word.
                         */
                        public static class Bits9To10 {
                            public static class Bit10 {
                                public static void set() {
                                    UpcEan.value = BitFields.setBit(10, UpcEan.value);
                                }

                                public static void clear() {
                                    UpcEan.value = BitFields.clearBit(10, UpcEan.value);
                                }

                                public static boolean isSet() {
                                    return BitFields.testBit(10, UpcEan.value);
                                }
                            }

                            public static class Bit9 {
                                public static void set() {
                                    UpcEan.value = BitFields.setBit(9, UpcEan.value);
                                }

                                public static void clear() {
                                    UpcEan.value = BitFields.clearBit(9, UpcEan.value);
                                }

                                public static boolean isSet() {
                                    return BitFields.testBit(9, UpcEan.value);
                                }
                            }
                        }

                        /**
                         * Three two-bit fields packed end to end, in bits 3-4, 5-6 and 7-8. Each
                         * reads 1 in the default because bits 3, 5 and 7 are set and 4, 6 and 8
                         * are clear.
                         */
                        public static class FieldsAt3To8 {
                            public static class FieldAt7 {
                                public static void setTo0() {
                                    UpcEan.value = BitFields.writeBits(7, 0, UpcEan.value, 3);
                                }

                                public static void setTo1() {
                                    UpcEan.value = BitFields.writeBits(7, 1, UpcEan.value, 3);
                                }

                                public static void setTo2() {
                                    UpcEan.value = BitFields.writeBits(7, 2, UpcEan.value, 3);
                                }

                                public static int get() {
                                    return BitFields.readBits(7, UpcEan.value, 3);
                                }
                            }

                            public static class FieldAt5 {
                                public static void setTo0() {
                                    UpcEan.value = BitFields.writeBits(5, 0, UpcEan.value, 3);
                                }

                                public static void setTo1() {
                                    UpcEan.value = BitFields.writeBits(5, 1, UpcEan.value, 3);
                                }

                                public static void setTo2() {
                                    UpcEan.value = BitFields.writeBits(5, 2, UpcEan.value, 3);
                                }

                                public static int get() {
                                    return BitFields.readBits(5, UpcEan.value, 3);
                                }
                            }

                            public static class FieldAt3 {
                                public static void setTo0() {
                                    UpcEan.value = BitFields.writeBits(3, 0, UpcEan.value, 3);
                                }

                                public static void setTo1() {
                                    UpcEan.value = BitFields.writeBits(3, 1, UpcEan.value, 3);
                                }

                                public static void setTo2() {
                                    UpcEan.value = BitFields.writeBits(3, 2, UpcEan.value, 3);
                                }

                                public static int get() {
                                    return BitFields.readBits(3, UpcEan.value, 3);
                                }
                            }
                        }

                        /**
                         * All three flags start set, from the low bits 111 of the default.
                         * Clearing Bit0 on the default gives 69673134.
                         */
                        public static class Bits0To2 {
                            public static class Bit2 {
                                public static void set() {
                                    UpcEan.value = BitFields.setBit(2, UpcEan.value);
                                }

                                public static void clear() {
                                    UpcEan.value = BitFields.clearBit(2, UpcEan.value);
                                }

                                public static boolean isSet() {
                                    return BitFields.testBit(2, UpcEan.value);
                                }
                            }

                            public static class Bit1 {
                                public static void set() {
                                    UpcEan.value = BitFields.setBit(1, UpcEan.value);
                                }

                                public static void clear() {
                                    UpcEan.value = BitFields.clearBit(1, UpcEan.value);
                                }

                                public static boolean isSet() {
                                    return BitFields.testBit(1, UpcEan.value);
                                }
                            }

                            public static class Bit0 {
                                public static void set() {
                                    UpcEan.value = BitFields.setBit(0, UpcEan.value);
                                }

                                public static void clear() {
                                    UpcEan.value = BitFields.clearBit(0, UpcEan.value);
                                }

                                public static boolean isSet() {
                                    return BitFields.testBit(0, UpcEan.value);
                                }
                            }
                        }
                    }
                }
            }

            public static class FlagSet {
                private static int value = defaultValue();

                public static void reset() {
                    value = defaultValue();
                }

                public static void setValue(int newValue) {
                    value = newValue;
                }

                public static int getValue() {
                    return value;
                }

                private static int defaultValue() {
                    // 243712 is 0x3B800: bits 11, 12, 13, 15, 16 and 17 are set, and every other
                    // Bit class here reads false at start.
                    return 243712;
                }

                /**
                 * The highest flag in FlagSet. Each BitN class below differs only in the position
                 * it passes to BitFields, so all of them act independently.
                 */
                public static class Bit18 {
                    public static void set() {
                        FlagSet.value = BitFields.setBit(18, FlagSet.value);
                    }

                    public static void clear() {
                        FlagSet.value = BitFields.clearBit(18, FlagSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(18, FlagSet.value);
                    }
                }

                public static class Bit17 {
                    public static void set() {
                        FlagSet.value = BitFields.setBit(17, FlagSet.value);
                    }

                    public static void clear() {
                        FlagSet.value = BitFields.clearBit(17, FlagSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(17, FlagSet.value);
                    }
                }

                public static class Bit16 {
                    public static void set() {
                        FlagSet.value = BitFields.setBit(16, FlagSet.value);
                    }

                    public static void clear() {
                        FlagSet.value = BitFields.clearBit(16, FlagSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(16, FlagSet.value);
                    }
                }

                public static class Bit15 {
                    public static void set() {
                        FlagSet.value = BitFields.setBit(15, FlagSet.value);
                    }

                    public static void clear() {
                        FlagSet.value = BitFields.clearBit(15, FlagSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(15, FlagSet.value);
                    }
                }

                /**
                 * Bit 14 starts clear although its neighbours 13 and 15 are set. set on the
                 * default adds 16384, giving 260096.
                 */
                public static class Bit14 {
                    public static void set() {
                        FlagSet.value = BitFields.setBit(14, FlagSet.value);
                    }

                    public static void clear() {
                        FlagSet.value = BitFields.clearBit(14, FlagSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(14, FlagSet.value);
                    }
                }

                public static class Bit13 {
                    public static void set() {
                        FlagSet.value = BitFields.setBit(13, FlagSet.value);
                    }

                    public static void clear() {
                        FlagSet.value = BitFields.clearBit(13, FlagSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(13, FlagSet.value);
                    }
                }

                public static class Bit12 {
                    public static void set() {
                        FlagSet.value = BitFields.setBit(12, FlagSet.value);
                    }

                    public static void clear() {
                        FlagSet.value = BitFields.clearBit(12, FlagSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(12, FlagSet.value);
                    }
                }

                /**
                 * The lowest flag set in the default. clear on the default gives 241664.
                 */
                public static class Bit11 {
                    public static void set() {
                        FlagSet.value = BitFields.setBit(11, FlagSet.value);
                    }

                    public static void clear() {
                        FlagSet.value = BitFields.clearBit(11, FlagSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(11, FlagSet.value);
                    }
                }

                public static class Bit10 {
                    public static void set() {
                        FlagSet.value = BitFields.setBit(10, FlagSet.value);
                    }

                    public static void clear() {
                        FlagSet.value = BitFields.clearBit(10, FlagSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(10, FlagSet.value);
                    }
                }

                public static class Bit9 {
                    public static void set() {
                        FlagSet.value = BitFields.setBit(9, FlagSet.value);
                    }

                    public static void clear() {
                        FlagSet.value = BitFields.clearBit(9, FlagSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(9, FlagSet.value);
                    }
                }

                public static class Bit8 {
                    public static void set() {
                        FlagSet.value = BitFields.setBit(8, FlagSet.value);
                    }

                    public static void clear() {
                        FlagSet.value = BitFields.clearBit(8, FlagSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(8, FlagSet.value);
                    }
                }

                public static class Bit7 {
                    public static void set() {
                        FlagSet.value = BitFields.setBit(7, FlagSet.value);
                    }

                    public static void clear() {
                        FlagSet.value = BitFields.clearBit(7, FlagSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(7, FlagSet.value);
                    }
                }

                public static class Bit6 {
                    public static void set() {
                        FlagSet.value = BitFields.setBit(6, FlagSet.value);
                    }

                    public static void clear() {
                        FlagSet.value = BitFields.clearBit(6, FlagSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(6, FlagSet.value);
                    }
                }

                public static class Bit5 {
                    public static void set() {
                        FlagSet.value = BitFields.setBit(5, FlagSet.value);
                    }

                    public static void clear() {
                        FlagSet.value = BitFields.clearBit(5, FlagSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(5, FlagSet.value);
                    }
                }

                public static class Bit4 {
                    public static void set() {
                        FlagSet.value = BitFields.setBit(4, FlagSet.value);
                    }

                    public static void clear() {
                        FlagSet.value = BitFields.clearBit(4, FlagSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(4, FlagSet.value);
                    }
                }

                public static class Bit3 {
                    public static void set() {
                        FlagSet.value = BitFields.setBit(3, FlagSet.value);
                    }

                    public static void clear() {
                        FlagSet.value = BitFields.clearBit(3, FlagSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(3, FlagSet.value);
                    }
                }

                public static class Bit2 {
                    public static void set() {
                        FlagSet.value = BitFields.setBit(2, FlagSet.value);
                    }

                    public static void clear() {
                        FlagSet.value = BitFields.clearBit(2, FlagSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(2, FlagSet.value);
                    }
                }

                public static class Bit1 {
                    public static void set() {
                        FlagSet.value = BitFields.setBit(1, FlagSet.value);
                    }

                    public static void clear() {
                        FlagSet.value = BitFields.clearBit(1, FlagSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(1, FlagSet.value);
                    }
                }

                /**
                 * Bit 0 starts clear in the default, so set gives 243713.
                 */
                public static class Bit0 {
                    public static void set() {
                        FlagSet.value = BitFields.setBit(0, FlagSet.value);
                    }

                    public static void clear() {
                        FlagSet.value = BitFields.clearBit(0, FlagSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(0, FlagSet.value);
                    }
                }
            }

            public static class OptionSet {
                private static int value = defaultValue();

                public static void reset() {
                    value = defaultValue();
                }

                public static void setValue(int newValue) {
                    value = newValue;
                }

                public static int getValue() {
                    return value;
                }

                private static int defaultValue() {
                    // 14927771 is 0xE3C79B. Bits 0, 1, 3, 4, 7, 8, 9, 10, 14, 15, 16, 17, 21, 22
                    // and 23 start set. Bits 2, 5, 6, 11, 12, 13, 18, 19 and 20 start clear.
                    return 14927771;
                }

                /**
                 * The highest flag with an accessor in OptionSet. The flags are independent, so
                 * set and clear calls on different bits give the same word in any order.
                 */
                public static class Bit23 {
                    public static void set() {
                        OptionSet.value = BitFields.setBit(23, OptionSet.value);
                    }

                    public static void clear() {
                        OptionSet.value = BitFields.clearBit(23, OptionSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(23, OptionSet.value);
                    }
                }

                public static class Bit22 {
                    public static void set() {
                        OptionSet.value = BitFields.setBit(22, OptionSet.value);
                    }

                    public static void clear() {
                        OptionSet.value = BitFields.clearBit(22, OptionSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(22, OptionSet.value);
                    }
                }

                public static class Bit21 {
                    public static void set() {
                        OptionSet.value = BitFields.setBit(21, OptionSet.value);
                    }

                    public static void clear() {
                        OptionSet.value = BitFields.clearBit(21, OptionSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(21, OptionSet.value);
                    }
                }

                public static class Bit20 {
                    public static void set() {
                        OptionSet.value = BitFields.setBit(20, OptionSet.value);
                    }

                    public static void clear() {
                        OptionSet.value = BitFields.clearBit(20, OptionSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(20, OptionSet.value);
                    }
                }

                public static class Bit19 {
                    public static void set() {
                        OptionSet.value = BitFields.setBit(19, OptionSet.value);
                    }

                    public static void clear() {
                        OptionSet.value = BitFields.clearBit(19, OptionSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(19, OptionSet.value);
                    }
                }

                /**
                 * Bit 18 starts clear while 16 and 17 below it are set. set on the default adds
                 * 262144, giving 15189915.
                 */
                public static class Bit18 {
                    public static void set() {
                        OptionSet.value = BitFields.setBit(18, OptionSet.value);
                    }

                    public static void clear() {
                        OptionSet.value = BitFields.clearBit(18, OptionSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(18, OptionSet.value);
                    }
                }

                public static class Bit17 {
                    public static void set() {
                        OptionSet.value = BitFields.setBit(17, OptionSet.value);
                    }

                    public static void clear() {
                        OptionSet.value = BitFields.clearBit(17, OptionSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(17, OptionSet.value);
                    }
                }

                public static class Bit16 {
                    public static void set() {
                        OptionSet.value = BitFields.setBit(16, OptionSet.value);
                    }

                    public static void clear() {
                        OptionSet.value = BitFields.clearBit(16, OptionSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(16, OptionSet.value);
                    }
                }

                public static class Bit15 {
                    public static void set() {
                        OptionSet.value = BitFields.setBit(15, OptionSet.value);
                    }

                    public static void clear() {
                        OptionSet.value = BitFields.clearBit(15, OptionSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(15, OptionSet.value);
                    }
                }

                public static class Bit14 {
                    public static void set() {
                        OptionSet.value = BitFields.setBit(14, OptionSet.value);
                    }

                    public static void clear() {
                        OptionSet.value = BitFields.clearBit(14, OptionSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(14, OptionSet.value);
                    }
                }

                public static class Bit13 {
                    public static void set() {
                        OptionSet.value = BitFields.setBit(13, OptionSet.value);
                    }

                    public static void clear() {
                        OptionSet.value = BitFields.clearBit(13, OptionSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(13, OptionSet.value);
                    }
                }

                public static class Bit12 {
                    public static void set() {
                        OptionSet.value = BitFields.setBit(12, OptionSet.value);
                    }

                    public static void clear() {
                        OptionSet.value = BitFields.clearBit(12, OptionSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(12, OptionSet.value);
                    }
                }

                public static class Bit11 {
                    public static void set() {
                        OptionSet.value = BitFields.setBit(11, OptionSet.value);
                    }

                    public static void clear() {
                        OptionSet.value = BitFields.clearBit(11, OptionSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(11, OptionSet.value);
                    }
                }

                public static class Bit10 {
                    public static void set() {
                        OptionSet.value = BitFields.setBit(10, OptionSet.value);
                    }

                    public static void clear() {
                        OptionSet.value = BitFields.clearBit(10, OptionSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(10, OptionSet.value);
                    }
                }

                public static class Bit9 {
                    public static void set() {
                        OptionSet.value = BitFields.setBit(9, OptionSet.value);
                    }

                    public static void clear() {
                        OptionSet.value = BitFields.clearBit(9, OptionSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(9, OptionSet.value);
                    }
                }

                public static class Bit8 {
                    public static void set() {
                        OptionSet.value = BitFields.setBit(8, OptionSet.value);
                    }

                    public static void clear() {
                        OptionSet.value = BitFields.clearBit(8, OptionSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(8, OptionSet.value);
                    }
                }

                public static class Bit7 {
                    public static void set() {
                        OptionSet.value = BitFields.setBit(7, OptionSet.value);
                    }

                    public static void clear() {
                        OptionSet.value = BitFields.clearBit(7, OptionSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(7, OptionSet.value);
                    }
                }

                public static class Bit6 {
                    public static void set() {
                        OptionSet.value = BitFields.setBit(6, OptionSet.value);
                    }

                    public static void clear() {
                        OptionSet.value = BitFields.clearBit(6, OptionSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(6, OptionSet.value);
                    }
                }

                public static class Bit5 {
                    public static void set() {
                        OptionSet.value = BitFields.setBit(5, OptionSet.value);
                    }

                    public static void clear() {
                        OptionSet.value = BitFields.clearBit(5, OptionSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(5, OptionSet.value);
                    }
                }

                public static class Bit4 {
                    public static void set() {
                        OptionSet.value = BitFields.setBit(4, OptionSet.value);
                    }

                    public static void clear() {
                        OptionSet.value = BitFields.clearBit(4, OptionSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(4, OptionSet.value);
                    }
                }

                public static class Bit3 {
                    public static void set() {
                        OptionSet.value = BitFields.setBit(3, OptionSet.value);
                    }

                    public static void clear() {
                        OptionSet.value = BitFields.clearBit(3, OptionSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(3, OptionSet.value);
                    }
                }

                /**
                 * Bit 2 is the lowest clear flag in the default. set adds 4, giving 14927775.
                 */
                public static class Bit2 {
                    public static void set() {
                        OptionSet.value = BitFields.setBit(2, OptionSet.value);
                    }

                    public static void clear() {
                        OptionSet.value = BitFields.clearBit(2, OptionSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(2, OptionSet.value);
                    }
                }

                public static class Bit1 {
                    public static void set() {
                        OptionSet.value = BitFields.setBit(1, OptionSet.value);
                    }

                    public static void clear() {
                        OptionSet.value = BitFields.clearBit(1, OptionSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(1, OptionSet.value);
                    }
                }

                /**
                 * The default is odd, so Bit0 starts set, and clear gives 14927770.
                 */
                public static class Bit0 {
                    public static void set() {
                        OptionSet.value = BitFields.setBit(0, OptionSet.value);
                    }

                    public static void clear() {
                        OptionSet.value = BitFields.clearBit(0, OptionSet.value);
                    }

                    public static boolean isSet() {
                        return BitFields.testBit(0, OptionSet.value);
                    }
                }
            }
        }

        /**
         * Three fields packed end to end: two bits at 0 to 1, then seven-bit fields at 2 to 8 and
         * 9 to 15.
         */
        public static class Delimiter {
            private static int value = defaultValue();

            public static int getValue() {
                return value;
            }

            public static void setValue(int newValue) {
                value = newValue;
            }

            public static void reset() {
                value = defaultValue();
            }

            private static int defaultValue() {
                // FieldAt0.defaultBits has no initialiser and stays 0, FieldAt2 adds 40 and
                // FieldAt9 adds 6656, so the default word is 6696. Reading each defaultBits here
                // first initialises that nested class.
                return FieldAt0.defaultBits | FieldAt2.defaultBits | FieldAt9.defaultBits;
            }

            public static class FieldAt0 {
                /**
                 * Left at the int default of 0, so FieldAt0.get reads 0 after a reset.
                 */
                private static int defaultBits;

                public static void setTo0() {
                    Delimiter.value = BitFields.writeBits(0, 0, Delimiter.value, 3);
                }

                public static void setTo1() {
                    Delimiter.value = BitFields.writeBits(0, 1, Delimiter.value, 3);
                }

                public static void setTo2() {
                    Delimiter.value = BitFields.writeBits(0, 2, Delimiter.value, 3);
                }

                public static void setTo3() {
                    Delimiter.value = BitFields.writeBits(0, 3, Delimiter.value, 3);
                }

                public static int get() {
                    return BitFields.readBits(0, Delimiter.value, 3);
                }
            }

            public static class FieldAt2 {
                static int position = 2;
                /**
                 * This line must come after position: static initialisers run in source order, so
                 * if it came first it would read position as 0, and the default would be 10
                 * instead of 40.
                 */
                private static int defaultBits = 10 << FieldAt2.position;
                static int mask = 127;

                public static int get() {
                    return BitFields.readBits(position, Delimiter.value, mask);
                }

                /**
                 * Example on the default 6696: set(5) clears bits 2 to 8, leaving 6656, and ORs in
                 * 20, giving 6676. FieldAt9.get still returns 13.
                 */
                public static void set(int field) {
                    Delimiter.value = BitFields.writeBits(position, field, Delimiter.value, mask);
                }
            }

            public static class FieldAt9 {
                static int position = 9;
                /**
                 * 13 << 9 = 6656. The same ordering rule as FieldAt2 holds, with position declared
                 * first.
                 */
                private static int defaultBits = 13 << FieldAt9.position;
                static int mask = 127;

                public static int get() {
                    return BitFields.readBits(position, Delimiter.value, mask);
                }

                public static void set(int field) {
                    Delimiter.value = BitFields.writeBits(position, field, Delimiter.value, mask);
                }
            }
        }

        /**
         * Two two-bit fields, at bits 0 to 1 and 2 to 3.
         */
        public static class RedundancySecurity {
            private static int value = defaultValue();

            public static int getValue() {
                return value;
            }

            public static void setValue(int newValue) {
                value = newValue;
            }

            public static void reset() {
                value = defaultValue();
            }

            private static int defaultValue() {
                // 1 | 4 = 5, so both fields read 1 after a reset.
                return FieldAt0.defaultBits | FieldAt2.defaultBits;
            }

            public static class FieldAt0 {
                private static int defaultBits = 1;

                public static void setTo0() {
                    RedundancySecurity.value = BitFields.writeBits(0, 0, RedundancySecurity.value, 3);
                }

                public static void setTo1() {
                    RedundancySecurity.value = BitFields.writeBits(0, 1, RedundancySecurity.value, 3);
                }

                public static void setTo2() {
                    RedundancySecurity.value = BitFields.writeBits(0, 2, RedundancySecurity.value, 3);
                }

                public static void setTo3() {
                    RedundancySecurity.value = BitFields.writeBits(0, 3, RedundancySecurity.value, 3);
                }

                public static int get() {
                    return BitFields.readBits(0, RedundancySecurity.value, 3);
                }
            }

            public static class FieldAt2 {
                /**
                 * Stored already shifted: 4 is field value 1 placed at bit 2, unlike the Delimiter
                 * and DataFormat fields, which compute the shift from position.
                 */
                private static int defaultBits = 4;

                public static void setTo0() {
                    RedundancySecurity.value = BitFields.writeBits(2, 0, RedundancySecurity.value, 3);
                }

                public static void setTo1() {
                    RedundancySecurity.value = BitFields.writeBits(2, 1, RedundancySecurity.value, 3);
                }

                public static void setTo2() {
                    RedundancySecurity.value = BitFields.writeBits(2, 2, RedundancySecurity.value, 3);
                }

                public static void setTo3() {
                    RedundancySecurity.value = BitFields.writeBits(2, 3, RedundancySecurity.value, 3);
                }

                public static int get() {
                    return BitFields.readBits(2, RedundancySecurity.value, 3);
                }
            }
        }

        public static class DataFormat {
            /**
             * Five fields packed end to end, in bits 0-1, 2-4, 5-11, 12-18 and 19-25.
             */
            private static int value = defaultValue();

            public static int getValue() {
                return value;
            }

            public static void setValue(int newValue) {
                value = newValue;
            }

            public static void reset() {
                value = defaultValue();
            }

            private static int defaultValue() {
                // Only FieldAt12 and FieldAt19 contribute: 10 << 12 = 40960 plus 13 << 19 =
                // 6815744 gives 6856704. The other three defaults are shifts of 0 and add nothing.
                return FieldAt0.defaultBits | FieldAt2.defaultBits | FieldAt5.defaultBits | FieldAt12.defaultBits | FieldAt19.defaultBits;
            }

            public static class FieldAt19 {
                static int position = 19;
                /**
                 * Follows the same ordering rule as Delimiter.FieldAt2: position must be
                 * initialised before this line.
                 */
                private static int defaultBits = 13 << FieldAt19.position;
                static int mask = 127;

                public static int get() {
                    return BitFields.readBits(position, DataFormat.value, mask);
                }

                public static void set(int field) {
                    // Example: set(1) on the default removes 13 << 19 and ORs in 1 << 19, giving
                    // 6856704 - 6815744 + 524288 = 565248.
                    DataFormat.value = BitFields.writeBits(position, field, DataFormat.value, mask);
                }
            }

            /**
             * Bits 12 to 18, between FieldAt5 and FieldAt19. The default reads 10.
             */
            public static class FieldAt12 {
                static int position = 12;
                private static int defaultBits = 10 << FieldAt12.position;
                static int mask = 127;

                public static int get() {
                    return BitFields.readBits(position, DataFormat.value, mask);
                }

                public static void set(int field) {
                    DataFormat.value = BitFields.writeBits(position, field, DataFormat.value, mask);
                }
            }

            public static class FieldAt5 {
                /**
                 * Bits 5 to 11. Its default of 0 << 5 contributes nothing to the word.
                 */
                static int position = 5;
                private static int defaultBits = 0 << FieldAt5.position;
                static int mask = 127;

                public static int get() {
                    return BitFields.readBits(position, DataFormat.value, mask);
                }

                public static void set(int field) {
                    DataFormat.value = BitFields.writeBits(position, field, DataFormat.value, mask);
                }
            }

            public static class FieldAt2 {
                static int position = 2;
                private static int defaultBits = 0 << FieldAt2.position;
                /**
                 * Three bits, 2 to 4, narrower than the seven-bit fields above it.
                 */
                static int mask = 7;

                public static int get() {
                    return BitFields.readBits(position, DataFormat.value, mask);
                }

                public static void set(int field) {
                    DataFormat.value = BitFields.writeBits(position, field, DataFormat.value, mask);
                }
            }

            public static class FieldAt0 {
                /**
                 * Has no initialiser, so position is 0 and defaultBits below works out to 0 << 0 =
                 * 0.
                 */
                private static int position;
                private static int defaultBits = 0 << FieldAt0.position;
                /**
                 * Mask 3 keeps this field to bits 0 and 1, just below FieldAt2.
                 */
                static int mask = 3;

                public static int get() {
                    return BitFields.readBits(position, DataFormat.value, mask);
                }

                public static void set(int field) {
                    DataFormat.value = BitFields.writeBits(position, field, DataFormat.value, mask);
                }
            }
        }

        public static class Profile {
            /**
             * Unlike the registers, defaultValue is public here, because Scanner.reset calls it
             * from outside.
             */
            private static int value = defaultValue();

            public static int defaultValue() {
                // 328204387 is 0x13900063. FieldAt0 reads 99, Bit8 and the field at bit 9 are 0,
                // and both TwoBitFields read 0. Bit20, Bit23 and Bit24 are set, Bit21 and Bit22
                // are clear, FieldAt25 reads 1, Bit27 reads 0 and Bit28 is set.
                return 328204387;
            }

            public static void setValue(int newValue) {
                value = newValue;
            }

            public static int getValue() {
                return value;
            }

            /**
             * Bit 28 is the highest position used anywhere in this class. It stays below 31, where
             * testBit would stop working.
             */
            public static class Bit28 {
                public static void set() {
                    Profile.value = BitFields.setBit(28, Profile.value);
                }

                public static void clear() {
                    Profile.value = BitFields.clearBit(28, Profile.value);
                }

                public static boolean isSet() {
                    return BitFields.testBit(28, Profile.value);
                }
            }

            public static class Bit27 {
                public static void set() {
                    Profile.value = BitFields.setBit(27, Profile.value);
                }

                public static void clear() {
                    Profile.value = BitFields.clearBit(27, Profile.value);
                }

                /**
                 * Returns 0 or 1 rather than a boolean, converting the testBit result.
                 */
                public static int get() {
                    return BitFields.testBit(27, Profile.value) ? 1 : 0;
                }
            }

            /**
             * Bits 25 and 26, between Bit24 and Bit27.
             */
            public static class FieldAt25 {
                public static int get() {
                    return BitFields.readBits(25, Profile.value, 3);
                }

                /**
                 * set(3) on the default adds 2 << 25 = 67108864, because bit 25 of the pair was
                 * already set.
                 */
                public static void set(int field) {
                    Profile.value = BitFields.writeBits(25, field, Profile.value, 3);
                }
            }

            public static class Bit24 {
                public static void set() {
                    Profile.value = BitFields.setBit(24, Profile.value);
                }

                public static void clear() {
                    Profile.value = BitFields.clearBit(24, Profile.value);
                }

                public static boolean isSet() {
                    return BitFields.testBit(24, Profile.value);
                }
            }

            public static class Bit23 {
                public static void set() {
                    Profile.value = BitFields.setBit(23, Profile.value);
                }

                public static void clear() {
                    Profile.value = BitFields.clearBit(23, Profile.value);
                }

                public static boolean isSet() {
                    return BitFields.testBit(23, Profile.value);
                }
            }

            public static class Bit22 {
                public static void set() {
                    Profile.value = BitFields.setBit(22, Profile.value);
                }

                public static void clear() {
                    Profile.value = BitFields.clearBit(22, Profile.value);
                }

                public static boolean isSet() {
                    return BitFields.testBit(22, Profile.value);
                }
            }

            public static class Bit21 {
                public static void set() {
                    Profile.value = BitFields.setBit(21, Profile.value);
                }

                public static void clear() {
                    Profile.value = BitFields.clearBit(21, Profile.value);
                }

                public static boolean isSet() {
                    return BitFields.testBit(21, Profile.value);
                }
            }

            public static class Bit20 {
                public static void set() {
                    Profile.value = BitFields.setBit(20, Profile.value);
                }

                public static void clear() {
                    Profile.value = BitFields.clearBit(20, Profile.value);
                }

                public static boolean isSet() {
                    return BitFields.testBit(20, Profile.value);
                }
            }

            /**
             * FieldAt16 covers bits 16-17 and FieldAt18 bits 18-19, ending just below Bit20.
             */
            public static class TwoBitFields {
                public static class FieldAt18 {
                    public static int get() {
                        return BitFields.readBits(18, Profile.value, 3);
                    }

                    public static void set(int field) {
                        Profile.value = BitFields.writeBits(18, field, Profile.value, 3);
                    }
                }

                public static class FieldAt16 {
                    public static int get() {
                        return BitFields.readBits(16, Profile.value, 3);
                    }

                    public static void set(int field) {
                        Profile.value = BitFields.writeBits(16, field, Profile.value, 3);
                    }
                }
            }

            // Bit 8 flag together with the 7-bit field at bit 9.
            public static class Bit8AndFieldAt9 {
                /**
                 * Only the bit 8 flag changes. The field at bit 9 keeps its value.
                 */
                public static void set() {
                    Profile.value = BitFields.setBit(8, Profile.value);
                }

                /**
                 * Writes bits 9 to 15 only. The bit 8 flag keeps its state, so setting the field
                 * does not switch the flag on.
                 */
                public static void setField(int field) {
                    Profile.value = BitFields.writeBits(9, field, Profile.value, 127);
                }

                public static void clear() {
                    Profile.value = BitFields.clearBit(8, Profile.value);
                }

                public static boolean isSet() {
                    return BitFields.testBit(8, Profile.value);
                }

                public static int getField() {
                    return BitFields.readBits(9, Profile.value, 127);
                }
            }

            /**
             * The low byte, bits 0 to 7. get can return anything from 0 to 255, even though set
             * stores only 5 to 99, because setValue can write any byte.
             */
            public static class FieldAt0 {
                public static int get() {
                    return BitFields.readBits(0, Profile.value, 255);
                }

                // Clamped to the range 5..99.
                public static void set(int field) {
                    // Clamping also keeps the value inside the byte mask, so writeBits never
                    // spills into bit 8. set(150) stores 99, set(0) stores 5 and set(42) stores
                    // 42.
                    if (field > 99) {
                        field = 99;
                    } else if (field < 5) {
                        field = 5;
                    }
                    Profile.value = BitFields.writeBits(0, field, Profile.value, 255);
                }
            }
        }

        public static class ScannerType {
            /**
             * Starts at 0, which get treats as unset.
             */
            private static int value;

            // Reports 4 when unset on model group 6 with variant 1.
            public static int get() {
                // An explicit set(0) counts as unset here, so a caller cannot read back 0 for this
                // model. The check uses whatever setModelVariant and setDeviceModelName last
                // stored. Before either runs, both are 0 and the stored value is returned.
                if (modelVariant == 1 && modelGroup == 6 && value == 0) {
                    return 4;
                }
                return value;
            }

            /**
             * Stores the value as given. The model-based substitution in get applies only when
             * reading.
             */
            public static void set(int newValue) {
                value = newValue;
            }
        }

        public static class Version {
            /**
             * null until set runs, and set accepts null as well.
             */
            private static String value;

            public static String get() {
                return value;
            }

            public static void set(String newValue) {
                value = newValue;
            }
        }
    }
}
