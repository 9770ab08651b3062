/*
 * Validates support item records on save and submit, adding error messages to the entities that
 * fail and sometimes normalising their fields before the record is stored. For every entity,
 * checkNumber checks the code and name characters and the area type and country pair, and returns
 * the ids of entities already saved. On save those ids go to checkImportData, which loads the
 * stored rows. It rejects a changed country, or a changed data type while the stored row is
 * enabled. It then checks and reshapes the default value, length, precision and rounding fields
 * according to the chosen data type.
 */
package kd.swc.hsbs.opplugin.validator.basedata.supportitem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.item.utils.ItemDataUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.util.StringCheckUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;
import kd.swc.hsbs.common.enums.DataTypeEnum;

public class SupportItemValidator extends SWCDataBaseValidator {

    /**
     * Save runs the code, name and area checks and then the stored-record and data type checks on
     * the ids gathered; submit runs only the code, name and area checks; any other operation key
     * adds no messages.
     */
    @Override
    public void validate() {
        String operateKey = getOperateKey();

        switch (operateKey) {
            case "save":
                List<Long> idList = this.checkNumber();
                this.checkImportData(idList);
                break;
            case "submit":
                this.checkNumber();
                break;
            default:
                break;
        }

    }

    /***
     * 导入数据的时候，会进行更新操作，对于已有数据的更新时需要排除掉不能修改的字段，根据id找出db中的数据
     */
    private void checkImportData(List<Long> idList){
        Map<String, String> variables = getOption().getVariables();
        String isSave = variables.get("save");
        // When the operation option variable "save" is the text "true", every check below is
        // skipped, including the rounding of numeric default values.
        if (StringUtils.equals(isSave, Boolean.TRUE.toString())) {
            return;
        }
        DynamicObject[] existData = null;
        // Stored rows are loaded only when some entity already has an id; otherwise existData
        // stays null, arrayToMap returns an empty map and no entity is compared with stored
        // values.
        if (idList.size() > 0) {
            SWCDataServiceHelper supportHelper = new SWCDataServiceHelper("hsbs_supportitem");
            // Only the fields read by checkFieldIsModify are loaded.
            String fields = "country,datatype,enable";
            existData = supportHelper.query(fields, new QFilter[]{new QFilter("id", "in", idList)});
        }
        Map<Long, DynamicObject> existMap = arrayToMap(existData);
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        DynamicObject obj;
        DynamicObject existObj = null;
        String areaType;
        long countryId;
        String defaultValue =null;
        for (ExtendedDataEntity dataEntity : dataEntities) {
            obj = dataEntity.getDataEntity();
            areaType = obj.getString("areatype");
            countryId = obj.getLong("country.id");
            // A country id of 0 means none is set, so area type "1" must have 0 and area type "2"
            // must have a non-zero country.
            if(SWCStringUtils.equals(areaType, "1") && countryId != 0L){
                this.addErrorMessage(dataEntity,ResManager.loadKDString("国家/地区类型为通用时，国家/地区不需要填写。", "SupportItemValidator_3", "swc-hsbs-opplugin", new Object[0]));
            }
            if(SWCStringUtils.equals(areaType, "2") && countryId == 0L){
                this.addErrorMessage(dataEntity,ResManager.loadKDString("国家/地区类型为指定时，国家/地区必填。", "SupportItemValidator_4", "swc-hsbs-opplugin", new Object[0]));
            }
            // New entities with id 0 are not in the map and skip the unchangeable-field check.
            existObj = existMap.get(obj.getLong("id"));
            if (null != existObj) {
                checkFieldIsModify(existObj, obj, dataEntity);
            }
            defaultValue=obj.getString("defaultValue");
            long dataTypeId=obj.getLong("datatype.id");
            // Data type 1020 is rejected. Numeric items carry no data length.
            if (dataTypeId == DataTypeEnum.NUMBERIC.getCode()) {
                obj.set("datalength",0);
                // An empty default passes checkIsNumber and also fails isNotEmpty, so it is left
                // as it is.
                if(!checkIsNumber(defaultValue)){
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("数据类型为数值时，默认值必须是数值类型。", "SupportItemValidator_11", "swc-hsbs-opplugin", new Object[0]));
                }else if(SWCStringUtils.isNotEmpty(defaultValue)){
                    BigDecimal defaultResult = new BigDecimal(defaultValue);
                    BigDecimal value = defaultResult.stripTrailingZeros();
                    // After trailing zeros are stripped, precision minus scale is the count of
                    // integer digits: "12345.6700" becomes 12345.67 with precision 7 and scale 2,
                    // giving 5 integer and 2 decimal digits; "1E+20" has precision 1 and scale
                    // -20, giving 21 integer digits, so it is rejected.
                    if (value.precision() - value.scale() > 13 || value.scale() > 10) {
                        this.addErrorMessage(dataEntity, String.format(Locale.ROOT, ResManager.loadKDString("字段默认值的值%s格式不正确。整数部分不能超过13位，小数部分不能超过10位。", "SupportItemValidator_15", "swc-hsbs-opplugin", new Object[0]),defaultValue));
                    }else{
                        // The stored text is rescaled to the item's precision with the rounding
                        // mode of its rounding setting, so with scale 2 and a half-up mode,
                        // "3.14159" is saved as "3.14".
                        defaultResult = defaultResult.setScale( obj.getInt("dataprecision.scale"), ItemDataUtils.getRoundingMode(obj.getLong("dataround.id")));
                        obj.set("defaultValue",defaultResult.toPlainString());
                    }
                }
            } else if (dataTypeId == DataTypeEnum.TEXT.getCode()) {
                int dataLength=obj.getInt("datalength");
                if(dataLength<=0){
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("数据类型为文本时，数据长度值不能为空或0。", "SupportItemValidator_16", "swc-hsbs-opplugin", new Object[0]));
                }else{
                    this.checkValueLength(dataEntity,defaultValue,dataLength);
                }
                // Text items keep a length but drop precision and rounding, so those fields are
                // cleared even when the length check fails.
                obj.set("dataprecision",null);
                obj.set("dataround", null);
            } else if (dataTypeId == DataTypeEnum.DATE.getCode()) {
                // Date items use none of the numeric or text settings, so all three are reset
                // before the default is checked.
                obj.set("dataprecision",null);
                obj.set("dataround", null);
                obj.set("datalength",0);
                if(!checkIsDate(defaultValue)){
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("数据类型为日期时，默认值必须是日期类型。", "SupportItemValidator_6", "swc-hsbs-opplugin", new Object[0]));
                }
            } else if(dataTypeId == 1020L){
                this.addErrorMessage(dataEntity,ResManager.loadKDString("数据类型只能是数值、文本或者日期。", "SupportItemValidator_13", "swc-hsbs-opplugin", new Object[0]));
            }
        }
    }
    /***
     * 校验默认值的长度
     */
    private void checkValueLength(ExtendedDataEntity dataEntity,String defaultValue,int dataLength){
        // An empty default needs no length check; otherwise the length in chars is compared, so
        // with a data length of 5, "abcdef" fails.
        if (SWCStringUtils.isEmpty(defaultValue)) {
            return;
        }
        if(defaultValue.length() > dataLength) {
            this.addErrorMessage(dataEntity,ResManager.loadKDString("默认值不能超过支持项目设置的数据长度。", "SupportItemValidator_17", "swc-hsbs-opplugin", new Object[0]));
        }
    }
    /***
     * 校验是否为数值
     */
    private boolean checkIsNumber(String defaultValue){
        boolean flag = true;
        if (SWCStringUtils.isEmpty(defaultValue)) {
            return flag;
        }
        try {
            // Any text BigDecimal accepts counts as a number, for example "-0.5" or "1e3"; a parse
            // failure of any kind turns into false rather than an exception.
            new BigDecimal(defaultValue);
        }catch (Exception e){
            flag = false;
        }
        return flag;
    }

    /** 
     * @description 校验是否为标准的日期格式，格式为 yyyy-MM-dd
     */
    private boolean checkIsDate(String defaultValue){
        boolean flag = true;
        // An empty default counts as a valid date, so it is never flagged.
        if (SWCStringUtils.isEmpty(defaultValue)) {
            return flag;
        }
        try {
            SWCDateTimeUtils.parseDate(defaultValue, "yyyy-MM-dd");
        }catch (Exception e){
            flag = false;
        }
        return flag;
    }

    /**
     * Compares a stored row with the incoming entity: a changed country is always an error, while
     * a changed data type is an error only when the stored enable value is "1".
     */
    private void checkFieldIsModify(DynamicObject existObj, DynamicObject obj, ExtendedDataEntity dataEntity){
        if (existObj.getLong("country.id") != obj.getLong("country.id")) {
            this.addErrorMessage(dataEntity
                    ,ResManager.loadKDString("国家/地区不允许修改。", "SupportItemValidator_10", "swc-hsbs-opplugin", new Object[0]));
        }
        if (SWCStringUtils.equals("1",existObj.getString("enable"))
                && existObj.getLong("datatype.id") != obj.getLong("datatype.id")) {
            this.addErrorMessage(dataEntity
                    ,ResManager.loadKDString("使用状态为“可用”时，数据类型不允许修改。", "SupportItemValidator_12", "swc-hsbs-opplugin", new Object[0]));
        }
    }

    private Map<Long, DynamicObject> arrayToMap(DynamicObject[] existData){
        // A null or empty array gives an empty map; if two rows shared an id, the later one would
        // replace the earlier.
        Map<Long, DynamicObject> map = new HashMap<>(16);
        if (existData == null || existData.length == 0) {
            return map;
        }
        for (DynamicObject obj : existData) {
            map.put(obj.getLong("id"), obj);
        }
        return map;
    }

    /**
     * Runs on save and submit: collects the ids of entities that already exist, for
     * checkImportData, and adds the code, name and area errors for every entity.
     */
    private List<Long> checkNumber(){
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        List<Long> idList = new ArrayList<>(10);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject obj = dataEntity.getDataEntity();
            // Unsaved entities have id 0 and are not collected, so they never reach the
            // stored-value comparison.
            if (obj.getLong("id") != 0L){
                idList.add(obj.getLong("id"));
            }
            // 校验编码
            String number = obj.getString("number");
            if (StringCheckUtils.checkNumberIsContainJavaVariableForbidChar(number)) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("编码不能包含空格和特殊字符", "SupportItemValidator_1", "swc-hsbs-opplugin", new Object[0]));
            }
            if (StringCheckUtils.checkNameIsContainSpecialChar(obj.getString("name"))) {
                String preLang = RequestContext.get().getLang();
                String msg;
                // Outside the two Chinese languages the message lists only the square brackets.
                // The name problem goes through addMessage, not addErrorMessage like the other
                // checks.
                if (!Lang.zh_CN.equals(preLang) && !Lang.zh_TW.equals(preLang)) {
                    msg = ResManager.loadKDString("名称不能包含特殊字符“[”、“]”。", "SupportItemValidator_18", "swc-hsbs-opplugin", new Object[0]);
                } else {
                    msg = ResManager.loadKDString("名称不能包含特殊字符“【”、“[”、“]”、“】”。", "SupportItemValidator_14", "swc-hsbs-opplugin", new Object[0]);
                }
                this.addMessage(dataEntity, msg);
            }
            String areaType = obj.getString("areatype");
            long countryId = obj.getLong("country.id");
            // A missing country is an error only for area type "2"; the opposite rule for type "1"
            // is checked just on save, in checkImportData.
            if(countryId == 0L && "2".equals(areaType)){
                this.addErrorMessage(dataEntity,ResManager.loadKDString("国家/地区类型为指定时，国家/地区必填。", "SupportItemValidator_4", "swc-hsbs-opplugin", new Object[0]));
            }

        }
        return idList;
    }

}
