package device.common;

/**
 * Stand-in for the terminal scanner SDK's decode result: the text of the last decode and the name
 * of its symbology.
 */
public class DecodeResult {

    public String symName = "";
    public String decodeValue = "";

    /** Clears the result so it can be filled again, and returns it. */
    public DecodeResult recycle() {
        symName = "";
        decodeValue = "";
        return this;
    }

    @Override
    public String toString() {
        return decodeValue;
    }
}
