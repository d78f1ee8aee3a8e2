package madison.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Conversions between dates and the hub's textual date forms. */
public final class ConvDate
{
    /** Date-time form of a DATE field. */
    private static final String DT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Accepted textual forms of a member date, tried in order. */
    private static final String[] MEM_FORMATS =
        { "yyyy-MM-dd HH:mm:ss.SSS", DT_FORMAT, "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyyMMddHHmmss", "yyyyMMdd", "MM/dd/yyyy", "yyyy/MM/dd", "yyyy-MM", "yyyyMM", "yyyy" };

    private ConvDate() {}

    /** Parses a member date in any accepted form; null when the text is empty or matches none. */
    public static Date getDateFromMemDate(String s)
    {
        if (s == null || s.trim().length() == 0)
            return null;
        String t = s.trim();
        for (String f : MEM_FORMATS)
        {
            if (f.length() != t.length())
                continue;
            SimpleDateFormat fmt = new SimpleDateFormat(f);
            fmt.setLenient(false);
            try
            {
                return fmt.parse(t);
            }
            catch (ParseException e)
            {
                // try the next form
            }
        }
        return null;
    }

    /** Formats a date as yyyy-MM-dd HH:mm:ss; null for null. */
    public static String getDateAsDT(Date d)
    {
        return d == null ? null : new SimpleDateFormat(DT_FORMAT).format(d);
    }
}
