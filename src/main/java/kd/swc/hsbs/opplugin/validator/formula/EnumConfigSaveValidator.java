/*
 * Checks enum configuration on save and submit: the entry collection must not be empty, enum
 * values must be unique, and non-blank display names must be unique. enumSaveValidator keeps one
 * list of values seen so far and one of names seen so far, and passes each row through
 * checkEnumConfig, which both tests and records. Checking stops at the first problem, so this
 * validator adds at most one message per entity.
 */
package kd.swc.hsbs.opplugin.validator.formula;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

/**
 * 枚举配置保存校验器
 */
public class EnumConfigSaveValidator extends SWCDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        String operateKey = this.getOperateKey();
        if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            ExtendedDataEntity[] dataEntities = this.getDataEntities();
            for (ExtendedDataEntity dataEntity : dataEntities) {
                enumSaveValidator(dataEntity);
            }
        }
    }

    /**
     * 枚举配置校验
     */
    private void enumSaveValidator(ExtendedDataEntity dataEntity) {

        List<String> enumValueList = new ArrayList<>();
        List<String> enumNameList = new ArrayList<>();

        DynamicObject data = dataEntity.getDataEntity();
        DynamicObjectCollection entryList = data.getDynamicObjectCollection("entryentity");
        // An empty entry collection produces one message and no further checks.
        if (ObjectUtils.isEmpty(entryList)) {
            this.addFatalErrorMessage(dataEntity,
                    ResManager.loadKDString("请填写“枚举分录”。", "EnumConfigSaveValidator_2", "swc-hsbs-opplugin",
                            new Object[0]));
            return;
        }

        for (DynamicObject dynamicObject : entryList) {
            // 枚举值
            String enumvalue = dynamicObject.getString("enumvalue");
            // 显示名称
            String enumname = dynamicObject.getString("enumname");

            // The value is checked before the blank-name skip, so rows without a display name
            // still count toward value uniqueness. With values 1, 2, 1, the third row is reported.
            if (checkEnumConfig(dataEntity, enumValueList, enumvalue)) {
                this.addFatalErrorMessage(dataEntity, String.format(Locale.ROOT,
                        ResManager.loadKDString("值[%s]重复，请检查!", "EnumConfigSaveValidator_0", "swc-hsbs-opplugin", new Object[0]), enumvalue));
                // Returning here stops at the first duplicate, so later duplicates in the same
                // entity are not reported.
                return;
            }
            // Blank display names are neither recorded nor compared, so several rows may leave the
            // name empty.
            if (SWCStringUtils.isEmpty(enumname)) {
                continue;
            }
            if (checkEnumConfig(dataEntity, enumNameList, enumname)) {
                this.addFatalErrorMessage(dataEntity, String.format(Locale.ROOT,
                        ResManager.loadKDString("显示名称“%s”重复，请检查。", "EnumConfigSaveValidator_1", "swc-hsbs-opplugin", new Object[0]), enumname));
                return;
            }
        }

    }

    /**
     * 校验枚举值是否存在（重复）
     */
    private boolean checkEnumConfig(ExtendedDataEntity dataEntity, List<String> enumValueList, String enumvalue) {

        // Tests and records in one step: a value not seen before is added and reported as new
        // (false), and a repeat returns true. The list search is linear, so each call takes time
        // proportional to the number of rows already seen.
        if (!enumValueList.contains(enumvalue)) {
            enumValueList.add(enumvalue);
            return false;
        }
        return true;
    }

}
