// Stand-in for the host platform's (kd.bos) string helper.
package kd.bos.dataentity.utils;

public class StringUtils {
    private StringUtils() {
    }

    public static boolean equals(String a, String b) {
        return org.apache.commons.lang.StringUtils.equals(a, b);
    }
}
