/*
 * Checks data reader settings when the operation is "save"; every other operation key runs only
 * the base validation. For each record, selecttype picks one of two branches. With "0", the record
 * must have field entries, must have filter entries, and each filter row of field type "0" needs a
 * unique code. With any other value, it must have calculation item mapping rows and both start and
 * end period codes. Every failure is added as a FatalError and the checks go on, so one record can
 * collect several messages.
 */
package kd.swc.hsbs.opplugin.validator.basedata.datareader;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

public class DataReaderValidator extends SWCDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        String operateKey = getOperateKey();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // Only "save" has a case; the default branch adds nothing.
        switch (operateKey) {
            case "save":
                saveValidator(dataEntities);
                break;
            default:
                break;
        }
    }

    private void saveValidator(ExtendedDataEntity[] dataEntities) {
        DynamicObject data = null;
        for (ExtendedDataEntity dataEntity : dataEntities) {
            data = dataEntity.getDataEntity();
            // 若选择历史数据
            boolean isHis = !SWCStringUtils.equals("0", data.getString("selecttype"));
            // 取数方法
            if (!isHis) {
                // 字段信息必填
                DynamicObjectCollection fieldEntry = data.getDynamicObjectCollection("readerfieldentry");
                if (CollectionUtils.isEmpty(fieldEntry)) {
                    this.addMessage(dataEntity,
                            ResManager.loadKDString("取数方法为查询取数时，字段信息必填。",
                                    "DataReaderValidator_0", "swc-hsbs-opplugin", new Object[0]),
                            ErrorLevel.FatalError);
                }
                // 判断过滤条件是否为空
                DynamicObjectCollection filterEntry = data.getDynamicObjectCollection("readerfilterentry");
                if (CollectionUtils.isEmpty(filterEntry)) {
                    this.addMessage(dataEntity,
                            ResManager.loadKDString("当取数方法为“查询取数”时，“过滤条件”分录不可为空。", "DataReaderValidator_1", "swc-hsbs-opplugin", new Object[0]),
                            ErrorLevel.FatalError);

                }
                // 当过滤条件中字段类型为 0 时，值字段必须通过“搜索”按钮设置
                for (int index = 0; index < filterEntry.size(); index++) {
                    DynamicObject filter = filterEntry.get(index);
                    String fieldType = filter.getString("fieldtype");
                    // Only rows whose field type is "0" need a unique code; rows of other types
                    // are not checked here.
                    if (SWCStringUtils.equals(fieldType, "0")) {
                        String uniqueCode = filter.getString("filteruniquecode");
                        if (SWCStringUtils.isEmpty(uniqueCode)) {
                            this.addMessage(dataEntity,
                                    MessageFormat.format(ResManager.loadKDString("过滤条件第{0}行分录，值字段必须通过“搜索”按钮设置。",
                                            "DataReaderValidator_2", "swc-hsbs-opplugin", new Object[0]), index + 1),
                                    ErrorLevel.FatalError);
                        }
                    }
                }
            } else {
                // 取历史数据字段必填
                DynamicObjectCollection calItemMatchEntry = data.getDynamicObjectCollection("calitemmatchentry");
                // History reads need at least one calculation item mapping row.
                if (CollectionUtils.isEmpty(calItemMatchEntry)) {
                    this.addMessage(dataEntity, ResManager.loadKDString("取数方法为取历史薪酬结果时，计算项目映射列表必填。", "DataReaderValidator_3",
                            "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
                }
                // 判断期间元素是否为空
                String startItemCode = data.getString("startitemcode");
                // Start and end period codes are checked separately, so a record missing both gets
                // two messages.
                if (SWCStringUtils.isEmpty(startItemCode)) {
                    this.addMessage(dataEntity, ResManager.loadKDString("取数开始期间元素必须通过“搜索”按钮设置。",
                            "DataReaderValidator_4", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
                }
                String endItemCode = data.getString("enditemcode");
                if (SWCStringUtils.isEmpty(endItemCode)) {
                    this.addMessage(dataEntity, ResManager.loadKDString("取数结束期间元素必须通过“搜索”按钮设置。",
                            "DataReaderValidator_5", "swc-hsbs-opplugin", new Object[0]), ErrorLevel.FatalError);
                }


            }
        }
    }
}
