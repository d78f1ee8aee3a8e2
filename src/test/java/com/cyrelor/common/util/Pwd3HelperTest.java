/*
 * Encrypts a UTF-8 password with the JDK cipher under Pwd3Helper's scheme, writes the key and IV
 * to files as hex text, and checks that Pwd3Helper.dcp returns the original characters. The hex
 * helper writes two lower-case digits per byte.
 */
package com.cyrelor.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A non-ASCII value encrypted by the JDK decrypts to exactly its characters (no trailing NULs). */
class Pwd3HelperTest {

    @Test
    void decryptsWithKeyAndIvFiles(@TempDir File dir) throws Exception {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);
        Cipher cipher = Cipher.getInstance(Pwd3Helper.AES_CIPHER_SCHEME);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        File keyFile = new File(dir, "key");
        File ivFile = new File(dir, "iv");
        Files.write(keyFile.toPath(), hex(key).getBytes(StandardCharsets.US_ASCII));
        Files.write(ivFile.toPath(), hex(iv).getBytes(StandardCharsets.US_ASCII));
        // The ciphertext is hex-encoded here and upper-cased at the call, so dcp is fed upper-case
        // hex while the key and IV files hold lower-case hex.
        String in = hex(cipher.doFinal("pässwörd".getBytes(StandardCharsets.UTF_8)));

        // The last argument is null; dcp returns a char array, which is compared through new
        // String.
        assertEquals("pässwörd", new String(Pwd3Helper.dcp(keyFile, ivFile, in.toUpperCase().toCharArray(), null)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x pads to two digits, e.g. byte 10 becomes "0a" and byte -1 becomes "ff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
