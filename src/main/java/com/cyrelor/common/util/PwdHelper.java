/*
 * Decodes a string by loading a named decoder class through reflection and calling its
 * decode(String) method. If the class is absent or any step fails, the input is returned
 * unchanged.
 */
package com.cyrelor.common.util;

import java.lang.reflect.Method;

public class PwdHelper
{
    public static final String copyright = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    public static String dcp( String s )
    {
        String output = s;
        try {
            Class decoderClass = Class.forName("com.ibm.ws.security.util.WSEncoderDecoder");
            if ( decoderClass != null ) {
                Object decoder = decoderClass.newInstance();
                Method decodeMethod = decoderClass.getMethod("decode", new Class[] {String.class});
                // decode is invoked on a new instance, with a copy of the input string as its
                // argument.
                output = (String) decodeMethod.invoke(decoder, new Object[]{ new String( s ) } );
            }
        }
        catch ( Exception e ) {}
        
        // Any exception above is swallowed, so output still holds the original input whenever
        // decoding did not complete.
        return output;
    }
}
