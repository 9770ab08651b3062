/*
 * Blocks deletion of standard items whose enable value is anything other than "10", adding an
 * error for each such row. Other operations get only the base validation.
 */
package kd.swc.hsbs.opplugin.validator.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

public class StandardItemDelValidator extends SWCDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        final String operateKey = this.getOperateKey();
        if ("delete".equals(operateKey)) {
            final ExtendedDataEntity[] dataEntities = this.getDataEntities();
            // Each row is judged on its own, so an error on one row does not stop the other rows
            // from being checked.
            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject obj = dataEntity.getDataEntity();
                String enable = obj.getString("enable");
                if (!SWCStringUtils.equals(enable, "10")) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("只能删除待启用数据。",
                            "StandardItemDelValidator_0", "swc-hsbs-opplugin"));
                }
            }
        }
    }
}
