/*
 * Gathers the submitted value and date ranges of business items across all business data templates
 * into maps the caller supplies. Both public methods read rows through getBizItemEntries and fold
 * each row in with keep, which retains the smallest minimum and the largest maximum. The maps are
 * filled in place, so values already in them take part in the comparison.
 */
package kd.swc.hsbs.service;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 业务项目服务：业务数据模板（hsbs_bizitemgroup）中已提报的值范围
 */
public class BizItemService {
    /**
     * 每个业务项目在业务数据模板中的最小提报最小输入值（submitMinValue）和最大提报最大输入值（submitMaxValue）
     */
    public void getBizItemGroupSubmitVal(Set<Long> bizItemIds, Map<Long, Map<String, BigDecimal>> submitValMap) {
        // computeIfAbsent creates an inner map only for items with at least one matching row;
        // items in no template get no key.
        for (DynamicObject entry : getBizItemEntries(bizItemIds)) {
            Map<String, BigDecimal> submitVal = submitValMap.computeIfAbsent(entry.getLong("bizitem.id"), id -> new HashMap<>(2));
            // Order -1 keeps the smaller minimum and 1 keeps the larger maximum; rows with
            // minimums 10 and 5 leave 5, and maximums 90 and 120 leave 120.
            keep(submitVal, "submitMinValue", entry.getBigDecimal("submitminvalue"), -1);
            keep(submitVal, "submitMaxValue", entry.getBigDecimal("submitmaxvalue"), 1);
        }
    }

    /**
     * 每个业务项目在业务数据模板中的最早提报最早日期（submitStartDate）和最晚提报最晚日期（submitEndDate）
     */
    public void getBizItemGroupSubmitDate(Set<Long> bizItemIds, Map<Long, Map<String, Date>> submitDateMap) {
        for (DynamicObject entry : getBizItemEntries(bizItemIds)) {
            Map<String, Date> submitDate = submitDateMap.computeIfAbsent(entry.getLong("bizitem.id"), id -> new HashMap<>(2));
            keep(submitDate, "submitStartDate", entry.getDate("submitstartdate"), -1);
            keep(submitDate, "submitEndDate", entry.getDate("submitenddate"), 1);
        }
    }

    private List<DynamicObject> getBizItemEntries(Set<Long> bizItemIds) {
        // The empty filter array loads every template, so each call reads the whole table and
        // filters the rows in memory.
        DynamicObject[] bizItemGroups = new SWCDataServiceHelper("hsbs_bizitemgroup").query("entryentity", new QFilter[0]);
        return Arrays.stream(bizItemGroups).flatMap(group -> group.getDynamicObjectCollection("entryentity").stream())
                .filter(entry -> bizItemIds.contains(entry.getLong("bizitem.id"))).collect(Collectors.toList());
    }

    /**
     * 保留较小（order为-1）或较大（order为1）的值
     */
    private static <T extends Comparable<T>> void keep(Map<String, T> values, String key, T value, int order) {
        // A null value never replaces a stored one. A value is stored when the slot is empty or
        // when compareTo times order is positive, so an equal value keeps the first one. With
        // order -1, stored 10 and new 5: compareTo gives -1, times -1 is 1, so 5 is stored.
        if (value != null && (values.get(key) == null || value.compareTo(values.get(key)) * order > 0)) {
            values.put(key, value);
        }
    }
}
