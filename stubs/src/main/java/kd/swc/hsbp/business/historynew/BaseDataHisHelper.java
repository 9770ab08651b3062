// Stand-in for the salary platform module's (kd.swc.hsbp) helper of versioned base data.
package kd.swc.hsbp.business.historynew;

import kd.bos.orm.query.QFilter;

public class BaseDataHisHelper {
    private BaseDataHisHelper() {
    }

    /**
     * Keeps the current versions only.
     */
    public static void addHisCurrFilter(QFilter filter) {
        filter.and("iscurrentversion", "=", Boolean.TRUE);
    }
}
