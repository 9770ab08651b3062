/*
 * Checks attendance business item records on save, submit and delete, adding fatal messages to
 * each failing record instead of throwing. For save and submit, validate loads the stored copies
 * of the submitted ids whose enable state is "1" or "10" into one map keyed by id. saveValidator
 * uses that map to block changes to locked fields before it runs the type-dependent field checks
 * and the consume-method rule. Save also runs the import checks unless the "save" option variable
 * is "true". checkData writes parsed min/max values back onto the record being saved, so it
 * changes data as well as checking it.
 */
package kd.swc.hsbs.opplugin.validator.basedata.attbizitem;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCNumberValidateUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.util.StringCheckUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;
import kd.swc.hsbs.common.enums.DataTypeEnum;

/**
 * @description 考勤业务项目数据校验
 */
public class AttBizItemValidator extends SWCDataBaseValidator {

    /**
     * Used only to log failed BigDecimal conversions in checkData.
     */
    public final Log log = LogFactory.getLog(AttBizItemValidator.class);

    @Override
    public void validate() {
        // The base class checks run first; messages added below build up alongside theirs.
        super.validate();

        String operateKey = this.getOperateKey();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        Map<Long, DynamicObject> allDataMap = null;
        // Operation keys other than save, submit and delete get only the base class checks.
        switch (operateKey) {
            case "save":
               // The map is loaded once per call and shared by saveValidator and checkImportData,
               // so both compare against the same stored snapshot.
               allDataMap = this.getAllDataMap(dataEntities);
                saveValidator(allDataMap);
                // Only save runs the import checks; submit skips them.
                checkImportData(allDataMap);
                break;
            case "submit":
                allDataMap = this.getAllDataMap(dataEntities);
                saveValidator(allDataMap);
                break;
            case "delete":
                deleteValidator(dataEntities);
                break;
            default:
                break;
        }
    }

    /**
     * 更新导入校验
     */
    private void checkImportData(Map<Long, DynamicObject> allDataMap) {
        Map<String, String> variables = this.getOption().getVariables();

        // When this variable equals "true" the import checks are skipped; an absent variable or
        // any other value runs them.
        String isSave = variables.get("save");
        // 是否保存 "true" or "false"
        if (StringUtils.equals(isSave, Boolean.TRUE.toString())){
            return;
        }
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            // allDataMap.get returns null for new records and for stored ones outside enable
            // "1"/"10"; checkAreaType then skips its comparisons with stored values.
            checkAreaType(allDataMap.get(data.getLong("id")),data, dataEntity);//地区类型校验，更新模式下是否存在更新操作。
            checkImportVal(allDataMap.get(data.getLong("id")),data, dataEntity);//导入校验
        }
    }

    /**
     * 根据数据类型不同 校验一些字端
     * @param oldData
     * @param data 实体
     * @param dataEntity
     */
    private void checkImportVal(DynamicObject oldData,DynamicObject data,ExtendedDataEntity dataEntity){
        // Each block rejects a setting that belongs to a different data type, and the blocks don't
        // stop one another. For example, a date item with data length 10 and a min value of "1"
        // gets both the length message and the min/max message.
        long dataTypeId = data.getLong("datatype.id");
        if (dataTypeId != DataTypeEnum.TEXT.getCode()) {
            int dataLength = data.getInt("datalength");
            // A length of 0 counts as unset, so it passes for any type.
            if (dataLength != 0) {
                //非文本类型不支持设置数据长度（更新导入请填写NULL）。
                String errorMsg = ResManager.loadKDString("非文本类型不支持设置数据长度（更新导入请填写NULL）。",
                        "BizItemValidator_62", "swc-hsbs-opplugin", new Object[0]);
                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            }
        }
        if (dataTypeId != DataTypeEnum.NUMBERIC.getCode()) {
            String maxValue = data.getString("inputmaxval");
            String minValue = data.getString("inputminval");
            String scaleLimit = data.getString("scalelimit");
            // Any one of the three filled in is enough to report the message once.
            if (SWCStringUtils.isNotEmpty(maxValue) || SWCStringUtils.isNotEmpty(minValue) || SWCStringUtils.isNotEmpty(scaleLimit)) {
                //非数值类型不支持设置最小/最大值和小数位数限制（更新导入请填写NULL）。
                String errorMsg = ResManager.loadKDString("非数值类型不支持设置最小/最大值和小数位数限制（更新导入请填写NULL）。",
                        "BizItemValidator_61", "swc-hsbs-opplugin", new Object[0]);
                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            }
        }
        if (dataTypeId != DataTypeEnum.DATE.getCode()){
            Date earliesDate = data.getDate("earliestdate");
            Date lastDate = data.getDate("lastdate");
            if (earliesDate != null || lastDate != null){
                //非日期类型不支持设置最早/最晚日期（更新导入请填写NULL）。
                String errorMsg = ResManager.loadKDString("非日期类型不支持设置最早/最晚日期（更新导入请填写NULL）。",
                        "BizItemValidator_60", "swc-hsbs-opplugin", new Object[0]);
                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            }
        }
        // Only type 1020 may carry currencies; a null or empty collection passes for every type.
        if (dataTypeId != 1020l){
            DynamicObjectCollection mutiCurrencyColl = data.getDynamicObjectCollection("currency");
            if (mutiCurrencyColl != null && mutiCurrencyColl.size() > 0){
                //非金额类型不支持设置可输入币种（更新导入请填写NULL）。
                String errorMsg = ResManager.loadKDString("非金额类型不支持设置可输入币种（更新导入请填写NULL）。",
                        "BizItemValidator_37", "swc-hsbs-opplugin", new Object[0]);
                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            }
        }
    }

    /**
     * 业务项目更新数据校验
     * @param data 实体
     * @param dataEntity 实体数据
     */
    private void checkParam(DynamicObject data, ExtendedDataEntity dataEntity) {
        long dataTypeId = data.getLong("datatype.id");
        String consumeMethod = data.getString("consumemethod");
        // A missing consume method returns here, so the type rule below can't add a second message
        // for the same record.
        if (SWCStringUtils.isEmpty(consumeMethod)) {
            String errorMsg = ResManager.loadKDString("计算取值方式必填。",
                    "BizItemValidator_17", "swc-hsbs-opplugin", new Object[0]);
            this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            return;
        }
        // The numeric type and type 1020 accept only consume method "5". Every other data type
        // accepts only "1" or "2".
        if (dataTypeId == DataTypeEnum.NUMBERIC.getCode() || dataTypeId == 1020l) {
            if (!SWCStringUtils.equals(consumeMethod, "5")) {
                //数据类型为数值、金额时，计算取值方式只能选择汇总。
                String errorMsg = ResManager.loadKDString("数据类型为数值、金额时，计算取值方式只能选择汇总。",
                        "AttBizItemValidator_1", "swc-hsbs-opplugin", new Object[0]);
                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            }
        } else {
            // The matching case has an empty body; only the else branch reports.
            if (SWCStringUtils.equals(consumeMethod, "1") || SWCStringUtils.equals(consumeMethod, "2")) {
            } else {
                //数据类型为文本、日期时，计算取值方式只能选择最新、最早。
                String errorMsg = ResManager.loadKDString("数据类型为文本、日期时，计算取值方式只能选择最新、最早。",
                        "BizItemValidator_18", "swc-hsbs-opplugin", new Object[0]);
                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            }
        }
    }

    private void saveValidator(Map<Long, DynamicObject> allDataMap) {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();

            // When a locked field has changed, the record skips every check below, so it gets only
            // the one locked-field message.
            boolean checkEnabledModify = checkEnabledModify(dataEntity, allDataMap);
            // 启用后的域更新校验
            if (!checkEnabledModify) {
                continue;
            }
            // 数据校验
            checkData(data, dataEntity);
            //业务项目更新数据校验
            checkParam(data, dataEntity);

            //名称 特殊字符校验
            if (StringCheckUtils.checkNameIsContainSpecialChar(data.getString("name"))) {
                String msg;
                // Only the message text depends on the request language. Simplified and
                // traditional Chinese list the full-width brackets too, but the check itself is
                // the same.
                if (Lang.zh_CN.equals(RequestContext.get().getLang()) || Lang.zh_TW.equals(RequestContext.get().getLang())) {
                    //名称不能包含特殊字符“[”、“【”、“】”、“]”。
                    msg = ResManager.loadKDString("名称不能包含特殊字符“[”、“【”、“】”、“]”。",
                            "BizItemValidator_6", "swc-hsbs-opplugin", new Object[0]);
                } else {
                    //名称不能包含特殊字符“[”、“]”。
                    msg = ResManager.loadKDString("名称不能包含特殊字符“[”、“]”。",
                            "BizItemValidator_63", "swc-hsbs-opplugin", new Object[0]);
                }
                this.addMessage(dataEntity, msg, ErrorLevel.FatalError);
            }

        }
    }

    /**
     * 数据校验
     */
    private void checkData(DynamicObject data, ExtendedDataEntity dataEntity) {
        long dataTypeId = data.getLong("datatype.id");

        // A datatype id of 0 means no type is set, so none of the type checks run; checkParam
        // still runs afterwards.
        if (dataTypeId == 0) {
            return;
        }

        if (dataTypeId == DataTypeEnum.TEXT.getCode()) {
            // 当数据类型为文本时， 系统校验数据长度的数值范围为（0，255]，否则保存时提示
            Integer dataLength = (Integer) data.get("datalength");
            if (dataLength == null || dataLength <= 0 || dataLength > 255) {
                String errorMsg = ResManager.loadKDString("数据类型为文本时，数据长度的数值范围为(0,255]。",
                        "BizItemValidator_3", "swc-hsbs-opplugin", new Object[0]);
                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            }
        } else if (dataTypeId == DataTypeEnum.DATE.getCode()) {
            // 当数据类型为日期时，系统校验最早日期和最晚日期，当最早日期晚于最晚日期时，提示：最晚日期必须晚于最早日期。
            Date earliestDate = data.getDate("earliestdate");
            Date lastDate = data.getDate("lastdate");
            // Equal dates pass because before is strict; if either date is missing, the comparison
            // is skipped.
            if (earliestDate != null && lastDate != null && lastDate.before(earliestDate)) {
                this.addMessage(dataEntity, ResManager.loadKDString("最晚日期必须晚于最早日期。",
                        "BizItemValidator_16", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
            }
        } else if (dataTypeId == DataTypeEnum.NUMBERIC.getCode()) {
            // Values that fail isRealNumber stop here with their own message. Later steps reach
            // the BigDecimal constructors only with text that has passed this check and the regex
            // check below.
            if(!checkMaxValueAndMinValueIsNumeric(data,dataEntity)){
                return;
            }

            String maxValue = data.getString("inputmaxval");
            String minValue = data.getString("inputminval");

            // Matches negative zero such as "-0", "-0." or "-0.00". These are rejected even though
            // regx2 alone would accept them.
            String regx1 = "-0(\\.0*)?";
            // Accepts an optional leading sign character, then an integer part of "0" or of 1 to
            // 13 digits with no leading zero, then an optional fraction of up to 10 digits. For
            // example, "12.5", "+0.25" and "7." pass; "012" and "1.12345678901" fail.
            String regx2 = "^([+,-])?(([1-9]{1}\\d{0,12})|(0{1}))(\\.\\d{0,10})?$";
            // 最大/最小输入值格式校验
            if (!maxValue.isEmpty()){
                // Each failure below returns at once, so a record gets at most one numeric-range
                // message.
                if (maxValue.matches(regx1) || (!maxValue.matches(regx2))) {
                    //最大输入值不合法。整数部分最大为13位，小数部分最大为10位。
                    this.addMessage(dataEntity, ResManager.loadKDString("最大输入值不合法。整数部分最大为13位，小数部分最大为10位。",
                            "AttBizItemValidator_9", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
                    return;
                }
            }
            if (!minValue.isEmpty()){
                if (minValue.matches(regx1) || (!minValue.matches(regx2))) {
                    //最小输入值不合法。整数部分最大为13位，小数部分最大为10位。
                    this.addMessage(dataEntity, ResManager.loadKDString("最小输入值不合法。整数部分最大为13位，小数部分最大为10位。",
                            "AttBizItemValidator_10", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
                    return;
                }
            }
            // 当数据类型为数值时，系统校验小数位数限制是否为空
            String scaleLimit = data.getString("scalelimit");
            // The scale limit is required for numeric items even when both min and max are empty.
            if (SWCStringUtils.isEmpty(scaleLimit)) {
                this.addMessage(dataEntity, ResManager.loadKDString("数据类型为数值时，“小数位数限制”必填。",
                        "BizItemValidator_27", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
                return;
            }
            //判断小数限制位数
            int scaleLimitVal = Integer.parseInt(scaleLimit);
            if (!SWCStringUtils.isEmpty(minValue)) {
                int minValueScale = new BigDecimal(minValue).scale();
                if (minValueScale > scaleLimitVal) {
                    this.addMessage(dataEntity, ResManager.loadKDString("最小输入值不符合小数位数限制。",
                            "BizItemValidator_24", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
                    return;
                }
            }
            if (!SWCStringUtils.isEmpty(maxValue)) {
                int maxValueScale = new BigDecimal(maxValue).scale();
                if (maxValueScale > scaleLimitVal) {
                    this.addMessage(dataEntity, ResManager.loadKDString("最大输入值不符合小数位数限制。",
                            "BizItemValidator_25", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
                    return;
                }
            }
            // 当数据类型为数值时，系统校验最大输入值和最小输入值，当最大输入值小于最小输入值时，提示：最大输入值不可小于最小输入值。
            if (!maxValue.isEmpty() && !minValue.isEmpty() && (new BigDecimal(maxValue).compareTo(new BigDecimal(minValue)) < 0)) {
                this.addMessage(dataEntity, ResManager.loadKDString("最大输入值不可小于最小输入值。",
                        "BizItemValidator_5", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
                return;
            }

            // 最小值/最大值不为空时，写入对应的数值字段
            if (SWCStringUtils.isNotEmpty(minValue)) {
                // Reached only after every check above passed. The parsed value and the "0" marker
                // are written onto the record being saved; if conversion fails, this is only
                // logged and the fields keep their old values.
                try {
                    BigDecimal minVal = new BigDecimal(minValue);
                    data.set("isminvalnull", "0");
                    data.set("minvalue", minVal);
                } catch (Exception ignored) {
                    log.info("transfer minVal fail!");
                }
            }
            if (SWCStringUtils.isNotEmpty(maxValue)) {
                try {
                    BigDecimal maxVal = new BigDecimal(maxValue);
                    data.set("ismaxvalnull", "0");
                    data.set("maxvalue", maxVal);
                } catch (Exception ignored) {
                    log.info("transfer maxVal fail!");
                }
            }

        }
    }

    /**
     * 校验 地区类型  国家地区
     * @param oldData 原始数据
     * @param data 当前数据
     * @param dataEntity dataEntity
     */
    private void checkAreaType(DynamicObject oldData, DynamicObject data, ExtendedDataEntity dataEntity) {
        // For a stored record, area type and country must match the stored copy, and the first
        // difference returns. With no stored copy, only the consistency rules further down apply.
        if (oldData != null && !SWCStringUtils.equals(data.getString("areatype"), oldData.getString("areatype"))) {
            //不可更新国家/地区类型。
            String errorMsg = ResManager.loadKDString("不可更新国家/地区类型。",
                    "BizItemValidator_14", "swc-hsbs-opplugin", new Object[0]);
            this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            return;
        }

        // Compared as longs, so clearing the country (id 0) when a country is stored counts as a
        // change.
        if (oldData != null && data.getLong("country.id") != oldData.getLong("country.id")) {
            //不可更新国家/地区。
            String errorMsg = ResManager.loadKDString("不可更新国家/地区。",
                    "BizItemValidator_15", "swc-hsbs-opplugin", new Object[0]);
            this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            return;
        }

        // Area type "2" requires a country. Any other value, including an empty one, requires that
        // no country is set.
        if ("2".equals(data.getString("areatype"))) {
            if (data.getDynamicObject("country") == null || data.getLong("country.id") == 0) {
                //国家/地区类型为指定时，国家/地区不可为空。
                String errorMsg = ResManager.loadKDString("国家/地区类型为指定时，国家/地区不可为空。",
                        "BizItemValidator_0", "swc-hsbs-opplugin", new Object[0]);

                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                return;
            }
        } else {
            if (data.getDynamicObject("country") != null && data.getLong("country.id") != 0) {
                //国家/地区类型为通用时，国家/地区不可录入（更新导入请填写NULL）。
                String errorMsg = ResManager.loadKDString("国家/地区类型为通用时，国家/地区不可录入（更新导入请填写NULL）。",
                        "BizItemValidator_58", "swc-hsbs-opplugin", new Object[0]);
                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                return;
            }
        }
    }

    /**
     * 获取考勤业务项目所有项目
     */
    private Map<Long, DynamicObject> getAllDataMap(ExtendedDataEntity[] dataEntities) {
        // 提取所有id
        if (dataEntities == null || dataEntities.length == 0) {
            // With no records the map is empty, so callers find no stored copies.
            return new HashMap<Long, DynamicObject>(0);
        }
        List<Long> dataIdList = Arrays.stream(dataEntities)
                .map(dataEntity -> dataEntity.getDataEntity().getLong("id")).collect(Collectors.toList());

        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_attbizitem");
        QFilter filter = new QFilter("id", "in", dataIdList);
        // Only stored rows in enable state "1" or "10" are loaded. Rows in other states are absent
        // from the map, so checkEnabledModify and checkAreaType treat them like new records.
        filter.and("enable", "in", new String[]{"1", "10"});
        // checkEnabledModify and checkAreaType compare stored values read through this field list,
        // so a field they compare needs to be listed here.
        DynamicObject[] unabledChangeDataArray = helper.query("id,classification,datatype.id,areatype,country.id,enable," +
                "datalength,createorg.id,number,attitemtype,ctrlstrategy,consumemethod", new QFilter[]{filter});

        if (unabledChangeDataArray == null || unabledChangeDataArray.length == 0) {
            return new HashMap<Long, DynamicObject>(0);
        }

        // Keyed by id, so callers look up the stored copy with the submitted record's id.
        return Arrays.stream(unabledChangeDataArray).collect(Collectors.toMap(unabledChangeData -> unabledChangeData.getLong("id"), unabledChangeData -> unabledChangeData));
    }

    /**
     * 校验启用后不可修改的域
     */
    private boolean checkEnabledModify(ExtendedDataEntity dataEntity, Map<Long, DynamicObject> allDataMap) {
        // 排除ID没有的数据
        DynamicObject data = dataEntity.getDataEntity();
        long dataId = data.getLong("id");

        boolean tag = true;

        // Returns true, meaning keep checking, when there is no stored copy or the submitted
        // enable value is "10". Locked fields are enforced only in the other cases.
        if (!allDataMap.containsKey(dataId) || SWCStringUtils.equals("10", data.getString("enable"))) {
            return tag;
        }

        DynamicObject oldData = allDataMap.get(dataId);
        // The branches run in order and only the first mismatch is reported. For example, a
        // changed data type and a changed number on the same record produce only the data type
        // message.
        if (!SWCStringUtils.equals("1", oldData.getString("classification"))) {
            //此项目为“业务项目”，不可在考勤业务项目列表页面更新。
            String errorMsg = ResManager.loadKDString("此项目为“业务项目”，不可在考勤业务项目列表页面更新。",
                    "AttBizItemValidator_0", "swc-hsbs-opplugin", new Object[0]);
            this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            tag = false;
        } else if (data.getLong("datatype.id") != oldData.getLong("datatype.id")) {
            //业务项目已启用，不可更新“数据类型”。
            String errorMsg = ResManager.loadKDString("业务项目已启用，不可更新“数据类型”。",
                    "BizItemValidator_13", "swc-hsbs-opplugin", new Object[0]);
            this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            tag = false;
        } else if (data.getInt("datalength") != oldData.getInt("datalength")) {
            //业务项目已启用，不可更新“数据长度”。
            String errorMsg = ResManager.loadKDString("业务项目已启用，不可更新“数据长度”。",
                    "BizItemValidator_50", "swc-hsbs-opplugin", new Object[0]);
            this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            tag = false;
        } else if (data.getLong("createorg.id") != oldData.getLong("createorg.id")) {
            //不可更新创建组织。
            String errorMsg = ResManager.loadKDString("不可更新创建组织。",
                    "AttBizItemValidator_2", "swc-hsbs-opplugin", new Object[0]);
            this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            tag = false;
        } else if (!SWCStringUtils.equals(data.getString("consumemethod"), oldData.getString("consumemethod"))) {
            //不可更新计算取值方式。
            String errorMsg = ResManager.loadKDString("不可更新计算取值方式。",
                    "AttBizItemValidator_3", "swc-hsbs-opplugin", new Object[0]);
            this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            tag = false;
        } else if (!SWCStringUtils.equals(data.getString("number"), oldData.getString("number"))) {
            //不可更新编码。
            String errorMsg = ResManager.loadKDString("不可更新编码。",
                    "AttBizItemValidator_4", "swc-hsbs-opplugin", new Object[0]);
            this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            tag = false;
        } else if (!SWCStringUtils.equals(data.getString("attitemtype"), oldData.getString("attitemtype"))) {
            //不可更新考勤项目类型。
            String errorMsg = ResManager.loadKDString("不可更新考勤项目类型。",
                    "AttBizItemValidator_5", "swc-hsbs-opplugin", new Object[0]);
            this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            tag = false;
        } else if (!SWCStringUtils.equals(data.getString("ctrlstrategy"), oldData.getString("ctrlstrategy"))) {
            //不可更新控制策略。
            String errorMsg = ResManager.loadKDString("不可更新控制策略。",
                    "AttBizItemValidator_6", "swc-hsbs-opplugin", new Object[0]);
            this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            tag = false;
        }

        return tag;
    }

    private void deleteValidator(ExtendedDataEntity[] dataEntities) {

        if (dataEntities != null && dataEntities.length != 0) {
            return;
        }
    }


    /**
     * 检查最大值和最小值是不是数字类型
     */
    private boolean checkMaxValueAndMinValueIsNumeric(DynamicObject data, ExtendedDataEntity dataEntity){

        // 判断最大值
        String maxValue = data.getString("inputmaxval");
        // Returns false on the first invalid value so checkData stops at once. The min value is
        // checked only if the max value passed.
        if (!maxValue.isEmpty()) {
            if (!SWCNumberValidateUtils.isRealNumber(maxValue)) {
                this.addMessage(dataEntity, ResManager.loadKDString("最大输入值不合法。",
                        "AttBizItemValidator_7", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
                return false;
            }
        }


        // 判断最小值
        String minValue = data.getString("inputminval");
        if (!minValue.isEmpty()) {
            if (!SWCNumberValidateUtils.isRealNumber(minValue)) {
                this.addMessage(dataEntity, ResManager.loadKDString("最小输入值不合法。",
                        "AttBizItemValidator_8", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
                return false;
            }
        }

        // Also reached when both values are empty; checkData then goes on to require only the
        // scale limit.
        return true;
    }
}
