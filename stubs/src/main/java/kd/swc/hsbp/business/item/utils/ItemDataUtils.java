// Stand-in for the salary platform module's (kd.swc.hsbp) item data helper. The rounding records
// are preset: 1010 rounds half up, 1020 cuts off, 1030 rounds up.
package kd.swc.hsbp.business.item.utils;

import java.math.RoundingMode;

public class ItemDataUtils {
    private ItemDataUtils() {
    }

    public static RoundingMode getRoundingMode(long dataRoundId) {
        if (dataRoundId == 1020L) {
            return RoundingMode.DOWN;
        }
        return dataRoundId == 1030L ? RoundingMode.UP : RoundingMode.HALF_UP;
    }
}
