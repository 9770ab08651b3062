/*
 * Checks business data object rule records before an operation runs. For each record, it looks at
 * the rows of "entryentity": every row must have a fill mode, and the first row whose rule config
 * number is "bizdate" must not use fill mode "2". validate first runs the base checks and then the
 * two row checks in turn. Neither check stops at a failure, so a single record can receive both
 * messages.
 */
package kd.swc.hsbs.opplugin.validator.basedata.bizdatarule;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

/**
 * @description: 业务数据对象规则校验类
 */
public class BizDataObjRuleValidator extends SWCDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        this.validateMustInput();
        this.validateBizDate();
    }

    /**
     * 人员任职录入表，导入字段，填写方式必须有值
     */
    private void validateMustInput() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // 人员任职显示及导入字段”{0}“的“导入填写方式“不能为空。
        String errorMsg = ResManager.loadKDString("人员任职显示及导入字段”{0}“的“导入填写方式“不能为空。", "BizDataObjRuleValidator_2", "swc-hsbs-opplugin");
        DynamicObject bizDataObjRule = null;
        for (ExtendedDataEntity dataEntity : dataEntities) {
            bizDataObjRule = dataEntity.getDataEntity();
            DynamicObjectCollection entryEntities = bizDataObjRule.getDynamicObjectCollection("entryentity");
            // Names of the rows with no fill mode are joined with '、', so each record gets one
            // message listing all of them; for example, empty rows A and C produce "A、C".
            StringBuilder sb = new StringBuilder();
            for(DynamicObject entry:entryEntities){
                if(SWCStringUtils.isEmpty(entry.getString("fillmode"))){
                    if(sb.length()>0){
                        sb.append('、');
                    }
                    sb.append(entry.getString("bizobjruleconf.name"));
                }
            }
            // A record whose rows all have a fill mode gets no message here.
            if(sb.length()>0){
                super.addErrorMessage(dataEntity, MessageFormat.format(errorMsg,sb.toString()));
            }
        }
    }

    /**
     * 业务归属日期不能设置为不填写
     */
    private void validateBizDate(){
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        // 业务归属日期为输入字段，请勿设置为“不填写”。
        String errorMsg = ResManager.loadKDString("业务归属日期为输入字段，请勿设置为“不填写”。", "BizDataObjRuleValidator_0", "swc-hsbs-opplugin");
        DynamicObject bizDataObjRule = null;
        for(ExtendedDataEntity extendedDataEntity : extendedDataEntities){
            bizDataObjRule = extendedDataEntity.getDataEntity();
            DynamicObjectCollection entryEntities = bizDataObjRule.getDynamicObjectCollection("entryentity");
            for(DynamicObject entry:entryEntities){
                // Rows other than "bizdate" are skipped, and the break below ends the scan after
                // the first "bizdate" row, so each record gets at most one message from this
                // check.
                if(!"bizdate".equals(entry.getString("bizobjruleconf.number"))){
                    continue;
                }
                // Fill mode "2" is the value this check rejects with the message above; an empty
                // fill mode does not match here and is reported only by validateMustInput.
                if("2".equals(entry.getString("fillmode"))){
                    super.addErrorMessage(extendedDataEntity, errorMsg);
                }
                break;
            }
        }
    }
}
