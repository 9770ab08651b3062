/*
 * Checks business item property records on save and submit. It rejects names that match a reserved
 * property name or contain special characters, then checks the fields that go with the chosen data
 * type: length for text, date order for dates, and format, decimal places and min/max order for
 * numbers. validate runs the name check over the whole batch first and the data-type check second.
 * Each failure is added as a fatal error message against its entity rather than thrown, so one
 * record can collect several messages.
 */
package kd.swc.hsbs.opplugin.validator.bizitemprop;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.lang.Lang;
import kd.swc.hsbp.common.constants.BizItemConstants;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.util.StringCheckUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;
import kd.swc.hsbs.common.enums.DataTypeEnum;

public class BizItemPropValidator extends SWCDataBaseValidator {

    @Override
    public void validate() {
        // Base-class validation runs first, so its messages come before the ones added below.
        super.validate();
        String operateKey = this.getOperateKey();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // Only the save and submit operation keys are checked; any other key adds nothing here.
        switch (operateKey) {
            case "save":
            case "submit":
                // The name check covers every entity before any data-type check runs, so name
                // messages for the whole batch come first.
                nameLimitCheck(dataEntities);
                checkData(dataEntities);
                break;
            default:
                break;
        }
    }

    /**
     * 数据类型字段的校验
     *
     * @param dataEntities
     */
    private void checkData(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            // The data type reference id picks the branch; an id matching none of the three
            // handled types gets no type-specific check.
            long dataTypeId = data.getLong("datatype.id");
            if (dataTypeId == DataTypeEnum.TEXT.getCode()) {
                Integer dataLength = (Integer) data.get("datalength");
                // Accepted lengths are 1 to 500 inclusive, so null, 0, negative values and 501 all
                // fail.
                if (dataLength == null || dataLength <= 0 ||  dataLength > 500) {
                    String errorMsg = ResManager.loadKDString("数据类型为文本时，数据长度的数值范围为(0,500]。",
                            "BizItemPropValidator_6", "swc-hsbs-opplugin", new Object[0]);
                    this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                }
            } else if (dataTypeId == DataTypeEnum.DATE.getCode()) {
                Date earliestDate = data.getDate("earliestdate");
                Date lastDate = data.getDate("lastdate");
                // The order check applies only when both bounds are filled, so one bound or none
                // passes. Because before() is strict, equal dates are accepted.
                if (earliestDate != null && lastDate != null) {
                    if (lastDate.before(earliestDate)) {
                        addMessage(dataEntity, ResManager.loadKDString("最晚日期必须晚于最早日期。",
                                "BizItemPropValidator_7",
                                "swc-hsbs-opplugin",
                                new Object[0]),
                                ErrorLevel.FatalError);
                    }
                }
            } else if (dataTypeId == DataTypeEnum.NUMBERIC.getCode()) {
                String maxValue = data.getString("inputmaxval");
                String minValue = data.getString("inputminval");
                // Matches negative zero such as "-0", "-0." or "-0.00", which is rejected even
                // though it fits the general pattern below.
                String regx1 = "-0(\\.0*)?";
                // Allows an optional sign, an integer part that is either a single 0 or up to 13
                // digits with no leading zero, and an optional fraction of up to 10 digits. For
                // example, "12.5" passes, while "012" and "1.12345678901" fail.
                String regx2 = "^([+-])?(([1-9]{1}\\d{0,12})|(0{1}))(\\.\\d{0,10})?$";
                // Empty bounds are skipped; a filled bound fails if it is negative zero or does
                // not fit the pattern.
                if ((!maxValue.isEmpty() && (maxValue.matches(regx1) || !maxValue.matches(regx2)))
                    || (!minValue.isEmpty() && (minValue.matches(regx1) || !minValue.matches(regx2)))) {
                    addMessage(dataEntity, ResManager.loadKDString("输入值不合法。整数部分最大为13位，小数部分最大为10位。",
                            "BizItemPropValidator_8",
                            "swc-hsbs-opplugin",
                            new Object[0]),
                        ErrorLevel.FatalError);
                    // Skipping the remaining checks for this entity keeps malformed text away from
                    // the BigDecimal parsing below.
                    continue;
                }

                String scaleLimit = data.getString("scalelimit");
                if (!SWCStringUtils.isEmpty(scaleLimit)) {
                    // The limit is compared with the BigDecimal scale of each bound, and that
                    // scale counts trailing zeros. With a limit of 2, "1.250" has scale 3 and
                    // fails, while "1.25" passes.
                    int scaleLimitVal = Integer.parseInt(scaleLimit);
                    if (!SWCStringUtils.isEmpty(minValue)) {
                        int minValueScale = new BigDecimal(minValue).scale();
                        if (minValueScale > scaleLimitVal) {
                            addMessage(dataEntity,
                                    ResManager.loadKDString("最小输入值不符合小数位数限制。",
                                            "BizItemPropValidator_9",
                                            "swc-hsbs-opplugin",
                                            new Object[0]), ErrorLevel.FatalError);
                        }
                    }
                    if (!SWCStringUtils.isEmpty(maxValue)) {
                        int maxValueScale = new BigDecimal(maxValue).scale();
                        if (maxValueScale > scaleLimitVal) {
                            addMessage(dataEntity,
                                    ResManager.loadKDString("最大输入值不符合小数位数限制。",
                                            "BizItemPropValidator_10",
                                            "swc-hsbs-opplugin",
                                            new Object[0]), ErrorLevel.FatalError);
                        }
                    }
                } else {
                    // A numeric type with no decimal-place limit is an error in itself, but the
                    // min/max comparison below still runs.
                    addMessage(dataEntity, ResManager.loadKDString("数据类型为数值时，“小数位数限制”必填。",
                            "BizItemPropValidator_11",
                            "swc-hsbs-opplugin",
                            new Object[0]), ErrorLevel.FatalError);
                }

                // The bounds are compared by numeric value, so "10" ranks above "9.5", and equal
                // bounds pass.
                if (!maxValue.isEmpty() && !minValue.isEmpty()) {
                    if (new BigDecimal(maxValue).compareTo(new BigDecimal(minValue)) < 0) {
                        addMessage(dataEntity, ResManager.loadKDString("最大输入值不可小于最小输入值。",
                                "BizItemPropValidator_12",
                                "swc-hsbs-opplugin",
                                new Object[0]),
                            ErrorLevel.FatalError);
                    }
                }
            }
        }
    }

    /**
     * 名称字段中特殊字符的校验
     *
     * @param dataEntities
     */
    private void nameLimitCheck(ExtendedDataEntity[] dataEntities) {
        // The reserved-name set is built once per call and shared by every entity in the loop.
        Set<String> specialNameSet = getSpecialNameSet();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            String name = data.getString("name");
            // This is an exact string match, so a name that differs from a reserved one in spacing
            // is not caught.
            if (specialNameSet.contains(name)) {
                addMessage(dataEntity, ResManager.loadKDString(
                        "名称不能与系统通用属性名称相同：生效日期、失效日期、币种、频度、备注",
                        "BizItemPropValidator_14", "swc-hsbs-opplugin", new Object[0]),
                        ErrorLevel.FatalError);
            }

            // The characters checked come from BizItemConstants.SPECIAL_CHAR_LIST; the request
            // language only changes the wording of the message.
            if (StringCheckUtils.checkNameIsContainSpecialChar(data.getString("name"),
                BizItemConstants.SPECIAL_CHAR_LIST)) {
                String msg;
                // 中文/繁体加到名称里，其他语言不加
                if (Lang.zh_CN.equals(RequestContext.get().getLang())
                    || Lang.zh_TW.equals(RequestContext.get().getLang())) {
                    msg = ResManager.loadKDString("名称不能包含特殊字符“[”、“【”、“】”、“]”。",
                            "BizItemPropValidator_13",
                            "swc-hsbs-opplugin",
                            new Object[0]);
                } else {
                    // Languages other than Chinese and Traditional Chinese get a message that
                    // names only the ASCII square brackets.
                    msg = ResManager.loadKDString("名称不能包含特殊字符“[”、“]”。",
                            "BizItemPropValidator_16",
                            "swc-hsbs-opplugin",
                            new Object[0]);
                }
                addMessage(dataEntity, msg, ErrorLevel.FatalError);
            }
        }
    }

    /**
     * 获取特殊名称集合
     *
     * @return
     */
    private Set<String> getSpecialNameSet() {
        // 创建hashset
        Set<String> specialNameSet = new HashSet<>(5);
        // 生效日期、失效日期、币种、频度、备注
        specialNameSet.add(ResManager.loadKDString("生效日期", "BizItemPropValidator_0", "swc-hsbs-opplugin", new Object[0]));
        specialNameSet.add(ResManager.loadKDString("失效日期", "BizItemPropValidator_1", "swc-hsbs-opplugin", new Object[0]));
        specialNameSet.add(ResManager.loadKDString("币种", "BizItemPropValidator_15", "swc-hsbs-opplugin", new Object[0]));
        specialNameSet.add(ResManager.loadKDString("频度", "BizItemPropValidator_3", "swc-hsbs-opplugin", new Object[0]));
        specialNameSet.add(ResManager.loadKDString("备注", "BizItemPropValidator_4", "swc-hsbs-opplugin", new Object[0]));
        // The entries are loaded through ResManager, so they hold the text returned for the
        // current request, and nameLimitCheck compares names against that text.
        return specialNameSet;
    }

}
