package madison.util;

import java.util.LinkedHashMap;
import java.util.Map;

/** Parses the argument string of an interaction. */
public final class IxnArgsUtil
{
    private IxnArgsUtil() {}

    /**
     * Splits "KEY[=VALUE] KEY[=VALUE] ..." (separated by blanks, commas or semicolons) into a map
     * of upper-case keys to values ("" for a bare key). A null or empty string gives an empty map.
     */
    public static Map<String, String> parseArgs(String args)
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (args == null)
            return map;
        for (String tok : args.trim().split("[\\s,;]+"))
        {
            if (tok.length() == 0)
                continue;
            int eq = tok.indexOf('=');
            if (eq < 0)
                map.put(tok.toUpperCase(), "");
            else
                map.put(tok.substring(0, eq).toUpperCase(), tok.substring(eq + 1));
        }
        return map;
    }
}
