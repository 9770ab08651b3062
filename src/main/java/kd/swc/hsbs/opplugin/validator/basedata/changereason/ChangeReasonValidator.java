/*
 * Rejects edits that change the number or business field of change reason records that are already
 * saved. validate returns early when there is nothing to check. Otherwise it gathers the ids of
 * records that already exist, loads their stored rows from the database in one query, and compares
 * number and bussinessfield.number for each record. If either value differs from the stored one,
 * the record gets an error. New records, and records whose id is not found in storage, are not
 * checked.
 */
package kd.swc.hsbs.opplugin.validator.basedata.changereason;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCArrayUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 变动原因数据校验器
 */
public class ChangeReasonValidator extends AbstractValidator {
    /**
     * Entity the stored values are read from; the fields listed in the query below must exist on
     * it.
     */
    private static final String HSBS_CHANGEREASON = "hsbs_changereason";

    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        if (SWCArrayUtils.isEmpty(extendedDataEntities)) {
            return;
        }
        validateNumberAndBusinessFieldModify(extendedDataEntities);
    }

    /**
     * 校验编码及业务类型是否被修改
     *
     * @param extendedDataEntities 待校验数据
     */
    private void validateNumberAndBusinessFieldModify(ExtendedDataEntity[] extendedDataEntities) {
        // 查询数据库中的编码、业务类型字段
        // 比较界面填写的编码、业务类型是否与数据库中的值不一致
        // 不一致，提示错误，不允许修改编码、业务类型
        Set<Long> existsIds = new HashSet<>(extendedDataEntities.length);
        List<ExtendedDataEntity> existsRecords = new ArrayList<>(extendedDataEntities.length);
        // 先收集已存在数据的id，以便批量查询数据库
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dynamicObject = extendedDataEntity.getDataEntity();
            // 新增的数据，不需要校验
            if (SWCObjectUtils.isEmpty(dynamicObject.getLong("id"))) {
                continue;
            }
            existsIds.add(dynamicObject.getLong("id"));
            existsRecords.add(extendedDataEntity);
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper(HSBS_CHANGEREASON);
        QFilter filter = new QFilter("id", "in", existsIds);
        DynamicObject[] dbEntities = helper.query("id,number,name,description,issyspreset,bussinessfield.id,bussinessfield.number",
            new QFilter[]{filter});
        // When no stored rows come back, there is no baseline for any record, and the method ends
        // without errors.
        if (SWCArrayUtils.isEmpty(dbEntities)) {
            return;
        }
        // Indexes the stored rows by id for the lookup below; if an id appears twice, the merge
        // function keeps the first row.
        Map<Long, DynamicObject> dbMap = Arrays.stream(dbEntities).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (k1, k2) -> k1));
        for (ExtendedDataEntity extendedDataEntity : existsRecords) {
            DynamicObject dy = extendedDataEntity.getDataEntity();
            Long id = dy.getLong("id");
            DynamicObject dbData = dbMap.get(id);
            // An id with no stored row has nothing to compare against, so that record passes.
            if (SWCObjectUtils.isEmpty(dbData)) {
                continue;
            }
            String dbNum = dbData.getString("number");
            String dbBusinessFieldNum = dbData.getString("bussinessfield.number");
            String curNum = dy.getString("number");
            String curBusinessFieldNum = dy.getString("bussinessfield.number");
            // Both values must match. For example, number "R01" kept as "R01" but business field
            // changed from "X" to "Y" fails this test and adds the error once for the record.
            if (SWCStringUtils.equals(dbNum, curNum) && SWCStringUtils.equals(dbBusinessFieldNum, curBusinessFieldNum)) {
                continue;
            }
            addErrorMessage(extendedDataEntity, ResManager.loadKDString("不允许修改“编码”和“业务类型”。", "ChangeReasonValidator_0", "swc-hsbs-opplugin", new Object[0]));
        }
    }
}
