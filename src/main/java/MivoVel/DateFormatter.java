/*
 * Formats a date with a SimpleDateFormat pattern, using English month and day names.
 */
package MivoVel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class DateFormatter
{
    static String format(Date date, String pattern)
    {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }
}
