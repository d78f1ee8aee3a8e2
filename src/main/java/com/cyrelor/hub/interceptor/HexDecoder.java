package com.cyrelor.hub.interceptor;

/**
 * Reads hexadecimal text written by {@link HexEncoder} back into bytes.
 */
public final class HexDecoder {

    private HexDecoder() {
    }

    /**
     * @throws IllegalArgumentException if the text has an odd length or a non-hex digit
     */
    public static byte[] decode(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex digit at " + (2 * i));
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
