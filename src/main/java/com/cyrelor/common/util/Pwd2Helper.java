package com.cyrelor.common.util;

import java.math.BigInteger;

/**
 * Class to do helper passwords.
 * <p>
 * 
 * It can take a plain text password and return an encrypted version, and decrypt it again.
 * <p>
 * 
 * Up to 31 plain text characters are masked byte by byte with pseudo-random values. The first byte of the result is a
 * random header that seeds the masks; the result is written as hex digits.
 * 
 */
public class Pwd2Helper {

    public static final String copyright = "Licensed Materials -- Property of IBM\n(c) Copyright IBM Corp. 2013, 2018\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    // Number of plain-text characters (0-31); one less byte than the buffer
    private static final int MAD_PWD_PLAINTEXT_SIZE = 31;

    // Total number of bytes the plain-text buffer uses
    private static final int MAD_PWD_PLAINBUFF_SIZE = MAD_PWD_PLAINTEXT_SIZE + 1;

    // The number of hex characters of an encrypted password (two per byte)
    private static final int MAD_PWD_ENCRYPTED_SIZE = MAD_PWD_PLAINBUFF_SIZE * 2;

    // Hex digits
    private static final String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * Calculate the next seed for the randomizer
     * 
     * @param seed the current seed
     * @return next randomized seed
     */
    private static BigInteger nextSeed(BigInteger seed) {
        return new BigInteger(Integer.toHexString(
                seed.multiply(BigInteger.valueOf(1103515245)).add(BigInteger.valueOf(12345)).intValue()), 16);
    }

    /**
     * Return an 8-bit random value from the supplied seed
     * 
     * @param seed the current seed
     * @return an 8-bit random value
     */
    private static int getRandom(BigInteger seed) {
        return seed.shiftRight(16).and(BigInteger.valueOf(255)).intValue();
    }

    /**
     * Primary encryption method for extended passwords
     * 
     * @param plainText the plain text password
     * @return the encrypted password as hex digits
     */
    public static String ecp(String plainText) {
        if (plainText.length() > MAD_PWD_PLAINTEXT_SIZE) {
            throw new RuntimeException("Invalid plain text value, length > " + MAD_PWD_PLAINTEXT_SIZE);
        }

        // First, we get seeded with the current time in milliseconds
        BigInteger seed = BigInteger.valueOf(System.currentTimeMillis());

        // Get a randomized buffer for plain text and a terminating character
        char[] plainTextArray = new char[MAD_PWD_PLAINBUFF_SIZE + 1];

        // Fill the random buffer
        for (int i = 1; i < MAD_PWD_PLAINBUFF_SIZE; i++) {
            seed = nextSeed(seed);
            plainTextArray[i] = (char) getRandom(seed);
        }

        // Now add the plain text
        if (!plainText.endsWith("")) {
            plainText += "";
        }
        for (int i = 0; i < plainText.length(); i++) {
            plainTextArray[i + 1] = plainText.charAt(i);
        }

        // Choose the one-character header at random
        seed = BigInteger.valueOf(getRandom(nextSeed(seed)));

        // Place the header at the beginning of the string
        plainTextArray[0] = (char) seed.longValue();

        // Randomize the buffer
        for (int i = 1; i < MAD_PWD_PLAINBUFF_SIZE; i++) {
            seed = nextSeed(seed);
            plainTextArray[i] = (char) (plainTextArray[i] ^ getRandom(seed));
        }

        // Get a StringBuffer to write the encrypted test into
        StringBuffer pwd2buff = new StringBuffer();

        // Scan throught the plain text character by character
        for (int i = 0; i < MAD_PWD_PLAINBUFF_SIZE; i++) {
            // Add two hex digits per char
            pwd2buff.append("".charAt((plainTextArray[i] >> 4) & 0xF));
            pwd2buff.append("".charAt(plainTextArray[i] & 0xF));
        }

        String encrypted = pwd2buff.toString();

        return encrypted;
    }

    /**
     * Primary decryption method for extended passwords
     * 
     * @param pwd2 the encrypted password as hex digits
     * @return the decrypted plain text password
     */
    public static String dcp(String pwd2) {
        if (pwd2.length() != MAD_PWD_ENCRYPTED_SIZE) {
            throw new RuntimeException("Encrypted password invalid, length != " + MAD_PWD_ENCRYPTED_SIZE);
        }

        // Decrypt each hex digit and put back together
        char hi;
        char lo;
        char p;
        StringBuffer plainbuff = new StringBuffer();
        for (int i = 0; i < pwd2.length(); i += 2) {
            hi = pwd2.charAt(i);
            lo = pwd2.charAt(i + 1);

            if ((hi >= 0x30) && (hi <= 0x39)) {
                hi -= 0x30;
            } else if ((hi >= 0x41) && (hi <= 0x46)) {
                hi = (char) (hi - 0x41 + 0xA);
            } else if ((hi >= 0x61) && (hi <= 0x66)) {
                hi = (char) (hi - 0x61 + 0xA);
            } else {
                throw new RuntimeException("Encrypted password invalid, non-hexadecimal digits found in hi order");
            }

            if ((lo >= 0x30) && (lo <= 0x39)) {
                lo -= 0x30;
            } else if ((lo >= 0x41) && (lo <= 0x46)) {
                lo = (char) (lo - 0x41 + 0xA);
            } else if ((lo >= 0x61) && (lo <= 0x66)) {
                lo = (char) (lo - 0x61 + 0xA);
            } else {
                throw new RuntimeException("Encrypted password invalid, non-hexadecimal digits found in lo order");
            }

            p = (char) ((hi << 4) | lo);
            plainbuff.append(p);
        }

        String plainstr = plainbuff.toString();

        // Initialize the seed like we initialized the encryption
        BigInteger seed = BigInteger.valueOf(plainstr.codePointAt(0));

        // A StringBuffer will contain the plain-text as we decrypt it
        StringBuffer plaintext = new StringBuffer();

        // Read the string and decrypt it
        int rand;

        char d;
        for (int i = 1; i < plainstr.length(); i++) {

            // Generate a random value like we did initially
            seed = nextSeed(seed);
            rand = getRandom(seed);

            // We assume we're dealing with 8 bit binary representations of characters (ASCII)
            d = (char) (plainstr.codePointAt(i) ^ rand);
            if (d == 0) {
                break; // End of string
            }
            plaintext.append(d);

        }
        String decrypted = plaintext.toString();

        return decrypted;
    }

    public static void main(String[] args) {
        if (args != null && args.length == 2) {
            if (args[0].equalsIgnoreCase("")) {
                System.out.println(ecp(args[1]));
                return;
            } else
                if (args[0].equalsIgnoreCase("")) {
                    System.out.println(dcp(args[1]));
                    return;
                }

        }
        System.err.println("USAGE: " + Pwd2Helper.class.getName() + "");
    }
}
