// Stand-in for the salary platform module's (kd.swc.hsbp) string helper.
package kd.swc.hsbp.common.util;

import org.apache.commons.lang.StringUtils;

public class SWCStringUtils {
    private SWCStringUtils() {
    }

    public static boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return StringUtils.isNotEmpty(text);
    }

    public static boolean equals(String a, String b) {
        return StringUtils.equals(a, b);
    }

    public static boolean endsWithIgnoreCase(String text, String suffix) {
        return StringUtils.endsWithIgnoreCase(text, suffix);
    }
}
