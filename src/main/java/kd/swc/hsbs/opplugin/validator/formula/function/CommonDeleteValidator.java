/*
 * Blocks deletion of salary items, business data items, function definitions, support items and
 * fetch items while a calculation formula still references them. The entity key of the form picks
 * a short item type code. The unique codes of all records being deleted are sent to
 * FormulaCacheUtils in one batch call. Each record whose code comes back gets an error that lists
 * the names of the formulas using it.
 */
package kd.swc.hsbs.opplugin.validator.formula.function;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.swc.hsbp.business.formula.utils.FormulaCacheUtils;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

/**
 * description: 公式函数参数、薪酬项目、取数项目、支持要素、业务类数据项的公共删除校验器
 */
public class CommonDeleteValidator extends SWCDataBaseValidator {

    /**
     * 校验规则如下：
     * 校验数据项是否被引用，被引用提示不能删除，否则可以删除
     */
    @Override
    public void validate() {
        // The base validation runs first, and this check only applies to the delete operation.
        super.validate();
        String operateKey = getOperateKey();
        if ("delete".equals(operateKey)) {
            ExtendedDataEntity[] dataEntities = this.getDataEntities();
            String itemType = getItemType();
            // Entity keys not handled in getItemType give a null type, so this validator adds no
            // error for them.
            if (SWCStringUtils.isEmpty(itemType)) {
                return;
            }
            List<String> itemUniqueCodeList = Arrays.asList(dataEntities).stream()
                    .map(obj -> obj.getDataEntity().getString("uniquecode"))
                    .collect(Collectors.toList());
            // The map is keyed by unique code, and its values are the names of the referencing
            // formulas; codes with no reference are absent.
            Map<String, Set<String>> itemRelMap = FormulaCacheUtils.checkItemIsUsedForFormula(itemUniqueCodeList, itemType);

            DynamicObject data = null;
            Set<String> formulaNameSet = null;
            String errorMsg = ResManager.loadKDString("存在引用不能被删除，“计算公式”的“%s”引用了此资料数据。"
                    , "FuncDefineDeleteValidator_0", "swc-hsbs-opplugin", new Object[0]);
            for (ExtendedDataEntity dataEntity : dataEntities) {
                data = dataEntity.getDataEntity();
                formulaNameSet = itemRelMap.get(data.getString("uniquecode"));
                if (formulaNameSet != null) {
                    // For example, if formulas F1 and F2 use the record, the names are joined as
                    // "F1,F2" and placed into the %s of the message.
                    addErrorMessage(dataEntity, String.format(Locale.ROOT, errorMsg, SWCListUtils.join(formulaNameSet, ",")));
                }
            }
        }
    }

    /**
     * 获取资料类型
     * @return
     */
    private String getItemType() {
        // 实体标识
        String entityKey = getEntityKey().toLowerCase();
        String itemType = null;
        // The entity key is lower-cased before the switch, so the key matches whatever its case.
        switch (entityKey) {
            //薪酬项目
            case "hsbs_salaryitem":
                itemType = "SL";
                break;
            //业务类数据项
            case "hsbs_bizitem":
                itemType = "BS";
                break;
            //公式函数参数
            case "hsbs_funcdefine":
                itemType = "FC";
                break;
            //支持要素
            case "hsbs_supportitem":
                itemType = "SP";
                break;
            //取数项目
            case "hsbs_fetchitem":
                itemType = "FT";
                break;
        }
        // Null when no case matched.
        return itemType;
    }

}
