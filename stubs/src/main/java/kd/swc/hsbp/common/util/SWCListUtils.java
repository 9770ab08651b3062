// Stand-in for the salary platform module's (kd.swc.hsbp) list helper.
package kd.swc.hsbp.common.util;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;

public class SWCListUtils {
    private SWCListUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static String join(Collection<?> collection, String separator) {
        return StringUtils.join(collection, separator);
    }
}
