/*
 * Rejects saves that change an already stored pay method unless its enable value is "10". New
 * records (id 0) and records with an empty enable value are not checked.
 */
package kd.swc.hsbs.opplugin.validator.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

public class PayMethodSaveValidator extends SWCDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        String operateKey = this.getOperateKey();
        // Only the save operation is checked here; any other operate key gets just the base
        // validation.
        if ("save".equals(operateKey)) {
            ExtendedDataEntity[] dataEntities = this.dataEntities;
            this.validateOp(dataEntities);
        }
    }

    private void validateOp(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            Long id = data.getLong("id");
            String enable = data.getString("enable");
            // An id of 0 means the record has not been stored yet, so only updates are restricted.
            // For example, id 5 with enable "1" gets the error, but id 0 with enable "1" does not.
            if (id != 0L && SWCStringUtils.isNotEmpty(enable) && !"10".equals(enable)) {
                String msg = ResManager.loadKDString("数据只有为“待启用状态”时才允许更新。", "PayMethodSaveValidator_0", "swc-hsbs-opplugin");
                this.addErrorMessage(dataEntity, msg);
            }
        }

    }
}
