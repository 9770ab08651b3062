/*
 * Blocks auditing a base fetch configuration when another configuration for the same base fetch
 * item is already audited and enabled. It checks against stored current versions and against
 * earlier entities of the same batch. Stored conflicts are loaded in one query into a map from
 * item id to config name. The loop then reads and extends that map in entity order, so each
 * accepted entity becomes a conflict source for later ones. Validation happens only for the
 * "audit" operation key.
 */
package kd.swc.hsbs.opplugin.validator.insurancemap;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.enums.SWCErrorInfoEnum;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;
import kd.swc.hsbs.business.insurance.service.SInsurBaseFetchCfgService;
import kd.swc.hsbs.common.enums.HSBSErrorInfoEnum;

/**
 * hsbs_sinsbsfetchcfg
 */
public class InsuranceBaseFetchCfgAuditValidator extends SWCDataBaseValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        if ("audit".equals(this.getOperateKey())) {
            // 批量的将所有的基础数据取出
            Set<Long> baseFetchItemIds = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity)
                    .map(cfgDy -> cfgDy.getLong("basefetchitem"))
                    .collect(Collectors.toSet());
            SWCDataServiceHelper cfgHelper = new SWCDataServiceHelper("hsbs_sinsbsfetchcfg");
            QFilter filter = new QFilter("status", "=", "C");
            filter.and("enable", "=", "1");
            filter.and("iscurrentversion", "=", Boolean.TRUE);
            filter.and("basefetchitem", "in", baseFetchItemIds);
            DynamicObjectCollection auditAndEnabledCfgDys = cfgHelper.queryOriginalCollection("id,basefetchitem,name",
                    filter.toArray());
            // Starts as an empty mutable map so the loop can still put into it when the query
            // returns null.
            Map<Long, String> existedBaseFetchItemMap = new HashMap<>(0);
            if (auditAndEnabledCfgDys != null) {
                // The merge function keeps the first name, so several stored configs for one item
                // do not make toMap throw.
                existedBaseFetchItemMap = auditAndEnabledCfgDys.stream()
                        .collect(Collectors.toMap(cfgDy -> cfgDy.getLong("basefetchitem")
                                , cfgDy -> cfgDy.getString("name"), (oldVal, newVal) -> oldVal));
            }
            // Item info is fetched for every item of the batch, because a conflict can come from a
            // stored config or from an earlier entity of the batch, and the message names the item.
            Map<Long, Map<String, String>> baseFetchItemInfo = SInsurBaseFetchCfgService.getBaseFetchItemInfoByStatus(baseFetchItemIds, 1);
            for (ExtendedDataEntity extendedDataEntity : dataEntities) {
                DynamicObject insuranceBaseFetchCfgDy = extendedDataEntity.getDataEntity();
                Long currBaseFetchItemId = insuranceBaseFetchCfgDy.getLong("basefetchitem");
                // A missing item cannot be compared, so the entity gets a plain error naming the
                // field by its display name and no conflict check.
                if (currBaseFetchItemId == null || currBaseFetchItemId == 0) {
                    String fieldDesc = insuranceBaseFetchCfgDy.getDynamicObjectType().getProperties()
                            .get("basefetchitem").getDisplayName().getLocaleValue();
                    this.addErrorMessage(extendedDataEntity, SWCErrorInfoEnum.COMMON_ATTR_IS_NULL.getErrInfo(fieldDesc));
                    continue;
                }
                // An entity that is already enabled and in status C is registered as the holder of
                // its item without being checked itself. Later entities with the same item then
                // conflict with it.
                if ("1".equals(insuranceBaseFetchCfgDy.getString("enable"))
                        && "C".equals(insuranceBaseFetchCfgDy.getString("status"))) {
                    existedBaseFetchItemMap.put(currBaseFetchItemId, insuranceBaseFetchCfgDy.getString("name"));
                    continue;
                }
                String auditAndEnabledName = existedBaseFetchItemMap.get(currBaseFetchItemId);
                // 已经存在相同基础项目的 bos已审核可用的
                if (auditAndEnabledName != null) {
                    // getOrDefault with an empty map yields a null item name when the service
                    // returned no info for this id, instead of failing.
                    String baseFetchItemName = baseFetchItemInfo.getOrDefault(currBaseFetchItemId,
                            Collections.emptyMap()).get("name");
                    this.addFatalErrorMessage(extendedDataEntity, HSBSErrorInfoEnum.BASE_FETCH_CFG_ITEM_EXISTED.getInfo(baseFetchItemName,auditAndEnabledName));
                }else if (SWCStringUtils.isNotEmpty(insuranceBaseFetchCfgDy.getString("name"))) {
                    existedBaseFetchItemMap.put(currBaseFetchItemId, insuranceBaseFetchCfgDy.getString("name"));
                }
            }
        }
    }
}
