/*
 * Validates business data dimension records on save against the payroll group each one refers to.
 * After the base validation runs, saveValildator checks that each referenced payroll group exists,
 * has enable other than "0" and has status "C". It then loads the stored rows for the entity ids
 * and checks the operator's payroll group and organisation permissions. Finally it reports
 * entities whose payroll group differs from the stored one. Each check adds its own error message
 * to the failing entity, so one entity can collect several messages.
 */
package kd.swc.hsbs.opplugin.validator.bizdatadim;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCArrayUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

public class BizDataDimValidator extends SWCDataBaseValidator {

    private static final Log logger = LogFactory.getLog(BizDataDimValidator.class);

    @Override
    public void validate() {
        // The base checks run first; an empty entity array then ends validation with no further
        // queries.
        super.validate();
        String operateKey = this.getOperateKey();
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();

        if (SWCArrayUtils.isEmpty(extendedDataEntities)) {
            return;
        }

        // Only the save operation has checks here; any other key adds no messages.
        switch (operateKey) {
            case "save":
                saveValildator(extendedDataEntities);
                break;
            default:
                break;
        }
    }
    /**
     * @description 保存时校验
     */
    private void saveValildator(ExtendedDataEntity[] extendedDataEntities) {
        // 校验薪资核算组是否已启用
        checkPayrollGrpValid(extendedDataEntities);
        // 获取主键ID集合
        Set<Long> pkIds = getPkIds(extendedDataEntities);
        // 根据pkIds查询数据库数据
        Map<Long, DynamicObject> dbDataMap = new HashMap<>(16);
        // getPkIds does not leave out zero ids, so unsaved entities add 0 to the query filter;
        // only ids found in storage end up in dbDataMap.
        if (!CollectionUtils.isEmpty(pkIds)) {
            SWCDataServiceHelper helper =  new SWCDataServiceHelper("hsbs_bizdatadim");
            QFilter filter = new QFilter("id", "in", pkIds);
            DynamicObject[] bizDataDimArr = helper.query("number, payrollgroup, org", new QFilter[]{filter});
            // If the query returned the same id twice, the merge function keeps the first row.
            dbDataMap = Arrays.stream(bizDataDimArr).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (k1, k2) -> k1));
        }
        // 校验当前操作用户是否拥有对应薪资核算组的数据权限
        checkPayrollGrpPerm(extendedDataEntities);
        // 导入时的薪资核算组是否变更校验,不可修改
        checkPayrollGrpChanged(dbDataMap, extendedDataEntities);
    }

    /**
     * @description 校验薪资核算组是否已启用
     */
    private void checkPayrollGrpValid(ExtendedDataEntity[] extendedDataEntities) {
        // 获取薪资核算组ID集合
        List<Long> payrollGrpIds = Arrays.stream(extendedDataEntities).map(entity -> entity.getDataEntity().getLong("payrollgroup.id")).collect(Collectors.toList());
        // The list holds one id per entity, repeats included, and has 0 for an entity with no
        // payroll group; since validate already returned on an empty array, it is not empty here.
        if (CollectionUtils.isEmpty(payrollGrpIds)) {
            return;
        }
        String errorMsg = ResManager.loadKDString("未找到编码为{0}的薪资核算组。", "BizDataDimValidator_2", "swc-hsbs-opplugin", new Object[0]);
        // 查询薪资核算组Map
        QFilter filter = new QFilter("id", "in", payrollGrpIds);
        SWCDataServiceHelper payrollGrpHelper = new SWCDataServiceHelper("hsas_payrollgrp");
        DynamicObject[] payrollGrpArr = payrollGrpHelper.query("id, enable, status", new QFilter[]{filter});
        Map<Long, DynamicObject> payrollGrpMap = Arrays.stream(payrollGrpArr).collect(Collectors.toMap(dy -> dy.getLong("id"),
            dy -> dy, (k1, k2) -> k1));
        // 校验
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            DynamicObject payrollGrp = payrollGrpMap.get(dataEntity.getLong("payrollgroup.id"));
            // 若找不到对应数据，或者未启用、状态不为C的数据，则校验不通过
            if (null == payrollGrp || "0".equals(payrollGrp.getString("enable")) || !"C".equals(payrollGrp.getString("status"))) {
                // The group's number fills the {0} placeholder of the message.
                this.addErrorMessage(extendedDataEntity, MessageFormat.format(errorMsg, dataEntity.getString("payrollgroup.number")));
            }
        }
    }

    /**
     * @description 校验当前操作用户是否拥有对应薪资核算组的列表数据权限
     */
    private void checkPayrollGrpPerm(ExtendedDataEntity[] extendedDataEntities) {
        // 获取当前操作用户拥有的薪资核算组数据权限
        Set<Long> hasPermPayrollGrpIds = SWCPermissionServiceHelper.getPayrollGrpSetByPermItem("/UHLXNRR9KPZ", "hsbs_bizdatadim", "47150e89000000ac");
        // 获取当前操作用户拥有的算发薪管理组织数据权限
        HasPermOrgResult hasPermOrgResult = SWCPermissionServiceHelper.getPermOrgs("/UHLXNRR9KPZ", "hsbs_bizdatadim");
        // A null set from the permission helper is taken to mean access to every payroll group.
        boolean hasAllPayrollGrpPerm = (null == hasPermPayrollGrpIds);
        // With every group and every organisation permitted, no entity needs checking.
        if (hasAllPayrollGrpPerm && hasPermOrgResult.hasAllOrgPerm()) {
            logger.info("================Current Operator has all payrollGroup perm");
            return;
        }
        Set<Long> hasPermOrgs = new HashSet<>(hasPermOrgResult.getHasPermOrgs());
        // 校验
        String errorMsg = ResManager.loadKDString("您没有对应薪资核算组的权限。", "BizDataDimValidator_1", "swc-hsbs-opplugin", new Object[0]);
        String errorOrgMsg = ResManager.loadKDString("您没有对应薪资核算组的算发薪管理组织权限。", "BizDataDimValidator_3", "swc-hsbs-opplugin", new Object[0]);
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            DynamicObject payrollGrp = dataEntity.getDynamicObject("payrollgroup");
            // Entities with no payroll group set add no permission message here.
            if (!SWCObjectUtils.isEmpty(payrollGrp)) {
                // The organisation check runs only for a permitted group: a group the operator
                // lacks gets the group message, while a permitted group whose organisation is not
                // permitted gets the organisation message, never both.
                if (hasAllPayrollGrpPerm || hasPermPayrollGrpIds.contains(payrollGrp.getLong("id"))) {
                    if (!hasPermOrgResult.hasAllOrgPerm() && !hasPermOrgs.contains(payrollGrp.getLong("org.id"))) {
                        this.addErrorMessage(extendedDataEntity, errorOrgMsg);
                    }
                } else {
                    this.addErrorMessage(extendedDataEntity, errorMsg);
                }
            }
        }
    }

    /**
     * @description 校验更新导入时薪资核算组是否被修改
     */
    private void checkPayrollGrpChanged(Map<Long, DynamicObject> dbDataMap, ExtendedDataEntity[] extendedDataEntities) {
        // With no stored rows, every entity is new and has no stored group to compare with.
        if (dbDataMap.isEmpty()) {
            return;
        }
        String errorMsg = ResManager.loadKDString("更新导入不可修改薪资核算组",
                "BizDataDimValidator_4", "swc-hsbs-opplugin", new Object[0]);
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // Only entities found in storage and carrying a payroll group are compared, and the
            // comparison uses SWCObjectUtils.equals on the two group objects.
            if (dbDataMap.containsKey(dataEntity.getLong("id")) && !SWCObjectUtils.isEmpty(dataEntity.getDynamicObject("payrollgroup"))
                    && !SWCObjectUtils.equals(dataEntity.getDynamicObject("payrollgroup"), dbDataMap.get(dataEntity.getLong("id")).getDynamicObject("payrollgroup"))) {
                this.addErrorMessage(extendedDataEntity, errorMsg);
            }
        }
    }

    /**
     * @description 获取主键id集合
     */
    private Set<Long> getPkIds(ExtendedDataEntity[] extendedDataEntities) {
        Set<Long> pkIds = new HashSet<>(extendedDataEntities.length);
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // The id is added even when it is 0, so saveValildator queries whenever any entity is
            // present.
            if (!SWCObjectUtils.isEmpty(dataEntity)) {
                pkIds.add(dataEntity.getLong("id"));
            }
        }
        return pkIds;
    }
}
