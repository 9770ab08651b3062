/*
 * Validates calculation-result fetch configurations for save, enable and disable, branching on the
 * operation key; other keys add nothing beyond the base validation. Save needs a non-empty mapping
 * entry. Enable takes one record and asks FetchConfigHelper about the config's state and its fetch
 * items. Disable asks the same helper whether each config is in state "1".
 */
package kd.swc.hsbs.opplugin.validator.basedata.fetchconfig;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;
import kd.swc.hsbs.business.basedata.fetchconfig.FetchConfigHelper;

/**
 * 计算结果取数配置校验器
 */
public class CalResultFetchConfigValidator extends SWCDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        String operateKey = getOperateKey();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        switch(operateKey){
            case "save":
                saveValidator(dataEntities);
                break;
            case "enable":
                // Two or more selected records abort the whole operation with an exception rather
                // than a per-record message, so validFetchItemEnable sees at most one entity.
                if(dataEntities.length > 1){
                    throw new KDBizException(ResManager.loadKDString("不允许批量启用，请重新选择数据。", "FetchConfigValidator_11", "swc-hsbs-opplugin", new Object[0]));
                }
                validFetchItemEnable(dataEntities);
                break;
            case "disable":
                checkResultFetchConfigEnable(dataEntities);
                break;
            default:break;
        }
    }

	/**
	 * 禁用
	 * 
	 * @param dataEntities
	 */
	private void checkResultFetchConfigEnable(ExtendedDataEntity[] dataEntities) {
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject data = dataEntity.getDataEntity();
			long fetchConfigId = data.getLong("id");
			// A false answer for state "1" adds the "only enabled data can be disabled" message to
			// this record alone, and the loop goes on checking the rest of the batch.
			boolean flag = FetchConfigHelper.checkResultFetchConfigEnable(fetchConfigId,"1");
			if(!flag){
				addErrorMessage(dataEntity, ResManager.loadKDString("只能禁用已启用的数据。","CalResultFetchConfigValidator_4","swc-hsbs-opplugin"));
			}
		}

	}

    /**
     * 启用
     *
     * @param dataEntities
     */
    private void validFetchItemEnable(ExtendedDataEntity[] dataEntities) {
        for(ExtendedDataEntity dataEntity : dataEntities){
            DynamicObject data = dataEntity.getDataEntity();
            long fetchConfigId = data.getLong("id");
            boolean flag = FetchConfigHelper.checkResultFetchConfigEnable(fetchConfigId,"0");
            // When the helper says the config is not in state "0", the method returns and skips
            // the fetch-item check. Because enable allows at most one record, no other record is
            // skipped.
            if(!flag){
                return;
            }
            String resultMsg = FetchConfigHelper.checkConfigFetchItemEnable(fetchConfigId,"1");
            // A non-empty helper result lists the fetch items already in use. It fills the {0}
            // placeholder through MessageFormat.
            if(SWCStringUtils.isNotEmpty(resultMsg)){
                addErrorMessage(dataEntity, MessageFormat.format(ResManager.loadKDString("存在以下取数项目已经被使用：{0}，请确认后重试。", "CalResultFetchConfigValidator_3", "swc-hsbs-opplugin"), resultMsg));
            }
        }

    }

    /**
     * 保存校验
     *
     * @param dataEntities
     */
    private void saveValidator(ExtendedDataEntity[] dataEntities){
        for(ExtendedDataEntity dataEntity : dataEntities){
            DynamicObject data = dataEntity.getDataEntity();
            DynamicObjectCollection calItemMatchEntry = data.getDynamicObjectCollection("calitemmatchentry");
            // An empty mapping entry is a fatal error for that record only.
            if(CollectionUtils.isEmpty(calItemMatchEntry)){
                addMessage(dataEntity, ResManager.loadKDString("请填写“计算项目映射取数项目”。", "CalResultFetchConfigValidator_0", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
            }
        }

    }
}
