/*
 * Finds base fetch configs in a batch whose base fetch item is already held elsewhere, and loads
 * base fetch item numbers and names by enable value. getRepetitiveExtendedDataEntity queries the
 * stored configs once for all items of the batch. It then walks the batch in order, recording each
 * accepted config's item so later rows of the same batch see it as taken. All members are static.
 */
package kd.swc.hsbs.business.insurance.service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbs.common.enums.HSBSErrorInfoEnum;

/**
 * 基数取数配置服务
 */
public class SInsurBaseFetchCfgService {
    private SInsurBaseFetchCfgService() {
    }

    /**
     * 基础取数项目已被其他已审核可用的当前版本配置（不同boid），或被本批次中之前的配置占用的数据，及其提示。
     * 启用时校验每条数据，其他操作只校验可用的数据；没有基础取数项目的数据不校验。
     */
    public static Map<ExtendedDataEntity, String> getRepetitiveExtendedDataEntity(ExtendedDataEntity[] dataEntities,
            String operateKey) {
        // Ids are read from every row, including 0 from rows without a base fetch item, so one
        // query covers the whole batch.
        Set<Long> baseFetchItemIds = Arrays.stream(dataEntities)
                .map(dataEntity -> dataEntity.getDataEntity().getLong("basefetchitem.id"))
                .collect(Collectors.toSet());
        QFilter filter = new QFilter("status", "=", "C");
        filter.and("enable", "=", "1");
        filter.and("basefetchitem", "in", baseFetchItemIds);
        BaseDataHisHelper.addHisCurrFilter(filter);
        DynamicObjectCollection storedCfgs = new SWCDataServiceHelper("hsbs_sinsbsfetchcfg")
                .queryOriginalCollection("basefetchitem,boid,name", filter.toArray());
        // Maps an item id to the name of the first batch config that took it; the LinkedHashMap
        // keeps the results in batch order.
        Map<Long, String> batchCfgNames = new HashMap<>(dataEntities.length);
        Map<ExtendedDataEntity, String> repetitive = new LinkedHashMap<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject cfg = dataEntity.getDataEntity();
            long baseFetchItemId = cfg.getLong("basefetchitem.id");
            // Rows without an item are always skipped; for any operation other than "enable", rows
            // whose enable is not "1" are skipped too.
            if (baseFetchItemId == 0L || (!"enable".equals(operateKey) && !"1".equals(cfg.getString("enable")))) {
                continue;
            }
            // A stored row with the same boid belongs to the same record, so it is not a conflict.
            // A stored holder wins over a batch holder, since the batch name is used only when no
            // stored row matches. Example: two batch rows with item 5 and no stored holder; the
            // first is recorded, and the second gets the message naming the first.
            String holderName = storedCfgs.stream()
                    .filter(stored -> stored.getLong("basefetchitem") == baseFetchItemId
                            && stored.getLong("boid") != cfg.getLong("boid"))
                    .map(stored -> stored.getString("name"))
                    .findFirst().orElse(batchCfgNames.get(baseFetchItemId));
            if (holderName != null) {
                repetitive.put(dataEntity, HSBSErrorInfoEnum.BASE_FETCH_CFG_ITEM_EXISTED
                        .getInfo(cfg.getString("basefetchitem.name"), holderName));
            } else {
                // Only rows without a conflict are recorded, so a flagged row never becomes the
                // holder named for later rows.
                batchCfgNames.put(baseFetchItemId, cfg.getString("name"));
            }
        }
        return repetitive;
    }

    /**
     * 使用状态为status的基础取数项目的编码和名称（"number"、"name"），按id
     */
    public static Map<Long, Map<String, String>> getBaseFetchItemInfoByStatus(Set<Long> baseFetchItemIds, int status) {
        QFilter filter = new QFilter("id", "in", baseFetchItemIds);
        // The int status is compared as text, so status 1 matches enable "1".
        filter.and("enable", "=", String.valueOf(status));
        DynamicObjectCollection items = new SWCDataServiceHelper("hsbs_basefetchitem")
                .queryOriginalCollection("id,number,name", filter.toArray());
        // Ids that are not found, or that have another enable value, get no entry in the result.
        Map<Long, Map<String, String>> itemInfo = new HashMap<>(items.size());
        for (DynamicObject item : items) {
            Map<String, String> info = new HashMap<>(2);
            info.put("number", item.getString("number"));
            info.put("name", item.getString("name"));
            itemInfo.put(item.getLong("id"), info);
        }
        return itemInfo;
    }
}
