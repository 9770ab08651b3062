/*
 * Validates fetch items on save, running a chain of checks for each record. The first failing
 * check adds its message and returns, so this chain reports at most one message per record. The
 * chain checks area type against country number, then name and number characters, then data type,
 * and clears precision and rounding for text and date types. When the option carries import type
 * "override" and the incoming record is in state "1", it reloads the stored hsbs_fetchitem row
 * with the same id in state "1". It then rejects changes to number, area type, country number or
 * data type.
 */
package kd.swc.hsbs.opplugin.validator.basedata.fetchconfig;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.util.StringCheckUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;
import kd.swc.hsbs.common.enums.DataTypeEnum;

/**
 * 取数项目校验器
 */
public class FetchItemValidator extends SWCDataBaseValidator {

    /**
     * This is the "importtype" option value that triggers the comparison with the stored record.
     */
    private static final String IMPORT_TYPE_OVERRIDE = "override";

    @Override
    public void validate() {
        super.validate();
        String operateKey = getOperateKey();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        switch(operateKey){
            case "save":
                saveValidator(dataEntities);
                break;
            default:break;
        }
    }

    /**
     * 保存校验
     *
     * @param dataEntities dataEntities
     */
    private void saveValidator(ExtendedDataEntity[] dataEntities){
        for(ExtendedDataEntity dataEntity : dataEntities){
            importValidator(dataEntity);
        }
    }

    /**
     * 取数项目导入校验
     *
     * @param dataEntity dataEntity
     */
    private void importValidator(ExtendedDataEntity dataEntity) {
        DynamicObject data = dataEntity.getDataEntity();
        //1.国家/地区类型是否允许国家编码被填写
        String areaType = data.getString("areatype");
        // Area type "1" needs an empty country number and "2" a non-empty one. Any other area type
        // passes both checks.
        if(SWCStringUtils.equals(areaType, "1") && SWCStringUtils.isNotEmpty(data.getString("country.number"))) {
            addMessage(dataEntity, ResManager.loadKDString("当国家/地区类型是通用时，国家/地区编码只能为空。", "FetchItemValidator_8", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.Error);
            return;
        }
        //2.国家/地区类型是否必须填写国家编码
        if(SWCStringUtils.equals(areaType, "2") && SWCStringUtils.isEmpty(data.getString("country.number"))) {
            addMessage(dataEntity, ResManager.loadKDString("当国家/地区类型是指定时，国家/地区编码不能为空。", "FetchItemValidator_9", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.Error);
            return;
        }
        //3.名称是否包含中括号
        if (StringCheckUtils.checkNameIsContainSpecialChar(data.getString("name"))){
            String msg;
            // Both Chinese locales get the message that also names the full-width brackets, while
            // other languages get the half-width-only message. The check itself is the same in
            // every language, and it is the only check here reported as a fatal error.
            if (Lang.zh_CN.equals(RequestContext.get().getLang()) || Lang.zh_TW.equals(RequestContext.get().getLang()) ){
                msg = ResManager.loadKDString("名称不能包含特殊字符“【”、“[”、“]”、“】”。", "FetchItemValidator_3", "swc-hsbs-opplugin", new Object[0]);
            }else{
                msg = ResManager.loadKDString("名称不能包含特殊字符“[”、“]”。", "FetchItemValidator_16", "swc-hsbs-opplugin", new Object[0]);
            }
            addMessage(dataEntity, msg, ErrorLevel.FatalError);
            return;
        }
        //4.编码是否包含特殊字符和空格
        if (StringCheckUtils.checkNumberIsContainJavaVariableForbidChar(data.getString("number"))){
            addMessage(dataEntity, ResManager.loadKDString("编码中不能包含特殊字符或空格。", "FetchItemValidator_6", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.Error);
            return;
        }
        //5.是否选择无效数据类型
        long dataType = data.getLong("datatype.id");
        // Data type id 1020 is rejected outright.
        if(dataType == 1020){
            addMessage(dataEntity, ResManager.loadKDString("数据类型，编码错误。", "FetchItemValidator_10", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.Error);
            return;
        }
        //6.这两种数据类型清空精度和取整信息
        if(dataType == DataTypeEnum.TEXT.getCode() || dataType == DataTypeEnum.DATE.getCode()){
            // This changes the record being saved, so a text or date item is stored without
            // precision and rounding even if the user filled them in.
            data.set("dataprecision", null);
            data.set("dataround", null);
        }
        //7.导入时启用后验证
        if(getOption().containsVariable("importtype")){
            String importtype = getOption().getVariableValue("importtype");
            long id = data.getLong("id");
            String number = data.getString("number");
            String enable = data.getString("enable");
            if(SWCStringUtils.equals(IMPORT_TYPE_OVERRIDE, importtype) && SWCStringUtils.equals("1",enable)){
                QFilter filter = new QFilter("id", "=", id);
                // The filter matches the same id only while the stored row is also in state "1",
                // so a record never stored in that state is not compared.
                filter.and(new QFilter("enable", "=","1"));
                SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchitem");
                DynamicObject dynamicObject = helper.queryOne("number,name,enable,areatype,country.number,datatype", new QFilter[]{filter});
                // 库中没有已启用的同一条数据时无需比对
                if(dynamicObject == null){
                    return;
                }
                //8.启用后不允许修改编码
                String numberStr = dynamicObject.getString("number");
                // The comparisons run in order: number, area type, country number, data type. The
                // first mismatch reports and returns, so an import that changes both number and
                // data type reports only the number.
                if(!SWCStringUtils.equals(number, numberStr)){
                    addMessage(dataEntity, ResManager.loadKDString("启用后不允许修改编码。", "FetchItemValidator_14", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.Error);
                    return;
                }
                //9.启用后不允许修改国家/地区
                String areaTypeStr = dynamicObject.getString("areatype");
                if(!SWCStringUtils.equals(areaType, areaTypeStr)){
                    addMessage(dataEntity, ResManager.loadKDString("启用后不允许修改国家/地区。", "FetchItemValidator_12", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.Error);
                    return;
                }
                //10.启用后不允许修改国家/地区编码
                String countryNumberStr = dynamicObject.getString("country.number");
                String countryNumber = data.getString("country.number");
                if(!SWCStringUtils.equals(countryNumber, countryNumberStr)){
                    addMessage(dataEntity, ResManager.loadKDString("启用后不允许修改国家/地区编码。", "FetchItemValidator_13", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.Error);
                    return;
                }
                //11.启用后不允许修改数据类型
                long dbDataType = dynamicObject.getLong("datatype.id");
                if(dbDataType != dataType){
                    addMessage(dataEntity, ResManager.loadKDString("启用后不允许修改数据类型。", "FetchItemValidator_15", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.Error);
                    return;
                }
            }
        }
    }

}
