// Stand-in for the salary platform module's (kd.swc.hsbp) object helper.
package kd.swc.hsbp.common.util;

import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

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

    /**
     * Two records are equal when their ids are: two loads of one stored row are two objects.
     */
    public static boolean equals(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return ((DynamicObject) a).getLong("id") == ((DynamicObject) b).getLong("id");
        }
        return Objects.equals(a, b);
    }
}
