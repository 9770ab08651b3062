/*
 * Collects, in one query, the ids of statistics tag levels whose enable is "1" and status is "C";
 * the class holds only static members.
 */
package kd.swc.hsbs.business.statistictag;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 统计类别帮助类
 */
public class StatisticsTagHelper {
    private StatisticsTagHelper() {
    }

    /**
     * 可用且已审核的统计标签层级id
     */
    public static Set<Long> getEffectiveTagLevelIdSet() {
        QFilter filter = new QFilter("enable", "=", "1");
        filter.and("status", "=", "C");
        // The ids go into a set, so duplicates collapse and no order is kept.
        return new SWCDataServiceHelper("hsbs_statisticstaglevel").queryOriginalCollection("id", filter.toArray())
                .stream().map(level -> level.getLong("id")).collect(Collectors.toSet());
    }
}
