/*
 * Turns a string into the decimal text of a 32-bit hash by copying its characters into a buffer
 * and folding them in one at a time.
 */
package com.cyrelor.common.util;

/**
 * Class to do helper passwords.
 * 
 * It takes a plain text password and returns a numeric hash of it.
 * 
 */
public class PassHelper {

    public static final String copyright = "Licensed Materials -- Property of IBM\n(c) Copyright IBM Corp. 2013, 2014\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    public static String MAD_pwdcrypt(String decrypted) {
        StringBuffer buff = new StringBuffer();

        buff.append("");
        for (int i = 0; i < decrypted.length(); i++) {
            if (buff.length() > i) {
                buff.setCharAt(i, decrypted.charAt(i));
            } else {
                buff.append(decrypted.charAt(i));
            }
        }

        int hash = 0;
        for (int i = 0; i < buff.length(); i++) {
            // Equal to hash * 261 + c with int wrap-around, so long inputs can give negative
            // results; for "AB" the value is 65, then 65 * 261 + 66 = 17031.
            hash = (hash << 8) + (hash << 2) + hash + buff.charAt(i);
        }

        return Integer.toString(hash);
    }
}
