/*
 * Validates business item group records, the templates that list business items, for the save,
 * submit, audit and enable operations, adding a message to each data entity that breaks a rule.
 * validate picks the checks from the operation key; save and submit share the row-count,
 * duplicate, cycle, value-range and date-range checks. An option variable named save, when it
 * equals "true", turns off the permission and availability queries, the currency rules, and the
 * extra per-row checks that the code labels import. BizItemGroupService does the actual
 * comparisons of submitted bounds against a business item's own bounds. The checks share no state
 * beyond sets built inside a single method call.
 */
package kd.swc.hsbs.opplugin.validator.basedata.bizitemgroup;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;
import kd.swc.hsbs.common.enums.DataTypeEnum;
import kd.swc.hsbs.service.BizItemGroupService;

/**
 * 业务数据项目组validator
 **/
public class BizItemGroupValidator extends SWCDataBaseValidator {

    /**
     * Most rows allowed in entryentity; saveOrSubmitCheck compares the row count to it and also
     * prints it in the error message, so 101 rows fails and 100 passes.
     */
    public static int BIZITEM_MAX_NUMBER = 100;

    @Override
    public void validate() {
        super.validate();
        // Any key other than the four below gets only the base class checks from super.validate().
        String operateKey = getOperateKey();
        switch (operateKey) {
            // On save, submitValueAndDateCheck gets false, so it runs in import mode unless the
            // save variable is "true". checkImportData and currencyValidator also return at once
            // when that variable is set.
            case "save":
                saveOrSubmitCheck();
                submitValueAndDateCheck(false);
                checkImportData();
                currencyValidator();
                break;
            // Submit always turns import mode off in submitValueAndDateCheck. It also needs
            // modeltype to be filled, and it skips the organization and availability queries that
            // save runs.
            case "submit":
                saveOrSubmitCheck();
                submitValueAndDateCheck(true);
                importAndViewStyleCheck();
                currencyValidator();
                break;
            // Audit and enable only recheck the numeric and date bounds of each row, and report at
            // most one message per entity.
            case "audit":
            case "enable":
                auditAndEnableCheck();
                break;
            default:
                break;

        }
    }

    /**
     * 导入校验
     */
    private void checkImportData() {
        // An explicit save=true variable skips every check below. Other save calls, which the code
        // treats as imports, are checked against the user's permitted organizations and the
        // enabled base data.
        Map<String, String> variables = getOption().getVariables();
        String isSave = variables.get("save");
        if (SWCStringUtils.equals(isSave, Boolean.TRUE.toString()) ) {
            return ;
        }
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // Fetches the organizations the current user may use for this entity. When hasAllOrgPerm
        // is true, the id list is not consulted.
        HasPermOrgResult hasPermOrgResult = SWCPermissionServiceHelper.getPermOrgs(
                "29","/UHLXNRR9KPZ","hsbs_bizitemgroup", "47150e89000000ac");
        boolean hasAllOrg = hasPermOrgResult.hasAllOrgPerm();
        List<Long> allOrgIdList = hasPermOrgResult.getHasPermOrgs();
        Set<Long> allOrgSet = new HashSet<>(allOrgIdList);
        // Holds the create organization of each record that passed the permission test. The same
        // set later scopes both base data queries and decides which records fail at the top of the
        // second loop.
        Set<Long> orgIdSet = new HashSet<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bizItemGroupObj = dataEntity.getDataEntity();
            DynamicObject orgObj = bizItemGroupObj.getDynamicObject("createorg");
            Long orgId = orgObj.getLong("id");
            if (hasAllOrg) {
                orgIdSet.add(orgId);
            } else if (allOrgSet.contains(orgId)) {
                orgIdSet.add(orgId);
            }
        }
        // Selects only records with status C and enable 1. The same filter object is reused for
        // both the period type query and the business item query.
        QFilter qFilter = new QFilter("status", "=", "C");
        qFilter.and(new QFilter("enable", "=", "1"));
        // A null filter from the permission helper means no organization restriction, so the query
        // then runs with the status and enable filter alone.
        QFilter periodFilter = SWCPermissionServiceHelper.getBaseDataFilter("hsbs_calperiodtype", new ArrayList<>(orgIdSet), true);
        SWCDataServiceHelper peridHelper = new SWCDataServiceHelper("hsbs_calperiodtype");
        DynamicObjectCollection peridColl = null;
        if (periodFilter != null) {
            peridColl = peridHelper.queryOriginalCollection("id", new QFilter[]{qFilter, periodFilter});
        } else {
            peridColl = peridHelper.queryOriginalCollection("id", new QFilter[]{qFilter});
        }
        Set<Long> periodIdSet = new HashSet<>(16);
        if (peridColl != null) {
            for (DynamicObject peridObj :
                    peridColl) {
                periodIdSet.add(peridObj.getLong("id"));
            }
        }

        // Business items are loaded once with the same organization scope, so each row below is
        // checked by a set lookup instead of a query per row.
        QFilter bizItemFilter = SWCPermissionServiceHelper.getBaseDataFilter("hsbs_bizitem", new ArrayList<>(orgIdSet), true);
        SWCDataServiceHelper bizItemHelper = new SWCDataServiceHelper("hsbs_bizitem");
        DynamicObjectCollection bizItemColl = null;
        if (bizItemFilter != null) {
            bizItemColl = bizItemHelper.queryOriginalCollection("id", new QFilter[]{qFilter, bizItemFilter});
        } else {
            bizItemColl = bizItemHelper.queryOriginalCollection("id", new QFilter[]{qFilter});
        }
        Set<Long> bizItemIdSet = new HashSet<>(16);
        if (bizItemColl != null) {
            for (DynamicObject bizItemObj :
                    bizItemColl) {
                bizItemIdSet.add(bizItemObj.getLong("id"));
            }
        }

        // The checks go from record level to row level. An organization or period type failure
        // stops the record after a single message, while row failures are collected for every row.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bizItemGroupObj = dataEntity.getDataEntity();
            DynamicObject orgObj = bizItemGroupObj.getDynamicObject("createorg");
            Long orgId = orgObj.getLong("id");
            if (!orgIdSet.contains(orgId)) {
                String errorMsg = ResManager.loadKDString("没有该算发薪管理组织权限。", "BizItemGroupValidator_22", "swc-hsbs-opplugin");
                addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                continue;
            }
            // The period type must be among the enabled, audited period types visible to the
            // permitted organizations.
            DynamicObject periodObj = bizItemGroupObj.getDynamicObject("calperiodtype");
            Long periodId = periodObj.getLong("id");
            if (!periodIdSet.contains(periodId)) {
                String errorMsg = ResManager.loadKDString("期间类型在该算发薪管理组织下不可用。", "BizItemGroupValidator_23", "swc-hsbs-opplugin");
                addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                continue;
            }
            DynamicObjectCollection bizItemEntryColl = bizItemGroupObj.getDynamicObjectCollection("entryentity");
            if (bizItemEntryColl == null || bizItemEntryColl.size() == 0) {
                continue;
            }
            // Each row is tested on its own, so one record can get several messages, one per
            // unavailable item or per item with extended properties.
            for (DynamicObject bizItemEntryObj : bizItemEntryColl) {
                DynamicObject bizItemObj = bizItemEntryObj.getDynamicObject("bizitem");
                Long bizItemId = bizItemObj.getLong("id");
                // An unavailable item skips the extended property test for that row only, and the
                // next row is still checked.
                if (!bizItemIdSet.contains(bizItemId)) {
                    String errorMsg = ResManager.loadKDString("业务项目在该算发薪管理组织下不可用。", "BizItemGroupValidator_25", "swc-hsbs-opplugin");
                    addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                    continue;
                }
                boolean isextprop = bizItemObj.getBoolean("isextprop");
                if (isextprop) {
                    String errorMsg = ResManager.loadKDString("暂不支持添加带扩展属性的业务项目。", "BizItemGroupValidator_24", "swc-hsbs-opplugin");
                    addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                }
            }
        }
    }

    /**
     * 提交时，未设置导入和查看样式则提示先完成业务数据样式设置
     */
    private void importAndViewStyleCheck() {
        // Runs only on submit. An empty modeltype blocks submission until the import and view
        // style has been set.
        DynamicObject data = null;
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            data = dataEntity.getDataEntity();
            String modelType = data.getString("modeltype");
            if (SWCStringUtils.isEmpty(modelType)) {
                addMessage(dataEntity, ResManager.loadKDString("请先完成业务数据样式设置后再提交和启用。", "BizItemGroupValidator_19", "swc-hsbs-opplugin"), ErrorLevel.FatalError);
            }
        }

    }

    /**
     * Returns no result; it only adds messages. For each record it walks the rows in order and
     * stops at the first numeric or date row whose submitted bounds fail, so a record gets at most
     * one message.
     */
    private void auditAndEnableCheck(){
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject data = dataEntity.getDataEntity();
            DynamicObjectCollection entryColl = data.getDynamicObjectCollection("entryentity");
            // Calls size() without a null check, so every record reaching audit or enable must
            // carry an entryentity collection.
            for(int index = 0; index < entryColl.size(); ++index) {
                DynamicObject entryObj = entryColl.get(index);
                DynamicObject bizItemObj = entryObj.getDynamicObject("bizitem");
                if(!SWCObjectUtils.isEmpty(bizItemObj)) {
                    Long dataTypeId = bizItemObj.getLong("datatype.id");
                    // Only the numeric and date types are checked here.
                    if (dataTypeId == DataTypeEnum.NUMBERIC.getCode()) {
                        // Reuses the same service checks as submitMaxAndMinValueCheck, but gets
                        // only a pass or fail so that one general conflict message can be
                        // reported.
                        boolean submitValCheck = auditSubmitMaxAndMinValueCheck(entryObj, bizItemObj);
                        if (!submitValCheck) {
                            String errorMsg = ResManager.loadKDString("业务数据模板中的提报最大/最小输入值，提报最早/最晚日期与业务项目的值范围冲突（大于业务项目的值范围），请编辑调整。", "BizItemGroupValidator_37", "swc-hsbs-opplugin");
                            addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                            // Leaves the row loop of this record only; the next record is still
                            // checked.
                            break;
                        }
                        } else if (dataTypeId == DataTypeEnum.DATE.getCode()) {
                            boolean submitDateCheck = auditSubmitStartAndEndDateCheck(entryObj, bizItemObj);
                            if (!submitDateCheck) {
                                String errorMsg = ResManager.loadKDString("业务数据模板中的提报最大/最小输入值，提报最早/最晚日期与业务项目的值范围冲突（大于业务项目的值范围），请编辑调整。", "BizItemGroupValidator_37", "swc-hsbs-opplugin");
                                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                                break;
                            }
                        }
                    }

                }
            }
    }

    /**
     * 校验各数据类型的最大/最小输入值、提报最早/最晚日期；
     * 非数值、非日期类型仅在导入时校验未填写提报值和提报日期
     */
    private void submitValueAndDateCheck(boolean isSubmit) {
        // Import mode is true only for a save without save=true. With save=true or on submit,
        // messages get a row prefix and the scale check and the non-numeric, non-date checks are
        // skipped.
        Map<String, String> variables = getOption().getVariables();
        String isSave = variables.get("save");
        boolean isImport = true;
        if (StringUtils.equals(isSave, Boolean.TRUE.toString())) {
            isImport = false;
        } else if (isSubmit) {
            isImport = false;
        }
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject data = dataEntity.getDataEntity();
            DynamicObjectCollection entryColl = data.getDynamicObjectCollection("entryentity");
            // The index is passed on so that the row prefix can show index + 1, so the first row
            // reads as row 1.
            for (int index = 0; index < entryColl.size(); index++) {
                DynamicObject entryObj = entryColl.get(index);
                DynamicObject bizItemObj = entryObj.getDynamicObject("bizitem");
                if (SWCObjectUtils.isEmpty(bizItemObj)) {
                    continue;
                }
                Long dataTypeId = bizItemObj.getLong("datatype.id");
                // Rows without a business item are skipped above, so every row reaching this point
                // has a data type id to compare.
                if (dataTypeId == DataTypeEnum.NUMBERIC.getCode()) {
                    //数值类型
                    submitMaxAndMinValueCheck(dataEntity, entryObj, bizItemObj, index, isImport);
                } else if (dataTypeId == DataTypeEnum.DATE.getCode()) {
                    //日期类型
                    submitStartAndEndDateCheck(dataEntity, entryObj, bizItemObj, index, isImport);
                } else {
                    // Rows of other data types are checked only in import mode, where any filled
                    // bound or date is rejected.
                    if (isImport) {
                        otherDataTypeCheck(dataEntity, entryObj);
                    }
                }
            }

        }
    }

    /**
     * Runs the same three date checks as submitStartAndEndDateCheck but stops at the first failure
     * and returns false, without adding a message.
     */
    private boolean auditSubmitStartAndEndDateCheck(DynamicObject entryObj, DynamicObject bizItemObj) {
        BizItemGroupService service = new BizItemGroupService();
        Date submitStartDate = entryObj.getDate("submitstartdate");
        Date submitEndDate = entryObj.getDate("submitenddate");
        Date earliestDate = bizItemObj.getDate("earliestdate");
        Date lastDate = bizItemObj.getDate("lastdate");
        // First checks the start and end dates as a pair, then checks each one in turn against the
        // item's earliest and last dates.
        boolean dateCheck = service.checkSubmitStartAndEndDate(submitStartDate, submitEndDate);
        if (!dateCheck) {
            return false;
        }
        dateCheck = service.checkSubmitDateRange(earliestDate, lastDate, submitStartDate);
        if (!dateCheck) {
            return false;
        }
        dateCheck = service.checkSubmitDateRange(earliestDate, lastDate, submitEndDate);
        if (!dateCheck) {
            return false;
        }
        return true;
    }

    /**
     * 最早日期和最晚日期的校验
     *
     * @param dataEntity
     * @param entryObj
     * @param bizItemObj
     * @param index
     */
    private void submitStartAndEndDateCheck(ExtendedDataEntity dataEntity, DynamicObject entryObj, DynamicObject bizItemObj, int index, boolean isImport) {
        // With index 2 the prefix names row 3; it is prepended only when import mode is off.
        String preErrorMsg = MessageFormat.format(ResManager.loadKDString("“业务项目构成”第{0}行：","BizItemGroupValidator_30","swc-hsbs-opplugin"), index + 1);
        BizItemGroupService service = new BizItemGroupService();
        Date submitStartDate = entryObj.getDate("submitstartdate");
        Date submitEndDate = entryObj.getDate("submitenddate");
        // The three checks below do not return early, so one row can produce up to three messages:
        // one for the start and end order, and one each for the start and the end being out of
        // range.
        boolean dateCheck = service.checkSubmitStartAndEndDate(submitStartDate, submitEndDate);
        if (!dateCheck) {
            String errorMsg = ResManager.loadKDString("提报最晚日期应晚于提报最早日期。", "BizItemGroupValidator_34", "swc-hsbs-opplugin");
            if (isImport) {
                addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            } else {
                addMessage(dataEntity, preErrorMsg + errorMsg, ErrorLevel.FatalError);
            }
        }
        // The item's earliest and last dates are read from the business item itself, not from the
        // row.
        Date earliestDate = bizItemObj.getDate("earliestdate");
        Date lastDate = bizItemObj.getDate("lastdate");
        dateCheck = service.checkSubmitDateRange(earliestDate, lastDate, submitStartDate);
        if (!dateCheck) {
            String errorMsgStr = ResManager.loadKDString("请确保提报日期在项目日期范围内：{0}~{1}。", "BizItemGroupValidator_35", "swc-hsbs-opplugin");
            // A missing bound prints as a single space, so a range with no last date reads as
            // "2024-01-01~ " after formatting with yyyy-MM-dd.
            String errorMsg = MessageFormat.format(errorMsgStr, earliestDate == null ? ' ' : SWCDateTimeUtils.format(earliestDate, "yyyy-MM-dd"), lastDate == null ? ' ' : SWCDateTimeUtils.format(lastDate, "yyyy-MM-dd"));
            if (isImport) {
                addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            } else {
                addMessage(dataEntity, preErrorMsg + errorMsg, ErrorLevel.FatalError);
            }
        }
        // Same check for the end date. It uses its own resource key but has the same message text
        // as the start date check.
        dateCheck = service.checkSubmitDateRange(earliestDate, lastDate, submitEndDate);
        if (!dateCheck) {
            String errorMsgStr = ResManager.loadKDString("请确保提报日期在项目日期范围内：{0}~{1}。", "BizItemGroupValidator_36", "swc-hsbs-opplugin");
            String errorMsg = MessageFormat.format(errorMsgStr, earliestDate == null ? ' ' : SWCDateTimeUtils.format(earliestDate, "yyyy-MM-dd"), lastDate == null ? ' ' : SWCDateTimeUtils.format(lastDate, "yyyy-MM-dd"));
            if (isImport) {
                addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            } else {
                addMessage(dataEntity, preErrorMsg + errorMsg, ErrorLevel.FatalError);
            }
        }
    }

    /**
     * Boolean form of the numeric bound checks used by audit and enable. It returns false at the
     * first failing step and follows the same order as submitMaxAndMinValueCheck.
     */
    private boolean auditSubmitMaxAndMinValueCheck(DynamicObject entryObj, DynamicObject bizItemObj){
        BizItemGroupService service = new BizItemGroupService();
        BigDecimal submitMinVal = entryObj.getBigDecimal("submitminvalue");
        BigDecimal submitMaxVal = entryObj.getBigDecimal("submitmaxvalue");
        // A flag value of "1" leaves that item bound null instead of reading minvalue or maxvalue.
        // What a null bound means is decided inside BizItemGroupService.
        String isMinValNull = bizItemObj.getString("isminvalnull");
        String isMaxValNull = bizItemObj.getString("ismaxvalnull");
        BigDecimal itemMinVal = null;
        if(!SWCStringUtils.equals(isMinValNull, "1")) {
            itemMinVal = bizItemObj.getBigDecimal("minvalue");
        }
        BigDecimal itemMaxVal = null;
        if(!SWCStringUtils.equals(isMaxValNull, "1")) {
            itemMaxVal = bizItemObj.getBigDecimal("maxvalue");
        }
        boolean maxAndMinCheck = service.checkSubmitMaxAndMinVal(submitMinVal, submitMaxVal);
        if (!maxAndMinCheck) {
            return false;
        }
        maxAndMinCheck = service.checkSubmitValueRange(itemMinVal, itemMaxVal, submitMinVal);
        if (!maxAndMinCheck) {
            return false;
        }
        maxAndMinCheck = service.checkSubmitValueRange(itemMinVal, itemMaxVal, submitMaxVal);
        if (!maxAndMinCheck) {
            return false;
        }
        return true;
    }
    /**
     * 非数值类型:
     * 1、业务项目为非数值类型时，提报最大/最小输入值不录入
     * 2、提报最晚/最早日期不录入
     *
     * @param dataEntity
     * @param entryObj
     */
    private void otherDataTypeCheck(ExtendedDataEntity dataEntity, DynamicObject entryObj) {
        // Called only in import mode for rows that are neither numeric nor date. At most two
        // messages are added: one if either value bound is filled, one if either date is filled.
        BigDecimal submitMinVal = entryObj.getBigDecimal("submitminvalue");
        BigDecimal submitMaxVal = entryObj.getBigDecimal("submitmaxvalue");
        if (submitMinVal != null || submitMaxVal != null) {
            String errorMsg = ResManager.loadKDString("业务项目为非数值类型，请勿填写提报最大/最小输入值。", "BizItemGroupValidator_40", "swc-hsbs-opplugin");
            addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
        }
        Date submitStartDate = entryObj.getDate("submitstartdate");
        Date submitEndDate = entryObj.getDate("submitenddate");
        if (submitStartDate != null || submitEndDate != null) {
            String errorMsg = ResManager.loadKDString("请勿填写提报最早/最晚日期，业务项目为非日期类型。", "BizItemGroupValidator_41", "swc-hsbs-opplugin");
            addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
        }

    }

    /**
     * 提报最大输入值、提报最小输入值的校验：
     * 1、导入时校验提报最大/最小输入值的小数位数限制
     * 2、提报最小输入值与提报最大输入值的大小关系
     * 3、提报最小输入值、提报最大输入值在业务项目的最小值和最大值范围内
     *
     * @param dataEntity
     * @param entryObj
     * @param bizItemObj
     * @param index
     */
    private void submitMaxAndMinValueCheck(ExtendedDataEntity dataEntity, DynamicObject entryObj, DynamicObject bizItemObj, int index, boolean isImport) {
        // Prefix shown before each message when import mode is off; index 0 gives row 1.
        String preErrorMsg = MessageFormat.format(ResManager.loadKDString("“业务项目构成”第{0}行：", "BizItemGroupValidator_30", "swc-hsbs-opplugin"), index+1);
        BizItemGroupService service = new BizItemGroupService();
        String scaleLimit = bizItemObj.getString("scalelimit");
        // Integer.parseInt throws NumberFormatException if scalelimit is null or not numeric, so a
        // numeric business item must have it set before this check runs.
        int scale = Integer.parseInt(scaleLimit);
        BigDecimal submitMinVal = entryObj.getBigDecimal("submitminvalue");
        BigDecimal submitMaxVal = entryObj.getBigDecimal("submitmaxvalue");
        if (isImport) {
            if (submitMinVal != null) {
                // Trailing zeros are stripped before counting decimals. For example, 12.3400
                // becomes "12.34", which has two decimals and fails when scale is 1. The value
                // 100.00 becomes "100", which has no point and always passes.
                String submitMinValStr = submitMinVal.stripTrailingZeros().toPlainString();
                if (submitMinValStr.indexOf('.') != -1) {
                    String minValScale = submitMinValStr.substring(submitMinValStr.indexOf('.') + 1, submitMinValStr.length());
                    if (minValScale.length() > scale) {
                        String errorMsg = ResManager.loadKDString("“提报最小输入值”不符合小数位数限制。", "BizItemGroupValidator_38", "swc-hsbs-opplugin");
                        addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                    }
                }

            }
            if (submitMaxVal != null) {
                String submitMaxValStr = submitMaxVal.stripTrailingZeros().toPlainString();
                if (submitMaxValStr.indexOf('.') != -1) {
                    String maxValScale = submitMaxValStr.substring(submitMaxValStr.indexOf('.')+1, submitMaxValStr.length());
                    if (maxValScale.length() > scale) {
                        String errorMsg = ResManager.loadKDString("提报的最大输入值不符合小数位数限制。", "BizItemGroupValidator_39", "swc-hsbs-opplugin");
                        addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                    }
                }
            }
        }
        // The order check and the two range checks run one after another without returning early,
        // so one row can add three messages.
        boolean maxAndMinCheck = service.checkSubmitMaxAndMinVal(submitMinVal, submitMaxVal);
        if (!maxAndMinCheck) {
            String errorMsg = ResManager.loadKDString("提报最大输入值应≥提报最小输入值。", "BizItemGroupValidator_31", "swc-hsbs-opplugin");
            if (isImport) {
                addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            } else {
                addMessage(dataEntity, preErrorMsg + errorMsg, ErrorLevel.FatalError);
            }

        }
        // Bounds flagged "1" stay null here as well, so the numeric range check and the message
        // below both treat that side as missing.
        String isMinValNull = bizItemObj.getString("isminvalnull");
        String isMaxValNull = bizItemObj.getString("ismaxvalnull");
        BigDecimal itemMinVal = null;
        if(!SWCStringUtils.equals(isMinValNull, "1")) {
            itemMinVal = bizItemObj.getBigDecimal("minvalue");
        }
        BigDecimal itemMaxVal = null;
        if(!SWCStringUtils.equals(isMaxValNull, "1")) {
            itemMaxVal = bizItemObj.getBigDecimal("maxvalue");
        }
        maxAndMinCheck = service.checkSubmitValueRange(itemMinVal, itemMaxVal, submitMinVal);
        if (!maxAndMinCheck) {
            String errorMsgStr = ResManager.loadKDString("请确保输入值在项目的最大值{1}和最小值{0}之间。", "BizItemGroupValidator_32", "swc-hsbs-opplugin");
            // Item bounds are shown rounded half up to the item's scale; with scale 2, a minimum
            // of 0.125 prints as 0.13, and a missing bound prints as a space. In this message
            // template {0} is the minimum even though it appears after {1}.
            String errorMsg = MessageFormat.format(errorMsgStr, itemMinVal == null ? ' ' : itemMinVal.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString(),
                    itemMaxVal == null ? ' ' : itemMaxVal.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString());
            if (isImport) {
                addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            } else {
                addMessage(dataEntity, preErrorMsg + errorMsg, ErrorLevel.FatalError);
            }
        }
        // Checks the submitted maximum against the same item bounds, using its own message text.
        maxAndMinCheck = service.checkSubmitValueRange(itemMinVal, itemMaxVal, submitMaxVal);
        if (!maxAndMinCheck) {
            String errorMsgStr = ResManager.loadKDString("请确保提报的最大输入值在项目的最大和最小值范围内：{0}~{1}。", "BizItemGroupValidator_33", "swc-hsbs-opplugin");
            String errorMsg = MessageFormat.format(errorMsgStr, itemMinVal == null ? ' ' : itemMinVal.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString(),
                    itemMaxVal == null ? ' ' : itemMaxVal.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString());
            if (isImport) {
                addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            } else {
                addMessage(dataEntity, preErrorMsg + errorMsg, ErrorLevel.FatalError);
            }
        }

    }

    /**
     * Shared by save and submit. A record over the row limit gets only that message, and the
     * duplicate, cycle and model type checks are not run for it.
     */
    private void saveOrSubmitCheck() {
        DynamicObject data = null;
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            data = dataEntity.getDataEntity();
            DynamicObjectCollection entryEntity = data.getDynamicObjectCollection("entryentity");
            // A null entryentity passes this size test and is not looked at in the duplicate and
            // cycle checks that follow.
            if (entryEntity != null && entryEntity.size() > BIZITEM_MAX_NUMBER) {
                String errorMsg = ResManager.loadKDString("业务项目个数不得超过{0}个。", "BizItemGroupValidator_21", "swc-hsbs-opplugin");
                addMessage(dataEntity, MessageFormat.format(errorMsg, BIZITEM_MAX_NUMBER), ErrorLevel.FatalError);
            } else {
                // Both sets are created anew for each record, so duplicates and cycle values are
                // compared only within one record.
                Set<String> bizItemNumberSet = new HashSet<>(16);
                Set<String> isCycleSet = new HashSet<>(2);
                if (!SWCListUtils.isEmpty(entryEntity)) {
                    for (DynamicObject entry : entryEntity) {
                        checkInputValue(dataEntity, entry, bizItemNumberSet);
                        // Collects the distinct cycle values seen across the rows; a second
                        // distinct value means the record mixes cycle and non-cycle items.
                        String bizitemCycle = entry.getString("bizitem.cycle");
                        isCycleSet.add(bizitemCycle);
                    }
                }
                // Exactly two distinct values trigger the mixed-cycle message, for example rows
                // with cycle "1" and "0".
                if (isCycleSet.size() == 2) {
                    addMessage(dataEntity, ResManager.loadKDString("业务数据模板不支持同时包含循环和非循环的业务项目。", "BizItemGroupValidator_18", "swc-hsbs-opplugin"), ErrorLevel.FatalError);
                }
                DynamicObjectCollection entryColl = data.getDynamicObjectCollection("entryentity");
                String modelType = data.getString("modeltype");
                boolean isContainsCycle = false;
                // Looks for any row whose item has cycle "1". Such a record cannot use model type
                // "2", as the message that follows requires.
                for (DynamicObject entryObj : entryColl) {
                    DynamicObject bizItemObj = entryObj.getDynamicObject("bizitem");
                    if (SWCObjectUtils.isEmpty(bizItemObj)) {
                        continue;
                    }
                    String cycle = bizItemObj.getString("cycle");
                    if (SWCStringUtils.equals(cycle, "1")) {
                        isContainsCycle = true;
                        break;
                    }
                }
                if (isContainsCycle && SWCStringUtils.equals(modelType, "2")) {
                    addMessage(dataEntity, ResManager.loadKDString("含循环项的业务数据模板的“导入查看样式”需设置为“纵表”。", "BizItemGroupValidator_45", "swc-hsbs-opplugin"), ErrorLevel.FatalError);
                }
            }
        }
    }

    /**
     * Skipped for save=true. Otherwise the fill type and the system fill currency must agree, and
     * the chosen currency must be allowed by each restricted business item of the matching data
     * type.
     */
    private void currencyValidator() {
        Map<String, String> variables = getOption().getVariables();
        String isSave = variables.get("save");
        if (SWCStringUtils.equals(isSave, Boolean.TRUE.toString()) ) {
            return ;
        }

        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject bizItemGroupObj = dataEntity.getDataEntity();
            // An empty fill type is written back to the record as "1" before the rules below run.
            // The stored value therefore changes even when the record passes.
            String currencyfilltype = bizItemGroupObj.getString("currencyfilltype");
            if (SWCStringUtils.isEmpty(currencyfilltype)) {
                currencyfilltype = "1";
                bizItemGroupObj.set("currencyfilltype", currencyfilltype);
            }
            // Only fill type "2" may carry a system fill currency; any other type that has one
            // fails, and the record's remaining checks are skipped.
            if (!SWCStringUtils.equals(currencyfilltype, "2") && !SWCObjectUtils.isEmpty(bizItemGroupObj.getDynamicObject("sysfillcurrency"))) {
                addMessage(dataEntity, ResManager.loadKDString("币种填充方式为空或“人工填写”不能指定系统填充币种。", "BizItemGroupValidator_42", "swc-hsbs-opplugin"), ErrorLevel.FatalError);
                continue;
            }
            // Fill type "2" must name a currency; when one is missing the record gets a message
            // and is skipped.
            if (SWCStringUtils.equals(currencyfilltype, "2")) {
                DynamicObject currencyObj = bizItemGroupObj.getDynamicObject("sysfillcurrency");
                if (SWCObjectUtils.isEmpty(currencyObj)) {
                    addMessage(dataEntity, ResManager.loadKDString("币种填充方式为 “系统填充（不开放人工填写）”时，请填写“系统填充币种”。", "BizItemGroupValidator_43", "swc-hsbs-opplugin"), ErrorLevel.FatalError);
                    continue;
                }
            }
            // A record that reaches this point with a currency always has fill type "2", because
            // every other type with a currency was rejected above.
            DynamicObject currencyObj = bizItemGroupObj.getDynamicObject("sysfillcurrency");
            if (SWCObjectUtils.isEmpty(currencyObj)) {
                continue;
            }
            DynamicObjectCollection entryColl = bizItemGroupObj.getDynamicObjectCollection("entryentity");
            if (entryColl == null || entryColl.size() == 0) {
                continue;
            }
            Set<String> notContainCurrencySet = new HashSet<>(entryColl.size());
            for (DynamicObject entryObj : entryColl) {
                DynamicObject bizItemObj = entryObj.getDynamicObject("bizitem");
                if (SWCObjectUtils.isEmpty(bizItemObj)) {
                    continue;
                }
                // Only rows whose business item data type id is 1020 are compared with the system
                // fill currency.
                long dataTypeId = bizItemObj.getLong("datatype.id");
                if (dataTypeId != 1020L) {
                    continue;
                }
                // An item with no entries in its currency collection is skipped, so only items
                // with a non-empty list can be reported.
                DynamicObjectCollection inputCurrencyColl = bizItemObj.getDynamicObjectCollection("currency");
                if (inputCurrencyColl == null || inputCurrencyColl.size() == 0) {
                    continue;
                }
                // Items whose currency list holds the system fill currency pass. The names of the
                // others go into a set, so an item listed in two rows is named once.
                if (containCurrency(inputCurrencyColl, currencyObj)) {
                    continue;
                }
                notContainCurrencySet.add(bizItemObj.getString("name"));
            }
            // If no item was found, no message is added; otherwise all names go into one message
            // for the record.
            int size = notContainCurrencySet.size();
            if (size == 0) {
                continue;
            }
            String msg = ResManager.loadKDString("系统填充币种不在业务项目的可输入币种范围内：", "BizItemGroupValidator_44", "swc-hsbs-opplugin");
            StringBuilder sb = new StringBuilder();
            sb.append(msg);
            int index = 0;
            // Names are joined with '、' and no separator follows the last one; for names A and B
            // the message ends in "A、B". The order follows HashSet iteration, not the row order.
            for (String notContainCurrencyName : notContainCurrencySet) {
                sb.append(notContainCurrencyName);
                if (index != size - 1) {
                    sb.append('、');
                }
                ++index;
            }
            addMessage(dataEntity, sb.toString(), ErrorLevel.FatalError);
        }
    }

    /**
     * Goes through the item's currency entries, each holding its base data under fbasedataid, and
     * returns true at the first id that equals the system fill currency's id. It returns false
     * when no entry matches.
     */
    private boolean containCurrency(DynamicObjectCollection inputCurrencyColl, DynamicObject currencyObj) {
        long currencyId = currencyObj.getLong("id");
        for (DynamicObject inputCurrencyObj : inputCurrencyColl) {
            DynamicObject obj = inputCurrencyObj.getDynamicObject("fbasedataid");
            long inputCurrencyId = obj.getLong("id");
            if (currencyId != inputCurrencyId) continue;
            return true;
        }
        return false;
    }

    /**
     * The caller supplies a set that belongs to one record and is filled row by row. The first row
     * with a given business item number is recorded, and each later row with the same number gets
     * a message.
     */
    private void checkInputValue(ExtendedDataEntity dataEntity, DynamicObject entry, Set<String> bizItemNumberSet){
        // The message uses the row's seq field, not its position in the loop, to name the row.
        int seq = entry.getInt("seq");
        String bizItemNumber = entry.getString("bizitem.number");
        if (bizItemNumberSet.contains(bizItemNumber)) {
            // Duplicate rows are reported at ErrorLevel.Error, not FatalError like the other
            // checks here. Locale.ROOT keeps the number in the %s slot free of locale-dependent
            // formatting.
            addMessage(dataEntity, String.format(Locale.ROOT,
                            ResManager.loadKDString("第%s行分录，业务项目已存在业务数据模版中，不可重复导入", "BizItemGroupValidator_46", "swc-hsbs-opplugin"), seq), ErrorLevel.Error);
        }else {
            bizItemNumberSet.add(bizItemNumber);
        }
    }


}
