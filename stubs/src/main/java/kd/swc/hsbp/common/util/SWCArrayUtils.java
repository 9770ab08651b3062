// Stand-in for the salary platform module's (kd.swc.hsbp) array helper.
package kd.swc.hsbp.common.util;

import org.apache.commons.lang.ArrayUtils;

public class SWCArrayUtils {
    private SWCArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return ArrayUtils.isEmpty(array);
    }
}
