/*
 * Decrypts a hex-encoded AES/CBC/PKCS5Padding ciphertext using a hex key and a hex IV, and returns
 * the plaintext as UTF-8-decoded chars. The command-line entry point collects option pairs and
 * calls the file-based dcp. That method reads both files and delegates to the char-array dcp,
 * which builds the key and IV specs and calls the private dcp that runs the cipher. Checked
 * failures at each public layer are rethrown as RuntimeException, keeping the original exception
 * as the cause.
 */
package com.cyrelor.common.util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Pwd3Helper
{
    public static final String copyright = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
    public static final String AES_CIPHER = "AES";
    /**
     * CBC needs a 16-byte IV, and doFinal rejects ciphertext whose length is not a multiple of the
     * 16-byte AES block.
     */
    public static final String AES_CIPHER_SCHEME = "AES/CBC/PKCS5Padding";
 
    public static void usage()
    {
        System.err.println( "USAGE: " + Pwd3Helper.class.getName() + " -keyfile <filename> -ivfile <filename> -in <encrypted> -provider <provider optional>" );
    }
    
    public static void main( String[] args )
    {
        File keyFile = null;
        File ivFile = null;
        String in = null;
        String provider = null;
                
        // Options are read in pairs: the body advances i to the value, and the loop's own i++
        // moves to the next option. For example "-keyfile k -in ab" reads -keyfile at 0, k at 1,
        // -in at 2 and ab at 3.
        for ( int i = 0; i < args.length; i++ ) {
            String opt = args[i];
            // A trailing option with no value, that is an odd argument count, prints usage and
            // stops.
            if ( ++i >= args.length ) {
                usage();
                return;
            }

            // Option names match case-insensitively, and a repeated option overwrites the earlier
            // value.
            if ( "-keyfile".equalsIgnoreCase( opt ) ) {
                keyFile = new File( args[i] );
            }
            else if ( "-ivfile".equalsIgnoreCase( opt ) ) {
                ivFile = new File( args[i] );
            }
            else if ( "-in".equalsIgnoreCase( opt ) ) {
                in = args[i];
            }
            else if ( "-provider".equalsIgnoreCase( opt ) ) {
                provider = args[i];
            }
            else {
                usage();
                return;
            }
        }
        
        // The provider option may be omitted; the key file, IV file and input are all required.
        if ( keyFile != null && ivFile != null && in != null ) {
            char[] out = dcp( keyFile, ivFile, in.toCharArray(), provider );
            if ( out != null ) {
                // Characters are printed one at a time straight from the array, followed by a
                // single newline.
                for ( int i = 0; i < out.length; i++ ) {
                    System.out.print( out[i] );
                }
                System.out.flush();
                System.out.println( );
                out = null;
            }
        }
        else {
            usage();
        }
    }

    /**
     * Reads each file's entire content as the hex text, so the files must hold only hex digits: a
     * trailing newline makes decodeHex throw on an odd length or a non-hex digit.
     */
    public static char[] dcp( File keyFile, File ivFile, char[] inChars, String provider )
    {
        char[] keyChars = null;
        char[] ivChars = null;
        try {
            keyChars = readFromFile( keyFile );
            ivChars = readFromFile( ivFile );
        }
        catch ( Exception e ) {
            RuntimeException re = new RuntimeException( e.getMessage() );
            re.initCause( e );
            throw re;
        }
        return dcp( keyChars, ivChars, inChars, provider );
    }
    
    /**
     * Key hex must decode to 16, 24 or 32 bytes (32, 48 or 64 hex chars) and the IV hex to 16
     * bytes; otherwise cipher initialisation fails and the failure is wrapped here.
     */
    public static char[] dcp( char[] keyChars, char[] ivChars, char[] inChars, String provider )
    {
        SecretKey key = null;
        AlgorithmParameterSpec iv = null;
        try {
            key = createKey( keyChars );
            iv = createIV( ivChars );
            return dcp( key, iv, inChars, provider );
        }
        catch ( Exception e ) {
            RuntimeException re = new RuntimeException( e.getMessage() );
            re.initCause( e );
            throw re;
        }
        finally {
            key = null;
            iv = null;
        }
    }
    
    private static char[] dcp( SecretKey key, AlgorithmParameterSpec iv, char[] inChars, String provider )
    throws Exception
    {
        
        byte[] inBytes = decodeHex( inChars );        
        Cipher cipher = null;
        // A null or empty provider uses the default provider lookup; a named provider that is not
        // installed makes getInstance throw.
        if ( provider != null && !"".equals( provider ) ) {
            cipher = Cipher.getInstance( AES_CIPHER_SCHEME, provider );
        }
        else {
            cipher = Cipher.getInstance( AES_CIPHER_SCHEME );
        }
        
        cipher.init( javax.crypto.Cipher.DECRYPT_MODE, key, iv );
        // doFinal also strips the PKCS5 padding, so a wrong key or IV usually surfaces here as a
        // padding failure.
        byte[] outBytes = cipher.doFinal( inBytes );
                
        Charset utf8 = Charset.forName( "UTF-8" );
        // A fresh decoder reports malformed input by default instead of substituting, so plaintext
        // that is not valid UTF-8 throws.
        CharsetDecoder decoder = utf8.newDecoder();
        CharBuffer buffer = decoder.decode( ByteBuffer.wrap( outBytes ) );
        // The decoder's backing array can be larger than the decoded text, so it is trimmed to the
        // buffer limit.
        return java.util.Arrays.copyOf( buffer.array(), buffer.limit() );
    }
        
    private static SecretKey createKey( char[] keyChars )
    {
        byte[] keyBytes = decodeHex( keyChars );
        return new SecretKeySpec( keyBytes, AES_CIPHER );
    }
    
    private static AlgorithmParameterSpec createIV( char[] ivChars )
    {
        byte[] ivBytes = decodeHex( ivChars );
        return new IvParameterSpec( ivBytes );
    }
    
    private static char[] readFromFile( File file )
    throws IOException
    {
        FileReader reader = null;
        try {
            // The buffer is sized from the file's byte length, which equals the char count when
            // the content is plain ASCII hex.
            char[] cbuf = new char[ (int )file.length() ];
            reader = new FileReader( file );
            reader.read( cbuf, 0, cbuf.length );
            return cbuf;
        }
        finally {
            // The reader is closed in finally so it is released even when the read throws.
            if ( reader != null ) {
                reader.close();
                reader = null;
            }
        }
    }

    private static byte[] decodeHex( char[] in )
    {
        // Rejecting odd lengths up front guarantees that in[i] on the low-digit read never runs
        // past the end; empty input yields an empty array.
        if ( in.length % 2 != 0 ) {
            throw new RuntimeException( "Input value is not a multiple of 2! Not hex encoded?" );
        }

        byte[] out = new byte[ in.length / 2 ];
        // i advances twice per pass, once inside the body and once in the header, while j advances
        // once, so each pair of chars fills one output byte.
        for ( int i = 0, j = 0; i < in.length; i++, j++ ) {
            char hi = in[i++];
            char lo = in[i];

            // Digits are case-insensitive; for "3F", hi becomes 3 and lo becomes 15.
            if ( hi >= '0' && hi <= '9' )
                hi -= '0';
            else if ( hi >= 'A' && hi <= 'F' )
                hi = (char )( hi - 'A' + 10 );
            else if ( hi >= 'a' && hi <= 'f' )
                hi = (char )( hi - 'a' + 10 );
            else
                throw new RuntimeException( "Encrypted password invalid, non-hexadecimal digits found in hi order" );

            if ( lo >= '0' && lo <= '9' )
                lo -= '0';
            else if ( lo >= 'A' && lo <= 'F' )
                lo = (char )( lo - 'A' + 10 );
            else if ( lo >= 'a' && lo <= 'f' )
                lo = (char )( lo - 'a' + 10 );
            else
                throw new RuntimeException( "Encrypted password invalid, non-hexadecimal digits found in lo order" );

            // The high nibble is shifted up four bits: "3F" gives 0x3F, and "FF" gives 255, which
            // the cast stores as -1.
            out[j] = (byte )( ( hi << 4 ) | lo );
        }
        return out;
    }

    /**
     * The private constructor stops instantiation of this static-only helper.
     */
    private Pwd3Helper() {}
}
