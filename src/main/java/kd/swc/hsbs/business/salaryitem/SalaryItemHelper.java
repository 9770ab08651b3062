/*
 * Loads existing salary items by number with their status, enable, taxtag and calblock fields in
 * one query; numbers with no stored item just give no row.
 */
package kd.swc.hsbs.business.salaryitem;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 薪酬项目帮助类
 */
public class SalaryItemHelper {
    /**
     * 按编码查询已有的薪酬项目
     */
    public DynamicObject[] getSalaryItemData(Set<String> numbers) {
        return new SWCDataServiceHelper("hsbs_salaryitem").query("number,status,enable,taxtag,calblock",
                new QFilter("number", "in", numbers).toArray());
    }
}
