// Stand-in for the salary platform module's (kd.swc.hsbp) business item constants.
package kd.swc.hsbp.common.constants;

import java.util.List;

public class BizItemConstants {
    /**
     * The characters a name may not hold.
     */
    public static final List<String> SPECIAL_CHAR_LIST = List.of("[", "]", "【", "】");

    private BizItemConstants() {
    }
}
