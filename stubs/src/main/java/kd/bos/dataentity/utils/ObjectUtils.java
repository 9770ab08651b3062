// Stand-in for the host platform's (kd.bos) object helper.
package kd.bos.dataentity.utils;

import java.util.Collection;

public class ObjectUtils {
    private ObjectUtils() {
    }

    /**
     * @return true for null, empty text and an empty collection
     */
    public static boolean isEmpty(Object object) {
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        return object == null;
    }
}
