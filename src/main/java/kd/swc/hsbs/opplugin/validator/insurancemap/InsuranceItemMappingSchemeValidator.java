/*
 * Stops a social insurance item mapping scheme from being enabled, audited or change-confirmed
 * while another scheme for the same org and country is active. It first counts batch entities that
 * share the org and country and are in the same state. A count above one fails the entity;
 * otherwise the stored current-version schemes of that org and country are queried. Any audited,
 * enabled one with a different boid also fails it. The two confirm-change keys skip the batch
 * count and go straight to the query, and other operate keys are skipped.
 */
package kd.swc.hsbs.opplugin.validator.insurancemap;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

/**
 * @description 启用/审核/变更确认时，如果同组织同国家地区已存在可用且已审核的社保项目映射方案，则不允许操作
 */
public class InsuranceItemMappingSchemeValidator extends SWCDataBaseValidator {

    @Override
    public void validate() {
        // Base validation runs before these checks.
        super.validate();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // Loaded once and shared by both the batch and the stored conflict errors.
        String errorMsg = ResManager.loadKDString("无法操作。已存在相同国家/地区下已审核可用的社保项目映射方案。请检查算发薪管理组织是否相同。",
                "InsuranceItemMappingSchemeValidator_0", "swc-hsbs-opplugin");
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject obj = dataEntity.getDataEntity();
            long orgId = obj.getLong("org.id");
            long countryId = obj.getLong("country.id");
            // Passed to the query so the entity's own stored versions are not counted as
            // conflicts.
            Long boId = obj.getLong("boid");
            // Stays 0 for the confirm-change keys, which therefore rely on the query alone.
            long sameObj = 0L;
            String operateKey = getOperateKey();
            String status = dataEntity.getDataEntity().getString("status");
            // 启用时统计本批次中相同组织和国家/地区的数据
            if (SWCStringUtils.equals(operateKey, "enable") && SWCStringUtils.equals(status, "C")
                    && SWCStringUtils.equals(dataEntity.getDataEntity().getString("enable"), "0")) {
                sameObj = Arrays.stream(dataEntities)
                        .filter(entity -> (entity.getDataEntity().getLong("org.id") == orgId)
                                && (entity.getDataEntity().getLong("country.id") == countryId)
                                && SWCStringUtils.equals(entity.getDataEntity().getString("status"), "C")
                                && SWCStringUtils.equals(entity.getDataEntity().getString("enable"), "0"))
                        .count();
            } else if (SWCStringUtils.equals(operateKey, "audit")
                    && SWCStringUtils.equals(dataEntity.getDataEntity().getString("status"), "B")) {
                sameObj = Arrays.stream(dataEntities)
                        .filter(entity -> (entity.getDataEntity().getLong("org.id") == orgId)
                                && (entity.getDataEntity().getLong("country.id") == countryId)
                                && SWCStringUtils.equals(entity.getDataEntity().getString("enable"), "1")
                                && SWCStringUtils.equals(entity.getDataEntity().getString("status"), "B"))
                        .count();
            } else if (!SWCStringUtils.equals(operateKey, "auditconfirmchange")
                    && !SWCStringUtils.equals(operateKey, "audithisconfirmchange")) {
                continue;
            }
            // 审核时和生效并启用时，先判断有没有重复的
            if (sameObj > 1L) {
                addErrorMessage(dataEntity, errorMsg);
            } else {
                // 判断有没有正式状态下可用的审核单
                DynamicObjectCollection insuranceItemMappingInfo = getInsuranceItemMappingInfo(orgId, countryId, boId);
                // Only the size is used, so a single matching scheme is enough to fail.
                if (insuranceItemMappingInfo.size() > 0) {
                    addErrorMessage(dataEntity, errorMsg);
                }
            }
        }
    }

    /**
     * 查询同组织同国家/地区下其他已审核可用的当前版本方案
     */
    private DynamicObjectCollection getInsuranceItemMappingInfo(Long orgId, Long countryId, Long boId) {
        // Reads stored schemes of the same entity as the operated data.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_insurproscheme");
        QFilter filter = new QFilter("org", "=", orgId);
        filter.and("country", "=", countryId);
        filter.and("enable", "=", "1");
        filter.and("status", "=", "C");
        filter.and("country", "=", countryId);
        filter.and("boid", "!=", boId);
        // Restricts the query to current history versions, as the comment above describes.
        BaseDataHisHelper.addHisCurrFilter(filter);
        // Only ids are fetched because the caller just checks whether any row exists.
        return helper.queryOriginalCollection("id", new QFilter[] {filter});
    }

}
