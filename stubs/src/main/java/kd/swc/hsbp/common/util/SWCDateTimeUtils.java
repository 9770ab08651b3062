// Stand-in for the salary platform module's (kd.swc.hsbp) date helper.
package kd.swc.hsbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SWCDateTimeUtils {
    private SWCDateTimeUtils() {
    }

    /**
     * @throws ParseException where the text does not fit the pattern
     */
    public static Date parseDate(String text, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format.parse(text);
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
