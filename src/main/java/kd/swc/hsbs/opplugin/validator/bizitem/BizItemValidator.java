/*
 * Validates business item records for the save, submit and delete operations, adding a fatal
 * message to each record that breaks a rule. Save and submit first load stored copies of the
 * incoming items whose enable value is "1" or "10". They then turn numeric bound strings into
 * decimal fields and fetch the bounds already submitted for those items. Each record then goes
 * through field, cycle, property-count, name and submitted-bound checks, and save adds further
 * checks gated by an option variable. Delete looks up recurring and non-recurring business data
 * rows that reference the items and blocks any item that is referenced.
 */
package kd.swc.hsbs.opplugin.validator.bizitem;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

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
import kd.swc.hsbp.common.constants.BizItemConstants;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCNumberValidateUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.util.StringCheckUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;
import kd.swc.hsbs.common.enums.DataTypeEnum;
import kd.swc.hsbs.service.BizItemService;

/**
 * Runs as an operation validator: the operate key, option variables and data entities come from
 * the inherited getters, and each failed rule is attached to its own entity through addMessage.
 */
public class BizItemValidator extends SWCDataBaseValidator {
    /**
     * Instance logger, used only to note bound strings that BigDecimal cannot parse in
     * buildMaxAndMinInputData, where the failure is otherwise swallowed.
     */
    public final Log log = LogFactory.getLog(BizItemValidator.class);
    //数值、金额类型可选的计算取值方式
    private static final Set<String> NUMTYPESET = Stream.of("3","4","5","6","1","2").collect(Collectors.toSet());
    //文本、日期类型可选的计算取值方式
    private static final Set<String>  TEXTTYPESET = Stream.of("1","2").collect(Collectors.toSet());
    //最大关联属性数量
    private static final int  ADDPROP_MAXCOUNT = 50;

    @Override
    public void validate() {
        // Runs the inherited checks before the operation-specific ones below.
        super.validate();
        String operateKey = this.getOperateKey();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        Map<Long, DynamicObject> allDataMap = null;
        // Unknown operate keys fall to default and add nothing. Save and submit share
        // saveValidator, and only save also runs checkImportData, which reuses the same
        // stored-copy map.
        switch (operateKey) {
            case "save":
                // The map holds stored rows only for incoming ids that already exist with enable
                // "1" or "10". New items and items in other states are absent from it.
                allDataMap = this.getAllDataMap(dataEntities);
                this.saveValidator(allDataMap);
                checkImportData(allDataMap);
                break;
            case "submit":
                allDataMap = this.getAllDataMap(dataEntities);
                this.saveValidator(allDataMap);
                break;
            case "delete":
                this.deleteValidator(dataEntities);
                break;
            default:
                break;
        }
    }

    /**
     * 检查导入的数据
     * @param allDataMap 所有数据
     */
    private void checkImportData(Map<Long, DynamicObject> allDataMap) {
        Map<String, String> variables = this.getOption().getVariables();
        // The checks below are skipped only when the option variable save holds exactly the string
        // "true".
        String isSave = variables.get("save");
        //导入操作才校验
        if(StringUtils.equals(isSave,Boolean.TRUE.toString())){
            return;
        }

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        DynamicObject data = null;
        for(ExtendedDataEntity dataEntity : dataEntities){
            data = dataEntity.getDataEntity();
            //校验国家/地区类型和所属国家/地区
            this.checkAreaType(allDataMap.get(data.getLong("id")),data,dataEntity);
            //校验数据长度、最值、最早最晚日期、金额类型可输入币种
            this.checkImportVal(allDataMap.get(data.getLong("id")),data,dataEntity);
            //校验多次输入和最大输入次数
            this.checkMaxInputCount(dataEntity);
        }
    }

    /**
     * 校验多次输入和最大输入次数
     */
    private void checkMaxInputCount(ExtendedDataEntity dataEntity) {
        DynamicObject data = dataEntity.getDataEntity();
        String multipleinput = data.getString("multipleinput");
        //多次输入的校验逻辑
        if(!SWCStringUtils.equals(multipleinput,"1")){
            int maxImputCount =  data.getInt("maxinputtime");
            boolean isCycle = data.getBoolean("cycle");
            // A cyclic item rejects any non-zero count, while a non-cyclic item also accepts 1.
            if(isCycle){
                if(maxImputCount != 0){
                    //多次输入为否，不能维护最大输入次数（更新导入请填NULL）
                    this.addMessage(dataEntity, ResManager.loadKDString("多次输入为否，不能维护最大输入次数（更新导入请填写NULL）。", "BizItemValidator_59", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
                }
            }else{
                // Example: a non-cyclic item with maxinputtime 1 passes, and one with maxinputtime
                // 3 fails with the same message a cyclic item gets for any non-zero count.
                if(maxImputCount != 0 && maxImputCount != 1){
                    //多次输入为否，不能维护最大输入次数（更新导入请填NULL）
                    this.addMessage(dataEntity, ResManager.loadKDString("多次输入为否，不能维护最大输入次数（更新导入请填写NULL）。", "BizItemValidator_59", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
                }
            }

        }
    }

    /**
     * 校验数据长度、最值、最早最晚日期、金额类型可输入币种
     */
    private void checkImportVal(DynamicObject oldData,DynamicObject data,ExtendedDataEntity dataEntity) {
        // 1020 is the amount type, as the branch comment below says. A null type skips all
        // checks.
        Long dataTypeId = data.getLong("datatype.id");
        if(dataTypeId == null){
            return;
        }
        //非文本类型不支持数据长度
        if(dataTypeId != DataTypeEnum.TEXT.getCode()){
            int dataLength = data.getInt("datalength");
            // A length of 0 counts as not set and passes for non-text types.
            if(dataLength != 0){
                //非文本类型不支持设置数据长度（更新导入请填写NULL）。
                this.addMessage(dataEntity, ResManager.loadKDString("非文本类型不支持设置数据长度（更新导入请填写NULL）。", "BizItemValidator_62", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
            }
        }
        //非数字类型不支持设置最大最小、小数位数限制
        if(dataTypeId != DataTypeEnum.NUMBERIC.getCode()){
            String inputMinVal = data.getString("inputminval");
            String inputMaxVal = data.getString("inputmaxval");
            String scaleLimit = data.getString("scalelimit");
            // Any one of the three numeric-only fields being non-empty adds the single combined
            // message.
            if(SWCStringUtils.isNotEmpty(inputMinVal) || SWCStringUtils.isNotEmpty(inputMaxVal) || SWCStringUtils.isNotEmpty(scaleLimit)){
                //非数值类型不支持设置最小/最大值和小数位数限制（更新导入请填写NULL）。
                this.addMessage(dataEntity, ResManager.loadKDString("非数值类型不支持设置最小/最大值和小数位数限制（更新导入请填写NULL）。", "BizItemValidator_61", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
            }
        }
        //非日期类型不支持设置最早最晚日期
        if(dataTypeId != DataTypeEnum.DATE.getCode()){
            Date earliesDate = data.getDate("earliestdate");
            Date lastDate = data.getDate("lastdate");
            if(earliesDate != null || lastDate != null){
                //非日期类型不支持设置最早/最晚日期（更新导入请填写NULL）。
                this.addMessage(dataEntity, ResManager.loadKDString("非日期类型不支持设置最早/最晚日期（更新导入请填写NULL）。", "BizItemValidator_60", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
            }
        }
        //非金额类型不支持设置可输入币种
        if(dataTypeId != 1020){
            DynamicObjectCollection mutiCurrencyColl = data.getDynamicObjectCollection("currency");
            if(mutiCurrencyColl != null && mutiCurrencyColl.size() > 0){
                //非金额类型不支持设置可输入币种（更新导入请填写NULL）。
                this.addMessage(dataEntity, ResManager.loadKDString("非金额类型不支持设置可输入币种（更新导入请填写NULL）。", "BizItemValidator_37", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
            }
        }
    }


    /**
     * 输入值是否是数字
     */
    private boolean checkMaxValueAndMinValueIsNumeric(DynamicObject data,ExtendedDataEntity dataEntity){
        // The maximum is checked first and the method returns at the first bad value, so each call
        // adds at most one of these two messages. Empty strings count as not set.
        String maxValue = data.getString("inputmaxval");
        if(!maxValue.isEmpty() && !SWCNumberValidateUtils.isRealNumber(maxValue)){
            //最大输入值不合法。
            this.addMessage(dataEntity, ResManager.loadKDString("最大输入值不合法。", "AttBizItemValidator_7", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
            return false;
        }

        String minValue = data.getString("inputminval");
        if(!minValue.isEmpty() && !SWCNumberValidateUtils.isRealNumber(minValue)){
            //最小输入值不合法。
            this.addMessage(dataEntity, ResManager.loadKDString("最小输入值不合法。", "AttBizItemValidator_8", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
            return false;
        }
        // True lets checkData go on to the format, scale and ordering checks, which build
        // BigDecimal values from these same strings.
        return true;
    }

    // 校验多次输入及最大输入次数逻辑
    private void checkParam(DynamicObject data,ExtendedDataEntity dataEntity){
        String multipleinput = data.getString("multipleinput");
        //是否循环
        if(SWCStringUtils.equals("1",data.getString("cycle"))){
            boolean result = true;
            //多次输入项目为是
            if(!SWCStringUtils.equals(multipleinput,"0")) {
                // The else-if chain stops at the first failing rule, and every rule shares one
                // message that lists all four requirements.
                result = false;
            // 最大输入次数不大于1
            }else if(data.getInt("maxinputtime") > 1){
                result = false;
            //计算取值方式为最新
            }else if(!SWCStringUtils.equals(data.getString("consumemethod"),"1")){
                result = false;
            //是否用于名单生成为否
            }else if(SWCStringUtils.equals(data.getString("islistgenerate"),"1")) {
                result = false;
            }

            if(!result){
                // 循环的业务项目，请指定“多次输入”为“否”、 “计算取值方式”为“最新”、“最大输入次数”勿填写（更新导入请填写NULL）、“用于名单生成”为“否”。
                this.addMessage(dataEntity, ResManager.loadKDString("循环的业务项目，请指定“多次输入”为“否”、 “计算取值方式”为“最新”、“最大输入次数”勿填写（更新导入请填写NULL）、“用于名单生成”为“否”。", "BizItemValidator_57", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
            }
        }else{
            // Non-cyclic items go through the calculation-method checks instead.
            this.checkConsumeMethod(data,dataEntity);
        }
    }

    /**
     * 校验计算取值方式
     */
    private void checkConsumeMethod(DynamicObject data, ExtendedDataEntity dataEntity) {
        String dataTypeName = data.getString("datatype.name");
        // Without a resolved data type name the allowed set cannot be chosen, so nothing is
        // checked, not even the required method.
        if (SWCStringUtils.isEmpty(dataTypeName)) {
            return;
        }
        String consumeMethod = data.getString("consumemethod");
        boolean isCycle = data.getBoolean("cycle");
        if (SWCStringUtils.isEmpty(consumeMethod)) {
            // 计算取值方式必填。
            this.addMessage(dataEntity, ResManager.loadKDString("计算取值方式必填。", "BizItemValidator_17", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
        }

        // The allowed-set check applies only when cycle reads false. An empty or null method is in
        // neither set, so it also fails here.
        if(!isCycle){
            // Example: a date item with method "3" is rejected, while a numeric item with "3"
            // passes, because "3" is only in NUMTYPESET.
            if (dataTypeName.equals(DataTypeEnum.DATE.getDesc()) || dataTypeName.equals(DataTypeEnum.TEXT.getDesc())) {
                if (!TEXTTYPESET.contains(consumeMethod)) {
                    // 数据类型为文本、日期时，计算取值方式只能选择最新、最早。
                    this.addMessage(dataEntity, ResManager.loadKDString("数据类型为文本、日期时，计算取值方式只能选择最新、最早。", "BizItemValidator_18", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
                }
            } else {
                // Any type name other than the text and date descriptions, amount included, is
                // checked against the six-value set.
                if(!NUMTYPESET.contains(consumeMethod)) {
                    // 数据类型为数值、金额时，计算取值方式只能选择最大、最小、汇总、平均、最新、最早。
                    this.addMessage(dataEntity, ResManager.loadKDString("数据类型为数值、金额时，计算取值方式只能选择最大、最小、汇总、平均、最新、最早。", "BizItemValidator_19", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
                }
            }
        }
    }

    /**
     * 校验新增和更新
     */
    private void saveValidator(Map<Long,DynamicObject> allDataMap) {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        // This must run before the loop. It writes parsed numeric bounds into minvalue/maxvalue
        // and sets the is-null flags to "0", and checkSubmitVal reads both.
        this.buildMaxAndMinInputData(dataEntities);

        DynamicObject data = null;
        Map<Long, Map<String, BigDecimal>> bizItemGroupSubmitValMap =  new HashMap<>(16);
        Map<Long, Map<String, Date>> bizItemGroupSubmitDateMap =  new HashMap<>(16);
        // Both maps are filled once for every stored id, so the per-record loop makes no further
        // queries for submitted bounds.
        this.getBizItemGroupSubmitDatas(allDataMap,bizItemGroupSubmitValMap,bizItemGroupSubmitDateMap);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            data = dataEntity.getDataEntity();

            // A record that breaks an enabled-item rule gets only that one message and skips every
            // other save check.
            if(!this.checkEnabledModify(dataEntity,allDataMap)){
                continue;
            }

            this.checkData(data,dataEntity);
            this.checkParam(data,dataEntity);
            this.checkSalaryStd(data,dataEntity);
            // 加属性，校验属性数量
            this.checkPropCount(data,dataEntity);
            // 名称不能包含特殊字符，中文环境下的提示包含全角括号
            String name = data.getString("name");
            if (StringCheckUtils.checkNameIsContainSpecialChar(name,
                    BizItemConstants.SPECIAL_CHAR_LIST)) {
                String msg;
                if (Lang.zh_CN.equals(RequestContext.get().getLang()) || Lang.zh_TW.equals(RequestContext.get().getLang())) {
                    // 名称不能包含特殊字符“[”、“【”、“】”、“]”。
                    msg = ResManager.loadKDString("名称不能包含特殊字符“[”、“【”、“】”、“]”。", "BizItemValidator_6", "swc-hsbs-opplugin", new Object[0]);
                } else {
                    msg = ResManager.loadKDString("名称不能包含特殊字符“[”、“]”。", "BizItemValidator_63", "swc-hsbs-opplugin", new Object[0]);
                }
                this.addMessage(dataEntity, msg, ErrorLevel.FatalError);
            }
            //最早以及最晚日期和提报的最值比较
            this.checkSubmitValAndDate(data,dataEntity,bizItemGroupSubmitValMap,bizItemGroupSubmitDateMap);
        }
    }

    /**
     * 构造最大和最小数据
     */
    private void buildMaxAndMinInputData(ExtendedDataEntity[] dataEntities) {
        //转换最大最小值
        for (ExtendedDataEntity dataEntity : dataEntities) {
            //业务项目
            DynamicObject bizItemObj = dataEntity.getDataEntity();
            if (bizItemObj != null) {
                // Only numeric items get their bounds converted. Other types keep whatever
                // minvalue/maxvalue they already held.
                long dataTypeId = bizItemObj.getLong("datatype.id");
                //数据类型为数字
                if(dataTypeId == DataTypeEnum.NUMBERIC.getCode()){
                    String minValStr = bizItemObj.getString("inputminval");
                    if (SWCStringUtils.isNotEmpty(minValStr)) {
                        // A string BigDecimal cannot parse is only logged, and the is-null flag
                        // and stored value stay as they were.
                        try{
                            BigDecimal minVal = new BigDecimal(minValStr) ;
                            // Example: "12.50" sets minvalue to 12.50 and isminvalnull to "0",
                            // which tells checkSubmitVal to use it.
                            bizItemObj.set("isminvalnull","0");
                            bizItemObj.set("minvalue",minVal);
                        }catch (Exception e){
                            this.log.info("transfer minVal fail!");
                        }
                    }
                    String maxValStr = bizItemObj.getString("inputmaxval");
                    if (SWCStringUtils.isNotEmpty(maxValStr)) {
                        try{
                            BigDecimal maxVal = new BigDecimal(maxValStr) ;
                            bizItemObj.set("ismaxvalnull","0");
                            bizItemObj.set("maxvalue",maxVal);
                        }catch (Exception e){
                            this.log.info("transfer maxVal fail!");
                        }
                    }
                }
            }
        }
    }

    /**
     * 最早以及最晚日期和提报的最值比较
     * @param data 数据
     * @param dataEntity 数据实参
     */
    private void checkSubmitValAndDate(DynamicObject data,ExtendedDataEntity dataEntity,Map<Long, Map<String, BigDecimal>> bizItemGroupSubmitValMap,Map<Long, Map<String, Date>> bizItemGroupSubmitDateMap) {
        // Only items with a saved id can have submitted data. Their bounds come from the maps
        // built once in saveValidator.
        Long bizItemId = data.getLong("id");
        if(bizItemId == null || bizItemId == 0){
            //非更新操作
            return ;
        }
        Long dataTypeId = data.getLong("datatype.id");
        // Only numeric and date items have submitted bounds to compare.
        if(dataTypeId == DataTypeEnum.NUMBERIC.getCode()){
            //最值处理
            this.checkSubmitVal(bizItemId,data,dataEntity,bizItemGroupSubmitValMap);
        }else if(dataTypeId == DataTypeEnum.DATE.getCode()){
            //日期处理
            this.checkSubmitDate(bizItemId,data,dataEntity,bizItemGroupSubmitDateMap);
        }
    }

    /**
     * 日期处理
     * @param bizItemId 业务项目Id
     * @param data 数据
     * @param dataEntity 数据实参
     * @param bizItemGroupSubmitDateMap 业务项目日期映射
     */
    private void checkSubmitDate(Long bizItemId, DynamicObject data, ExtendedDataEntity dataEntity, Map<Long, Map<String, Date>> bizItemGroupSubmitDateMap) {
        Map<String, Date> submitDateMap = bizItemGroupSubmitDateMap.get(bizItemId);
        if(submitDateMap == null || submitDateMap.size() == 0){
            //业务数据模板不存在
            return ;
        }

        // Either bound may be null. Each side is compared only when both it and its submitted
        // counterpart exist.
        Date earliestDate = data.getDate("earliestdate");
        Date lastDate = data.getDate("lastdate");
        Date submitStartDate =  submitDateMap.get("submitStartDate");
        Date submitEndDate =  submitDateMap.get("submitEndDate");

        // The earliest allowed date must not be after the earliest date already submitted, so the
        // range still covers every submitted date. Example: an earliest date one day after the
        // submitted start is rejected, and the message shows the submitted start as yyyy-MM-dd. An
        // equal date passes.
        if(earliestDate != null && submitStartDate != null  &&  earliestDate.compareTo(submitStartDate) > 0){
            //业务数据模板提报最早/最晚日期为“{0}”，请确保“最早日期”不晚于此。
            String errorMsgStr = ResManager.loadKDString("业务数据模板提报最早/最晚日期为“{0}”，请确保“最早日期”不晚于此。", "BizItemValidator_54", "swc-hsbs-opplugin", new Object[0]);
            String errorMsg = MessageFormat.format(errorMsgStr, SWCDateTimeUtils.format(submitStartDate, "yyyy-MM-dd"));
            this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
        }

        // Mirror rule: the latest allowed date must not be before the latest submitted date. An
        // equal date passes.
        if(lastDate != null && submitEndDate != null  &&  lastDate.compareTo(submitEndDate) < 0){
            //业务数据模板提报最早/最晚日期为“{0}”，请确保“最晚日期”不早于此。
            String errorMsgStr = ResManager.loadKDString("业务数据模板提报最早/最晚日期为“{0}”，请确保“最晚日期”不早于此。", "BizItemValidator_55", "swc-hsbs-opplugin", new Object[0]);
            String errorMsg = MessageFormat.format(errorMsgStr, SWCDateTimeUtils.format(submitEndDate, "yyyy-MM-dd"));
            this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
        }

    }

    /**
     * 最值处理
     * @param bizItemId 业务项目Id
     * @param data 数据
     * @param dataEntity 数据实参
     * @param bizItemGroupSubmitValMap 业务项目最值映射
     */
    private void checkSubmitVal(Long bizItemId, DynamicObject data, ExtendedDataEntity dataEntity, Map<Long, Map<String, BigDecimal>> bizItemGroupSubmitValMap) {
        Map<String, BigDecimal> submitValMap = bizItemGroupSubmitValMap.get(bizItemId);
        if(submitValMap == null || submitValMap.size() == 0){
            //业务数据模板不存在
            return ;
        }

        // A flag of "1" marks the bound as empty, so any stored decimal is ignored.
        // buildMaxAndMinInputData sets the flag to "0" when it parses the input string.
        BigDecimal minVal = null;
        String isMinValNull = data.getString("isminvalnull");
        if(!SWCStringUtils.equals(isMinValNull,"1")){
            minVal  = data.getBigDecimal("minvalue");
        }

        BigDecimal maxVal = null;
        String isMaxValNull = data.getString("ismaxvalnull");
        if(!SWCStringUtils.equals(isMaxValNull,"1")){
            maxVal  = data.getBigDecimal("maxvalue");
        }

        if(minVal == null && maxVal == null){
            return ;
        }

        String scaleLimit = data.getString("scalelimit");
        // Without a scale limit checkData has already rejected the item, and there is no scale to
        // format with.
        if(SWCStringUtils.isEmpty(scaleLimit)){
            return ;
        }
        // The scale only formats the submitted value in the message. The comparisons use the
        // unrounded values.
        int scale = Integer.parseInt(scaleLimit);

        BigDecimal submitMinVal = submitValMap.get("submitMinValue");
        BigDecimal submitMaxVal = submitValMap.get("submitMaxValue");
        // Example: minimum 10 against a submitted minimum 5 is rejected because 10 > 5, and with
        // scale limit 2 the message shows 5.00. A minimum of 5 or less passes.
        if(minVal != null  && submitMinVal != null && minVal.compareTo(submitMinVal) > 0){
            //业务数据模板提报最大/最小值为“{0}”，请确保“最小输入值”不大于此数。
            String errorMsgStr = ResManager.loadKDString("业务数据模板提报最大/最小输入值为“{0}”，请确保“最小输入值”不大于此数。", "BizItemValidator_56", "swc-hsbs-opplugin", new Object[0]);
            String errorMsg = MessageFormat.format(errorMsgStr,
                    submitMinVal.setScale(scale,BigDecimal.ROUND_HALF_UP).toPlainString());
            this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
        }

        // Example: maximum 100 against a submitted maximum 120.456 fails, and with scale 2 the
        // message shows 120.46 after HALF_UP rounding. A maximum of 120.456 or more passes.
        if(maxVal != null  && submitMaxVal != null && maxVal.compareTo(submitMaxVal) < 0){
            //业务数据模板提报最大/最小值为“{0}”，请确保“最大输入值”不小于此数。
            String errorMsgStr = ResManager.loadKDString("业务数据模板限定的提报最大/最小输入值为“{0}”，请确保“最大输入值”不小于此数。", "BizItemValidator_53", "swc-hsbs-opplugin", new Object[0]);
            String errorMsg = MessageFormat.format(errorMsgStr,
                    submitMaxVal.setScale(scale,BigDecimal.ROUND_HALF_UP).toPlainString());
            this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
        }
    }

    /**
     * 业务项目对应的提报数据聚合
     * @param allDataMap 所有数据
     * @param bizItemGroupSubmitValMap 最值结果
     */
    private void getBizItemGroupSubmitDatas(Map<Long, DynamicObject> allDataMap, Map<Long, Map<String, BigDecimal>> bizItemGroupSubmitValMap, Map<Long, Map<String, Date>> bizItemGroupSubmitDateMap) {
        // Ids come from the stored-copy map, so only items stored with enable "1" or "10" are
        // looked up. The two maps passed in are the ones the save loop reads afterwards.
        Set<Long> bizItemIdSet = allDataMap.keySet();
        BizItemService service = new BizItemService();
        service.getBizItemGroupSubmitVal(bizItemIdSet,bizItemGroupSubmitValMap);
        service.getBizItemGroupSubmitDate(bizItemIdSet,bizItemGroupSubmitDateMap);
    }

    /**
     * 校验属性或加属性的数量
     */
    private void checkPropCount(DynamicObject data, ExtendedDataEntity dataEntity) {
        boolean isExtProp = data.getBoolean("isextprop");
        // Properties are checked only when the extended-property flag is on. The count must then
        // be at least one and at most ADDPROP_MAXCOUNT, so 50 entries pass and 51 fail.
        if(isExtProp){
            DynamicObjectCollection bizItemPropColl = data.getDynamicObjectCollection("bizitempropentry");
            if(bizItemPropColl == null || bizItemPropColl.size() == 0){
                //请添加至少一个业务项目属性。
                String errorMsg = ResManager.loadKDString("请添加至少一个业务项目属性。", "BizItemValidator_30", "swc-hsbs-opplugin", new Object[0]);
                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                // Returning here keeps a null collection away from the size check below.
                return;
            }
             if(bizItemPropColl.size()  > ADDPROP_MAXCOUNT){
                //最多支持添加50个关联属性，请重新选择。
                String errorMsg = ResManager.loadKDString("最多支持添加50个关联属性，请重新选择。", "BizItemValidator_31", "swc-hsbs-opplugin", new Object[0]);
                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            }
        }
    }

    private void checkSalaryStd(DynamicObject data, ExtendedDataEntity dataEntity){
        String cycle = data.getString("cycle");
        String issalarystd = data.getString("issalarystd");
        // Only the exact pair cycle "0" and salary standard "1" is rejected. Empty or other values
        // pass.
        if(SWCStringUtils.equals(cycle,"0") && SWCStringUtils.equals(issalarystd,"1")){
            //业务项目为非循环项目时，“薪酬标准”必须为否。
            String errorMsg = ResManager.loadKDString("业务项目为非循环项目时，“薪酬标准”必须为否。", "BizItemValidator_29", "swc-hsbs-opplugin", new Object[0]);
            this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
        }
    }

    private void checkData(DynamicObject data, ExtendedDataEntity dataEntity) {
        // The branches match the data type's display name against the enum descriptions, unlike
        // checkImportVal, which matches on the type id.
        String dataType = data.getString("datatype.name");

        if(SWCStringUtils.isEmpty(dataType)){
            return;
        }

        if(dataType.equals(DataTypeEnum.TEXT.getDesc())) {
            Integer dataLength = (Integer) data.get("datalength");
            // The allowed range is (0,255], so 0 and 256 fail while 1 and 255 pass. The early
            // return skips the multiple-input check at the end.
            if(dataLength == null || dataLength <= 0 || dataLength > 255){
                //数据类型为文本时，数据长度的数值范围为(0,255]。
                String errorMsg = ResManager.loadKDString("数据类型为文本时，数据长度的数值范围为(0,255]。", "BizItemValidator_3", "swc-hsbs-opplugin", new Object[0]);
                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                return;
            }
        }else if(dataType.equals(DataTypeEnum.DATE.getDesc())) {
            Date earliestDate = data.getDate("earliestdate");
            Date lastDate = data.getDate("lastdate");
            // Equal dates pass because before is strict. Only a latest date strictly earlier than
            // the earliest fails, and the return then skips the multiple-input check.
            if(earliestDate != null && lastDate != null && lastDate.before(earliestDate)){
                //最晚日期必须晚于最早日期。
                this.addMessage(dataEntity, ResManager.loadKDString("最晚日期必须晚于最早日期。", "BizItemValidator_16", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
                return;
            }
        }else if(dataType.equals(DataTypeEnum.NUMBERIC.getDesc()) && this.checkMaxValueAndMinValueIsNumeric(data,dataEntity)) {
            String maxValue = data.getString("inputmaxval");
            String minValue = data.getString("inputminval");
            // regx1 matches negative zero such as "-0" or "-0.00", which is rejected even though
            // it is numerically valid.
            String regx1="-0(\\.0*)?";
            // regx2 allows an optional sign, then an integer part of a single 0 or 1 to 13 digits
            // without a leading zero, then an optional fraction of up to 10 digits. Example:
            // "123.45" passes, while "0012" and a 14-digit integer fail.
            String regx2="^([+-])?(([1-9]{1}\\d{0,12})|(0{1}))(\\.\\d{0,10})?$";
            // By operator precedence this reads as (max given and invalid) or (min given and
            // invalid). One message covers both bounds.
            if(!maxValue.isEmpty() && (maxValue.matches(regx1) || !maxValue.matches(regx2)) || (!minValue.isEmpty() && (minValue.matches(regx1) || !minValue.matches(regx2)))) {
                //输入值不合法。整数部分最大为13位，小数部分最大为10位。
                this.addMessage(dataEntity, ResManager.loadKDString("输入值不合法。整数部分最大为13位，小数部分最大为10位。", "BizItemValidator_22", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
            }

            String scaleLimit = data.getString("scalelimit");
            if(!SWCStringUtils.isEmpty(scaleLimit)){
                int scaleLimitVal = Integer.parseInt(scaleLimit);
                if (!SWCStringUtils.isEmpty(minValue)) {
                    // scale counts trailing zeros: "1.50" has scale 2, so with a limit of 1 it
                    // fails even though its value needs only one place.
                    int minValueScale = new BigDecimal(minValue).scale();
                    if (minValueScale > scaleLimitVal) {
                        //最小输入值不符合小数位数限制。
                        this.addMessage(dataEntity, ResManager.loadKDString("最小输入值不符合小数位数限制。", "BizItemValidator_24", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
                    }
                }
                if (!SWCStringUtils.isEmpty(maxValue)) {
                    int maxValueScale = new BigDecimal(maxValue).scale();
                    if (maxValueScale > scaleLimitVal) {
                        //最大输入值不符合小数位数限制。
                        this.addMessage(dataEntity, ResManager.loadKDString("最大输入值不符合小数位数限制。", "BizItemValidator_25", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
                    }
                }
            }else{
                //数据类型为数值时，“小数位数限制”必填。
                this.addMessage(dataEntity, ResManager.loadKDString("数据类型为数值时，“小数位数限制”必填。", "BizItemValidator_27", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
            }
            // The comparison is by value, so "1.0" against "1" counts as equal and passes.
            if (!maxValue.isEmpty() && !minValue.isEmpty() && new BigDecimal(maxValue).compareTo(new BigDecimal(minValue)) < 0){
                //最大输入值不可小于最小输入值。
                this.addMessage(dataEntity, ResManager.loadKDString("最大输入值不可小于最小输入值。", "BizItemValidator_5", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
            }
        }
        String multipleinput = data.getString("multipleinput");
        int maxinputtime = data.getInt("maxinputtime");
        // Every numeric item reaches this check, and so do text and date items without errors. A
        // multiple-input item needs a maximum of at least 2, so 0 or 1 fails.
        if(SWCStringUtils.equals(multipleinput,"1") && maxinputtime < 2) {
            //多次输入值为“是”时，请填写最大输入次数值不小于2的整数。
            this.addMessage(dataEntity, ResManager.loadKDString("多次输入值为“是”时，请填写最大输入次数值不小于2的整数。", "BizItemValidator_20", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
            return;
        }
    }

    /**
     * 校验“国家\地区类型”和“国家/地区”逻辑
     * @param data 数据
     * @param dataEntity 数据实参
     */
    private void checkAreaType(DynamicObject oldData,DynamicObject data, ExtendedDataEntity dataEntity) {

        String errorMsg = null;
        // Only the first problem is reported. A changed area type is checked before a changed
        // country, and both checks apply only when a stored copy exists.
        if(oldData != null && !SWCStringUtils.equals(data.getString("areatype"),oldData.getString("areatype"))){
            //不可更新国家/地区类型
            errorMsg = ResManager.loadKDString("不可更新国家/地区类型。", "BizItemValidator_14", "swc-hsbs-opplugin", new Object[0]);
            this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            return ;
            // 不可更新国家/地区
        } else if(oldData != null && data.getLong("country.id") != oldData.getLong("country.id")){
            errorMsg = ResManager.loadKDString("不可更新国家/地区。", "BizItemValidator_15", "swc-hsbs-opplugin", new Object[0]);
            this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            return ;
            // 国家/地区类型为指定时，国家/地区非空值
        } else if("2".equals(data.getString("areatype"))){
            if (data.getDynamicObject("country") == null || data.getLong("country.id") == 0) {
                errorMsg = ResManager.loadKDString("国家/地区类型为指定时，国家/地区不可为空。", "BizItemValidator_0", "swc-hsbs-opplugin", new Object[0]);
                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                return ;
            }
        } else {
            if (data.getDynamicObject("country") != null && data.getLong("country.id") != 0) {
                errorMsg = ResManager.loadKDString("国家/地区类型为通用时，国家/地区不可录入（更新导入请填写NULL）。", "BizItemValidator_58", "swc-hsbs-opplugin", new Object[0]);
                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                return ;
            }
        }
    }

    /**
     * 获取所有修改的业务项目
     */
    private Map<Long, DynamicObject> getAllDataMap(ExtendedDataEntity[] dataEntities){
        // Empty input gives an empty map, so callers can use the result without null checks.
        if(dataEntities == null || dataEntities.length == 0){
            return new HashMap<>(0);
        }
        List<Long> dataIdList =  Arrays.stream(dataEntities)
                .map(dataEntity -> dataEntity.getDataEntity().getLong("id")).collect(Collectors.toList());

        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_bizitem");
        QFilter filter = new QFilter("id", "in", dataIdList);
        // Only rows whose stored enable is "1" or "10" are loaded. Other existing ids and ids not
        // yet stored are left out.
        filter.and("enable","in",new String[] {"1","10"});
        // These fields cover what the later checks compare against the incoming record, including
        // area type, country, data type, data length, cycle and classification.
        DynamicObject[] unabledChangeDataArray = helper.query("id,bizitemcategory.id,applylevel,datatype.id,areatype,country.id,enable,datalength,cycle,oneoffconsume,classification", new QFilter[]{ filter });
        //无业务项目启用或提交
        if(unabledChangeDataArray == null || unabledChangeDataArray.length == 0){
            return new HashMap<>(0);
        }

        return  Arrays.stream(unabledChangeDataArray)
                .collect(Collectors.toMap(unabledChangeData->unabledChangeData.getLong("id"),
                        unabledChangeData->unabledChangeData));
    }

    /**
     *  业务项目为启用状态时，检查考勤分类、数据类型、数据长度、循环是否可维护
     */
    private boolean checkEnabledModify(ExtendedDataEntity dataEntity,Map<Long, DynamicObject> allDataMap){
        DynamicObject data = dataEntity.getDataEntity();
        long dataId =data.getLong("id");
        boolean tag = true;
        // Items with no stored copy, and incoming records whose enable is "10", skip these rules
        // and count as passing.
        if(!allDataMap.containsKey(dataId) || SWCStringUtils.equals("10",data.getString("enable"))){
            return tag;
        }
        String errorMsg = null;
        DynamicObject oldData = allDataMap.get(dataId);
        //考勤分类为考勤时
        if(SWCStringUtils.equals("1",oldData.getString("classification"))){
            //此项目为“考勤业务项目”，不可在业务项目列表页面更新。
            errorMsg = ResManager.loadKDString("此项目为“考勤业务项目”，不可在业务项目列表页面更新。", "BizItemValidator_52", "swc-hsbs-opplugin", new Object[0]);
            this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            tag = false;
            //不可修改数据类型
        }else if(data.getLong("datatype.id") != oldData.getLong("datatype.id")){
            //业务项目已启用，不可更新“数据类型”。
            errorMsg = ResManager.loadKDString("业务项目已启用，不可更新“数据类型”。", "BizItemValidator_13", "swc-hsbs-opplugin", new Object[0]);
            this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            tag = false;
            // 不可更新数据长度
        }else if(data.getInt("datalength") != oldData.getInt("datalength")) {
            //业务项目已启用，不可更新“数据长度”。
            errorMsg = ResManager.loadKDString("业务项目已启用，不可更新“数据长度”。", "BizItemValidator_50", "swc-hsbs-opplugin", new Object[0]);
            this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            tag = false;
            // 不可更新循环字段属性
        }else if(!StringUtils.equals(data.getString("cycle"),oldData.getString("cycle"))){
            //业务项目已启用，不可更新“循环”字段属性。
            errorMsg = ResManager.loadKDString("业务项目已启用，不可更新“循环”字段属性。", "BizItemValidator_51", "swc-hsbs-opplugin", new Object[0]);
            this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            tag = false;
        }
        // The else-if chain reports only the first forbidden change. For example, a stored
        // classification "1" item gets only that message even if its data type also changed.
        return tag;
    }

    /**
     * 校验删除
     */
    private void deleteValidator(ExtendedDataEntity[] dataEntities) {
        if(dataEntities == null || dataEntities.length == 0){
            return ;
        }
        // Ids are split by the cycle flag because cyclic and non-cyclic items are referenced from
        // different business data entities.
        List<Long> recurIdList = new ArrayList<>(dataEntities.length);
        List<Long> nonRecurIdList = new ArrayList<>(dataEntities.length);
        for(ExtendedDataEntity dataEntity:dataEntities){
            DynamicObject dataObj = dataEntity.getDataEntity();
            boolean isCycle = dataObj.getBoolean("cycle");
            if(isCycle){
                recurIdList.add(dataObj.getLong("id"));
            }else{
                nonRecurIdList.add(dataObj.getLong("id"));
            }
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_recurbizdata");
        Map<Long, List<DynamicObject>> usedRecurBizDataListMap = null;
        if(recurIdList.size() > 0){
            // Referencing rows are grouped by item id. Only the first row of each group is used
            // later, for the person name in the message.
            DynamicObjectCollection bizDatas = helper.queryOriginalCollection("bizitem.id,salaryfile.person.name", new QFilter[]{new QFilter("bizitem", "in", recurIdList)});
            usedRecurBizDataListMap = bizDatas.stream()
                    .collect(Collectors.groupingBy(usedBizData -> usedBizData.getLong("bizitem.id")));
        }

        Map<Long, List<DynamicObject>> usedNonRecurBizDataListMap = null;
        if(nonRecurIdList.size() > 0){
            //非循环项目处理
            helper.setEntityName("hsas_nonrecurbizdata");
            DynamicObjectCollection bizDatas = helper.queryOriginalCollection("bizitem.id,salaryfile.person.name", new QFilter[]{new QFilter("bizitem", "in", nonRecurIdList)});
            usedNonRecurBizDataListMap = bizDatas.stream()
                    .collect(Collectors.groupingBy(usedBizData -> usedBizData.getLong("bizitem.id")));
        }

        // An item gets no message when no row references it, or when the map for its kind was
        // never built because no item of that kind was being deleted.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            String errorMsg = null;
            DynamicObject data = dataEntity.getDataEntity();
            boolean isCycle = data.getBoolean("cycle");
            Long itemId = data.getLong("id");
            if(isCycle){
                //循环项目是否被使用处理
                if(usedRecurBizDataListMap != null && usedRecurBizDataListMap.containsKey(itemId)){
                    // Example: if two salary files reference a cyclic item, only the person name
                    // from the first row returned appears in the message.
                    errorMsg = MessageFormat.format(ResManager.loadKDString("存在引用不能被删除，{0}的业务数据引用了此资料数据。", "BizItemValidator_10", "swc-hsbs-opplugin", new Object[0]), usedRecurBizDataListMap.get(data.getLong("id")).get(0).getString("salaryfile.person.name"));
                }
            }else{
                //非循环项目是否被使用处理
                if(usedNonRecurBizDataListMap != null && usedNonRecurBizDataListMap.containsKey(itemId)){
                    // Same rule as the cyclic case, using the non-recurring map.
                    errorMsg = MessageFormat.format(ResManager.loadKDString("存在引用不能被删除，{0}的业务数据引用了此资料数据。", "BizItemValidator_10", "swc-hsbs-opplugin", new Object[0]), usedNonRecurBizDataListMap.get(data.getLong("id")).get(0).getString("salaryfile.person.name"));
                }
            }
            if (errorMsg != null) {
                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            }
        }
    }
}
