/*
 * Four independent checks compare submitted values or dates with their limits; each method stands
 * alone and keeps no state.
 */
package kd.swc.hsbs.service;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 业务数据模板服务：提报值与提报日期的范围校验，未填写的值不参与比较
 */
public class BizItemGroupService {
    /**
     * 提报最晚日期不早于提报最早日期
     */
    public boolean checkSubmitStartAndEndDate(Date submitStartDate, Date submitEndDate) {
        // Equal dates pass, since only an end date strictly before the start date fails.
        return submitStartDate == null || submitEndDate == null || !submitEndDate.before(submitStartDate);
    }

    /**
     * 提报日期在项目的最早日期和最晚日期之间
     */
    public boolean checkSubmitDateRange(Date earliestDate, Date lastDate, Date submitDate) {
        // Both bounds are inclusive, so a date equal to either bound passes, and a null bound
        // leaves that side open.
        return submitDate == null || ((earliestDate == null || !submitDate.before(earliestDate))
                && (lastDate == null || !submitDate.after(lastDate)));
    }

    /**
     * 提报最大输入值不小于提报最小输入值
     */
    public boolean checkSubmitMaxAndMinVal(BigDecimal submitMinVal, BigDecimal submitMaxVal) {
        // compareTo ignores scale, so 1.0 and 1.00 count as equal and pass.
        return submitMinVal == null || submitMaxVal == null || submitMaxVal.compareTo(submitMinVal) >= 0;
    }

    /**
     * 提报值在项目的最小值和最大值之间
     */
    public boolean checkSubmitValueRange(BigDecimal minVal, BigDecimal maxVal, BigDecimal submitVal) {
        // Both bounds are inclusive, and a null bound leaves that side open.
        return submitVal == null || ((minVal == null || submitVal.compareTo(minVal) >= 0)
                && (maxVal == null || submitVal.compareTo(maxVal) <= 0));
    }
}
