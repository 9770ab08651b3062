/*
 * Validates salary items on save and submit, adding error messages and also rewriting fields in
 * place before the save goes on. importValidate picks a path from the importtype option. Override
 * imports compare each row with the stored item of the same number, to stop changes to the taxtag
 * and calblock fields. Other imports and plain saves go through checkDataEntity. Both paths run
 * checkAndDealData and checkAreaTypeAndCountry on each row, with the tax-service status worked out
 * per row. checkStatisticsTag is skipped only for override rows rejected for changed tax fields.
 * On import, missing precision and rounding get defaults, while a plain save reports them as
 * errors.
 */
package kd.swc.hsbs.opplugin.validator.basedata;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.lang.Lang;
import kd.swc.hsbp.business.taxservice.TaxCalServiceHelper;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.util.StringCheckUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;
import kd.swc.hsbs.business.salaryitem.SalaryItemHelper;
import kd.swc.hsbs.business.statistictag.StatisticsTagHelper;
import kd.swc.hsbs.common.enums.DataTypeEnum;

/**
 * @Description 保存前校验
 */
public class SalaryItemSaveValidator extends SWCDataBaseValidator {

    /**
     * Compared as a string against datalength, so a text item with length "0" is treated the same
     * as one with no length.
     */
    private static final String DATALENGTH_ZERO = "0";
    /**
     * areatype value for a general item. Such an item must have no country, and
     * getTaxCalEnableStatus always returns false for it.
     */
    private static final String FIELD_AREATYPE_GENERAL = "1";
    /**
     * areatype value for an item tied to one country. Such an item must have a country set.
     */
    private static final String FIELD_AREATYPE_ASSIGN = "2";

    /**
     * importtype values that send an import down the override path, where rows are compared with
     * stored items.
     */
    public static final String IMPORT_TYPE_OVERRIDE = "override";
    public static final String IMPORT_TYPE_OVERRIDENEW = "overridenew";

    @Override
    public void validate() {
        // The base class checks run first, and the checks below add to its messages.
        super.validate();
        final String operateKey = this.getOperateKey();
        // Save and submit run the same checks.
        if ("save".equals(operateKey)|| "submit".equals(operateKey)) {
            final ExtendedDataEntity[] dataEntities = this.getDataEntities();
            importValidate(dataEntities);
        }
    }

    /**
     * 校验地区类型和国家/地区是否匹配
     * @param dataEntity
     */
    private void checkAreaTypeAndCountry(ExtendedDataEntity dataEntity ){
        DynamicObject obj = dataEntity.getDataEntity();
        String areatype = obj.getString("areatype");
        if (SWCStringUtils.isEmpty(areatype)){
            String errorMsg = ResManager.loadKDString("请正确填写国家/地区内容。", "SalaryItemSaveValidator_15", "swc-hsbs-opplugin");
            addErrorMessage(dataEntity, String.format(Locale.ROOT, errorMsg, obj.getString("name")));
        }
        long countryId = obj.getLong("country.id");
        // An assigned area type needs a country, and country.id 0 means none was chosen.
        if (SWCStringUtils.endsWithIgnoreCase(FIELD_AREATYPE_ASSIGN, areatype)
                && 0L == countryId) {
            String errorMsg = ResManager.loadKDString("请正确填写国家/地区内容。", "SalaryItemSaveValidator_15", "swc-hsbs-opplugin");
            addErrorMessage(dataEntity, String.format(Locale.ROOT, errorMsg, obj.getString("name")));
        }
        // A general item must not carry a country, so any non-zero country.id is rejected.
        if (SWCStringUtils.endsWithIgnoreCase(FIELD_AREATYPE_GENERAL, areatype)
                && 0L != countryId) {
            String errorMsg = ResManager.loadKDString("请正确填写国家/地区内容。", "SalaryItemSaveValidator_15", "swc-hsbs-opplugin");
            addErrorMessage(dataEntity, String.format(Locale.ROOT, errorMsg, obj.getString("name")));
        }
    }

    /**
     * Checks one row's data-type fields, name, number and tax tag, and clears or fills fields in
     * place. The row is stored in nameMap under its name, so a later row with the same name
     * replaces the earlier one. isImport turns missing precision and rounding from errors into
     * defaults.
     */
    private void checkAndDealData(ExtendedDataEntity dataEntity, Map<String, ExtendedDataEntity> nameMap,
                                  Boolean taxCalEnableStatus, boolean isImport) {
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        nameMap.put(dynamicObject.getString("name"), dataEntity);

        DynamicObject dataTypeData = dynamicObject.getDynamicObject("datatype");
        long dataTypeId = dataTypeData.getLong("id");
        DynamicObject dataPrecisionData = dynamicObject.getDynamicObject("dataprecision");
        DynamicObject dataRoundData = dynamicObject.getDynamicObject("dataround");
        String dataLength = dynamicObject.getString("datalength");

        // The text type needs a non-zero length. Precision and rounding don't apply to text, so
        // they are cleared.
        if (DataTypeEnum.TEXT.getCode() == dataTypeId) {
            if (dataLength == null || DATALENGTH_ZERO.equals(dataLength)) {
                String msg = ResManager.loadKDString("数据类型为文本时，数据长度不能为空且不能为0。",
                        "SalaryItemSaveValidator_0", "swc-hsbs-opplugin");
                addErrorMessage(dataEntity, msg);
            }
            dynamicObject.set("dataprecision", null);
            dynamicObject.set("dataround", null);
        } else if (DataTypeEnum.NUMBERIC.getCode() == dataTypeId || 1020L == dataTypeId) {
            // Fills the {0} placeholder in the precision and rounding messages below.
            String name = DataTypeEnum.NUMBERIC.getCode() == dataTypeId ?
                    ResManager.loadKDString("数值", "SalaryItemSaveValidator_1", "swc-hsbs-opplugin")
                    : ResManager.loadKDString("金额", "SalaryItemSaveValidator_2", "swc-hsbs-opplugin");
            if ( DataTypeEnum.NUMBERIC.getCode() == dataTypeId ) {
                if (isImport && dataPrecisionData == null) {
                    dynamicObject.set("dataprecision", 1030L);
                } else if (!isImport && dataPrecisionData == null) {
                    String msg = ResManager.loadKDString("数据类型为{0}时，数据精度不能为空。",
                            "SalaryItemSaveValidator_5", "swc-hsbs-opplugin", name);
                    addErrorMessage(dataEntity, msg);
                }
            }
            if (1020L == dataTypeId) {
                dynamicObject.set("dataprecision", null);
            }
            // dataRoundData was read before any set call, so these checks look at the row as it
            // came in, not at the values just filled.
            if (isImport && dataRoundData == null)  {
                dynamicObject.set("dataround", 1010L);
            }
            if (dataRoundData == null && !isImport) {
                String msg = ResManager.loadKDString("数据类型为{0}时，精度尾差处理不能为空。",
                        "SalaryItemSaveValidator_6", "swc-hsbs-opplugin", name);
                addErrorMessage(dataEntity, msg);
            }
        } else if (1040L == dataTypeId || DataTypeEnum.DATE.getCode() == dataTypeId || 1060L == dataTypeId) {
            // Types 1040, date and 1060 drop precision and rounding. Only 1040 keeps its length.
            if (1040L != dataTypeId) {
                dynamicObject.set("datalength", null);
            }
            dynamicObject.set("dataprecision", null);
            dynamicObject.set("dataround", null);
        }
        // Runs for every data type, after the type-specific fields have been cleared or filled.
        checkTagAndPayoutInfo(dataEntity, dynamicObject, dataTypeId);
        String name = dynamicObject.getString("name");
        // A name with bracket characters is reported through addMessage, not addErrorMessage. The
        // brackets the message lists depend on whether the request language is simplified or
        // traditional Chinese.
        if (StringCheckUtils.checkNameIsContainSpecialChar(name)) {
            final String msg;
            if(!Lang.zh_CN.equals(RequestContext.get().getLang())&&!Lang.zh_TW.equals(RequestContext.get().getLang())){
                msg = ResManager.loadKDString("名称不能包含特殊字符“[”、“]”。", "SalaryItemSaveValidator_28", "swc-hsbs-opplugin");
            }else{
                msg = ResManager.loadKDString("名称不能包含特殊字符“【”、“[”、“]”、“】”。", "SalaryItemSaveValidator_12", "swc-hsbs-opplugin");
            }
            addMessage(dataEntity, msg);
        }
        String number = dynamicObject.getString("number");
        // The number must not contain spaces or characters that StringCheckUtils rejects for Java
        // variable names.
        if (StringCheckUtils.checkNumberIsContainJavaVariableForbidChar(number)) {
            addErrorMessage(dataEntity, ResManager.loadKDString("编码不能包含空格和特殊字符",
                    "SalaryItemSaveValidator_14", "swc-hsbs-opplugin"));
        }

        // 校验报税标签选项
        if (taxCalEnableStatus) {
            String isPayOutItem = dynamicObject.getString("ispayoutitem");
            String taxTag = dynamicObject.getString("taxtag");
            if (SWCStringUtils.equals("2", taxTag) && !SWCStringUtils.equals("0", isPayOutItem)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("当个税标签为个税结果项目时，实发项目只能为否。",
                        "SalaryItemSaveValidator_20", "swc-hsbs-opplugin"));
            }
        } else {
            String taxTag = dynamicObject.getString("taxtag");
            if (!SWCStringUtils.equals("0", taxTag)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("个税服务开关未开启，无法使用个税标签功能。",
                        "SalaryItemSaveValidator_23", "swc-hsbs-opplugin"));
            }
        }
    }

    private void checkTagAndPayoutInfo(ExtendedDataEntity dataEntity, DynamicObject dynamicObject, long dataTypeId) {
        String ispayoutitem = dynamicObject.getString("ispayoutitem");//实发项目
        // An ispayoutitem value of "1" is accepted only when the data type is 1020. Any other
        // value of ispayoutitem passes whatever the type.
        if (SWCStringUtils.equals( "1", ispayoutitem) && 1020L != dataTypeId) {
            addErrorMessage(dataEntity, ResManager.loadKDString("薪酬项目若为实发项目，数据类型应为金额型。", "SalaryItemSaveValidator_10", "swc-hsbs-opplugin"));
        }
    }

    private void importValidate(ExtendedDataEntity[] dataEntities) {
        Map<String, ExtendedDataEntity> nameMap = new HashMap<>();
        // Without the importtype variable this is a plain save or submit, so missing precision and
        // rounding are reported as errors.
        if (getOption().containsVariable("importtype")) {
            String importType = getOption().getVariableValue("importtype");
            // 覆盖导入
            if (SWCStringUtils.equals(IMPORT_TYPE_OVERRIDE, importType) || SWCStringUtils.equals(IMPORT_TYPE_OVERRIDENEW, importType)) {
                checkImportData(dataEntities, nameMap);
            } else {
                // Other import types are checked like a save, except that import defaults fill
                // missing precision and rounding.
                checkDataEntity(dataEntities, nameMap, true);
            }
        } else {
            checkDataEntity(dataEntities, nameMap, false);
        }
    }

    /**
     * @param dataEntities 数据实体
     * @param nameMap 名称
     */
    private void checkDataEntity(ExtendedDataEntity[] dataEntities, Map<String, ExtendedDataEntity> nameMap, boolean isImport) {
        // 有效标签层级
        Set<Long> effectiveTagLevelIdSet = StatisticsTagHelper.getEffectiveTagLevelIdSet();
        // The effective tag-level set is loaded once and reused for every row in the batch.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // Tax status is looked up per row, so rows with different countries can get different
            // results.
            Boolean taxCalEnableStatus = getTaxCalEnableStatus(dataEntity); // 个税服务状态
            checkAndDealData(dataEntity,nameMap, taxCalEnableStatus, isImport);
            checkAreaTypeAndCountry(dataEntity);
            checkStatisticsTag(dataEntity, effectiveTagLevelIdSet);
        }
    }

    /**
     * 获取所属国家/地区的个税服务状态，通用或未指定国家/地区时为否
     */
    private Boolean getTaxCalEnableStatus(ExtendedDataEntity dataEntity) {
        DynamicObject dataObj = dataEntity.getDataEntity();
        String areaType = dataObj.getString("areatype");
        Boolean taxCalEnableStatus = Boolean.FALSE;
        if (SWCStringUtils.isEmpty(areaType) || SWCStringUtils.equals(areaType, FIELD_AREATYPE_GENERAL)) {
            return taxCalEnableStatus;
        } else if (SWCStringUtils.equals(areaType, FIELD_AREATYPE_ASSIGN)) {
            DynamicObject countryObj = dataObj.getDynamicObject("country");
            if (SWCObjectUtils.isEmpty(countryObj)) {
                return taxCalEnableStatus;
            }
            long countryId = countryObj.getLong("id");
            // Only an assigned area type with a country asks the tax service helper. Any other
            // non-empty area type falls through and returns false.
            taxCalEnableStatus = TaxCalServiceHelper.getTaxCalEnableStatusByCountryId(countryId);
        }
        return taxCalEnableStatus;
    }

    /**
     * 导入时，判断是否能修改个税字段
     *
     * @param dataEntities 数据实体
     */
    private void checkImportData(ExtendedDataEntity[] dataEntities, Map<String, ExtendedDataEntity> nameMap) {
        // 收集导入数据的薪酬项目编码，用于查询数据库
        Set<String> numbers = Arrays.stream(dataEntities)
                .map(param -> param.getDataEntity().getString("number"))
                .collect(Collectors.toSet());
        // 获取已存在的薪酬项目，校验不允许修改个税字段
        SalaryItemHelper salaryItemHelper = new SalaryItemHelper();
        // All stored items are fetched in one call by number, rather than one lookup per row.
        final DynamicObject[] salaryItemData = salaryItemHelper.getSalaryItemData(numbers);
        // Collectors.toMap throws IllegalStateException if two stored items share the same number.
        Map<String, DynamicObject> salaryItemMap = Arrays.stream (salaryItemData)
                .collect(Collectors.toMap(key -> key.getString("number"), value -> value));
        // 有效标签层级
        Set<Long> effectiveTagLevelIdSet = StatisticsTagHelper.getEffectiveTagLevelIdSet();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dataEntityObj = dataEntity.getDataEntity();
            // Rows without a data object are skipped and get no checks at all.
            if (dataEntityObj == null) {
                continue;
            }
            Boolean taxCalEnableStatus = getTaxCalEnableStatus(dataEntity); // 个税服务状态
            // Override rows always use import defaults for missing precision and rounding.
            checkAndDealData(dataEntity,nameMap, taxCalEnableStatus, true);
            checkAreaTypeAndCountry(dataEntity);
            String number = dataEntityObj.getString("number");
            DynamicObject dynamicObject = salaryItemMap.get(number);
            // Items with no stored match are new. They skip the tax-field comparison, but their
            // statistics tag is checked.
            if (dynamicObject == null) {
                checkStatisticsTag(dataEntity, effectiveTagLevelIdSet);
                continue;
            }
            String status = dynamicObject.getString("status");
            String enable = dynamicObject.getString("enable");
            String taxTagOld = dynamicObject.getString("taxtag");
            String calBlockOld = dynamicObject.getString("calblock");
            String taxTag = dataEntityObj.getString("taxtag");
            String calBlock = dataEntityObj.getString("calblock");
            // A stored item with status "A" and enable "10" may not change taxtag or calblock
            // while the tax service is off. For example, old taxtag "0" and new taxtag "1" is
            // rejected. This row then skips the statistics-tag check.
            if (SWCStringUtils.equals("A", status) && SWCStringUtils.equals("10", enable) && !taxCalEnableStatus
                    && (!SWCStringUtils.equals(taxTagOld, taxTag) || !SWCStringUtils.equals(calBlockOld, calBlock))) {
                String errorMsg = ResManager.loadKDString("未启用个税云计算服务，无法修改个税相关字段。",
                        "SalaryItemSaveValidator_18", "swc-hsbs-opplugin");
                this.addErrorMessage(dataEntity, errorMsg);
            } else if (SWCStringUtils.equals("A", status) && SWCStringUtils.equals("1", enable)
                    && (!SWCStringUtils.equals(taxTagOld, taxTag) || !SWCStringUtils.equals(calBlockOld, calBlock))) {
                String errorMsg = null;
                if (taxCalEnableStatus) {
                    errorMsg = ResManager.loadKDString("不允许修改个税相关字段。",
                            "SalaryItemSaveValidator_19", "swc-hsbs-opplugin");
                } else {
                    errorMsg = ResManager.loadKDString("未启用个税云计算服务，无法修改个税相关字段。",
                            "SalaryItemSaveValidator_18", "swc-hsbs-opplugin");
                }
                this.addErrorMessage(dataEntity, errorMsg);
            } else {
                // 校验报税标签选项
                if (taxCalEnableStatus) {
                    String isPayOutItem = dataEntityObj.getString("ispayoutitem");
                    if (SWCStringUtils.equals("2", taxTag) && !SWCStringUtils.equals("0", isPayOutItem)) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("当个税标签为个税结果项目时，实发项目只能为否。",
                                "SalaryItemSaveValidator_20", "swc-hsbs-opplugin"));
                    }
                } else {
                    if (!SWCStringUtils.equals("0", taxTag)) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("个税服务开关未开启，无法使用个税标签功能。",
                                "SalaryItemSaveValidator_23", "swc-hsbs-opplugin"));
                    }
                }
                // 校验统计标签
                checkStatisticsTag(dataEntity, effectiveTagLevelIdSet);
            }
        }
    }

    /**
     * 校验统计类别的国家/地区及权限
     */
    private void checkStatisticsTag(ExtendedDataEntity dataEntity, final Set<Long> effectiveTagLevelIdSet) {
        DynamicObject statisticsTag = dataEntity.getDataEntity().getDynamicObject("statisticstag");
        if (statisticsTag != null) {
            String areaType = statisticsTag.getString("areatype");
            DynamicObject country = statisticsTag.getDynamicObject("country");
            DynamicObject salaryItemCountry = dataEntity.getDataEntity().getDynamicObject("country");
            // The countries must match only when the tag is assigned to a country and the item has
            // one. A general tag, or an item without a country, passes. An assigned tag is
            // expected to carry a country here.
            if (FIELD_AREATYPE_ASSIGN.equals(areaType) && salaryItemCountry != null &&
                    country.getLong("id") != salaryItemCountry.getLong("id")) {
                addErrorMessage(dataEntity, ResManager.loadKDString("薪酬项目统计类别的国家/地区与薪酬项目的国家/地区不匹配，请重新检查后再导入数据。",
                        "SalaryItemSaveValidator_26", "swc-hsbs-opplugin"));
            }
            // A null set skips the permission check. Otherwise the tag's level id must be in the
            // effective set.
            if (effectiveTagLevelIdSet != null && !effectiveTagLevelIdSet.contains(statisticsTag.getLong("taglevel.id"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("该薪酬项目统计类别不在用户权限内，请检查权限后再导入数据。",
                        "SalaryItemSaveValidator_27", "swc-hsbs-opplugin"));
            }
        }
    }
}
