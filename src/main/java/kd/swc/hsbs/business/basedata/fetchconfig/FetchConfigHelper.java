/*
 * Checks calculation-result fetch configs and custom fetch configs for fetch items that another
 * config with a matching enable value already maps. Both check methods load the target config's
 * entry rows. They gather the fetch item ids of every other matching config through
 * getFetchItemIds and hand both to getUsedFetchItemNames, which returns the matching item names
 * joined by "、". The helper keeps no state, so every call queries the store anew.
 */
package kd.swc.hsbs.business.basedata.fetchconfig;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.vo.FetchItemCheckResultVo;

/**
 * 取数配置帮助类：计算结果取数配置（hsbs_calresultfetchconfig，计算项目映射分录calitemmatchentry）
 * 与自定义取数配置（hsbs_custfetchconfig，出参分录fetchfieldentry），分录中的取数项目为fetchitem
 */
public class FetchConfigHelper {
    private static final String CAL_RESULT_FETCH_CONFIG = "hsbs_calresultfetchconfig";
    private static final String CUST_FETCH_CONFIG = "hsbs_custfetchconfig";

    /**
     * 计算结果取数配置的使用状态是否为enable
     */
    public static boolean checkResultFetchConfigEnable(long configId, String enable) {
        QFilter filter = new QFilter("id", "=", configId);
        filter.and("enable", "=", enable);
        // queryOne gives null when no row matches both id and enable, so false covers a missing
        // config as well as one with another enable value.
        return new SWCDataServiceHelper(CAL_RESULT_FETCH_CONFIG).queryOne("id", filter.toArray()) != null;
    }

    /**
     * 该配置的计算项目映射中，已被其他使用状态为enable的配置映射的取数项目名称，以“、”连接；没有时为空
     */
    public static String checkConfigFetchItemEnable(long configId, String enable) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(CAL_RESULT_FETCH_CONFIG);
        // Only the entry rows' fetchitem is selected, because the config's own rows are what get
        // reported by name.
        DynamicObject config = helper.queryOne("calitemmatchentry.fetchitem", new QFilter("id", "=", configId).toArray());
        if (config == null) {
            // A missing config gives the same empty string as a config whose items no other config
            // uses.
            return "";
        }
        // Excluding the config itself keeps its own rows from counting as used by another config.
        QFilter otherFilter = new QFilter("id", "!=", configId);
        otherFilter.and("enable", "=", enable);
        // The ids of every other config's rows are merged into one set, so an item mapped by
        // several configs appears once.
        Set<Long> usedIds = getFetchItemIds(helper.query("calitemmatchentry.fetchitem", otherFilter.toArray()),
                "calitemmatchentry");
        return getUsedFetchItemNames(config.getDynamicObjectCollection("calitemmatchentry"), usedIds);
    }

    /**
     * 自定义取数配置的这些出参分录中，已被其他可用的自定义取数配置使用的取数项目：有则结果为"3"并列出名称，否则为"1"
     */
    public static FetchItemCheckResultVo checkBatchFetchItemEnableByEntryIds(List<Long> entryIds, Long configId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(CUST_FETCH_CONFIG);
        // There is no early return here; a null config becomes an empty row list below, which ends
        // as result "1".
        DynamicObject config = helper.queryOne("fetchfieldentry.fetchitem", new QFilter("id", "=", configId).toArray());
        QFilter otherFilter = new QFilter("id", "!=", configId);
        otherFilter.and("enable", "=", "1");
        Set<Long> usedIds = getFetchItemIds(helper.query("fetchfieldentry.fetchitem", otherFilter.toArray()),
                "fetchfieldentry");
        // Only rows whose id is in entryIds are checked, and ids that match no row are ignored;
        // with entryIds [5, 9] and rows 5 and 7, only row 5 is checked.
        List<DynamicObject> entryRows = config == null ? List.of() : config.getDynamicObjectCollection("fetchfieldentry")
                .stream().filter(row -> entryIds.contains(row.getLong("id"))).collect(Collectors.toList());
        String usedNames = getUsedFetchItemNames(entryRows, usedIds);
        FetchItemCheckResultVo resultVo = new FetchItemCheckResultVo();
        // The names are set whether or not any were found, so a "1" result carries an empty name
        // string.
        resultVo.setResult(usedNames.isEmpty() ? "1" : "3");
        resultVo.setFetchItemList(usedNames);
        return resultVo;
    }

    /**
     * 按id查询自定义取数配置
     */
    public DynamicObject[] selectCustFetchConfigList(List<Long> ids) {
        return new SWCDataServiceHelper(CUST_FETCH_CONFIG).query("id,enable", new QFilter("id", "in", ids).toArray());
    }

    /**
     * Rows without a fetch item read id 0 and are dropped, so they never count as used.
     */
    private static Set<Long> getFetchItemIds(DynamicObject[] configs, String entryKey) {
        return Arrays.stream(configs).flatMap(config -> config.getDynamicObjectCollection(entryKey).stream())
                .map(row -> row.getLong("fetchitem.id")).filter(id -> id != 0L).collect(Collectors.toSet());
    }

    /**
     * Rows without a fetch item, items whose id is not in usedIds and null names are skipped, and
     * distinct keeps the first occurrence; rows mapping items A, B, A with both used give "A、B".
     */
    private static String getUsedFetchItemNames(Collection<DynamicObject> entryRows, Set<Long> usedIds) {
        return entryRows.stream().map(row -> row.getDynamicObject("fetchitem"))
                .filter(item -> item != null && usedIds.contains(item.getLong("id")))
                .map(item -> item.getString("name")).filter(Objects::nonNull).distinct()
                .collect(Collectors.joining("、"));
    }
}
