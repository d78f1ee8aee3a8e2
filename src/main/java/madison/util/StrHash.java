package madison.util;

import java.nio.charset.StandardCharsets;

/** String hashes. */
public final class StrHash
{
    private StrHash() {}

    /** 64-bit FNV-1a hash of the UTF-8 bytes of a string (0 for null). */
    public static long hashFNV1a(String s)
    {
        if (s == null)
            return 0L;
        long h = 0xcbf29ce484222325L;
        for (byte b : s.getBytes(StandardCharsets.UTF_8))
        {
            h ^= (b & 0xff);
            h *= 0x100000001b3L;
        }
        return h;
    }
}
