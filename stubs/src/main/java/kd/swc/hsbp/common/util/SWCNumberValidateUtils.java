// Stand-in for the salary platform module's (kd.swc.hsbp) number check.
package kd.swc.hsbp.common.util;

public class SWCNumberValidateUtils {
    private SWCNumberValidateUtils() {
    }

    /**
     * @return whether the text is a decimal number, such as -12 or 3.50
     */
    public static boolean isRealNumber(String text) {
        return text != null && text.matches("[+-]?\\d+(\\.\\d+)?");
    }
}
