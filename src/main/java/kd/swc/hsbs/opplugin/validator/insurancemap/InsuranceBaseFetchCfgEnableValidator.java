/*
 * Rejects base fetch configurations that conflict on enable or related operations, leaving the
 * detection to SInsurBaseFetchCfgService. The service gets the whole batch and the operate key at
 * once.
 */
package kd.swc.hsbs.opplugin.validator.insurancemap;

import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;
import kd.swc.hsbs.business.insurance.service.SInsurBaseFetchCfgService;

/**
 * hsbs_sinsbsfetchcfg
 **/
public class InsuranceBaseFetchCfgEnableValidator extends SWCDataBaseValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        // 批量校验交给服务层
        Map<ExtendedDataEntity, String> repetitiveExtendedDataEntity = SInsurBaseFetchCfgService.getRepetitiveExtendedDataEntity(dataEntities, this.getOperateKey());
        if (repetitiveExtendedDataEntity == null || repetitiveExtendedDataEntity.isEmpty()) {
            return;
        }
        // Each returned entity receives its mapped message as a fatal error; a null or empty map
        // adds nothing.
        repetitiveExtendedDataEntity.forEach(this::addFatalErrorMessage);
    }
}
