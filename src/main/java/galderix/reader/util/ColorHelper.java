package galderix.reader.util;

public class ColorHelper {

    /**
     * Six lower-case hex digits of the RGB part, without '#'; the alpha is dropped.
     * For example 0xFF1A2B3C gives "1a2b3c".
     */
    public static String toHex(int color) {
        return String.format("%06x", color & 0xFFFFFF);
    }
}
