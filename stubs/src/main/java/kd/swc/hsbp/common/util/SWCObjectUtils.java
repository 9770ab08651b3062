// Stand-in for the salary platform module's (kd.swc.hsbp) object helper.
package kd.swc.hsbp.common.util;

import java.util.Collection;
import java.util.Objects;

public class SWCObjectUtils {
    private SWCObjectUtils() {
    }

    /**
     * @return true for null, blank text, a 0 id and an empty collection
     */
    public static boolean isEmpty(Object object) {
        if (object instanceof String) {
            return ((String) object).trim().isEmpty();
        }
        if (object instanceof Number) {
            return ((Number) object).longValue() == 0L;
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        return object == null;
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
