/*
 * Checks standard item records on save and submit. For each entity it first checks the name for
 * special characters, then loads the stored row by id and passes it to two comparison methods, so
 * both see the same snapshot. Country settings are locked once stored. Business types and fixed
 * item are locked unless enable is "10". Errors are recorded per entity and do not stop checks on
 * the other entities, and the fixed-item check can also clear the fixed item on the entity being
 * saved.
 */
package kd.swc.hsbs.opplugin.validator.basedata;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.util.StringCheckUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

public class StandardItemSaveValidator extends SWCDataBaseValidator {
    /**
     * Business type codes that let the fixed item be left empty, but only when one of them is the
     * sole selected type.
     */
    private static final String BIZTYPE_2 = "2";
    private static final String BIZTYPE_3 = "3";

    @Override
    public void validate() {
        // The base class checks run before the per-entity checks below.
        super.validate();
        String operateKey = this.getOperateKey();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // Only save and submit are checked here; any other operation key adds nothing beyond the
        // base class checks.
        switch (operateKey) {
            case "save":
            case "submit":
                Map<String, ExtendedDataEntity> nameMap = new HashMap<>();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    validateData(dataEntity, nameMap);
                    // Fetches only the four fields compared later, matched by the incoming
                    // entity's id, so incoming values can be checked against what is stored.
                    DynamicObject dbObj = new SWCDataServiceHelper(getEntityKey()).queryOne("areatype,country,biztype,fixeditem",
                            new QFilter("id", "=", dataEntity.getDataEntity().getLong("id")).toArray());
                    validateCountryInfo(dataEntity, dbObj);
                    validateFixedItem(dataEntity, dbObj);
                }
                break;
            default:
                break;
        }
    }

    private void validateCountryInfo(ExtendedDataEntity dataEntity, DynamicObject dbObj) {
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        String areatype = dynamicObject.getString("areatype");
        DynamicObject country = dynamicObject.getDynamicObject("country");
        // A null stored row skips the lock, so only the area type and country rules below apply.
        if (dbObj != null) {
            // once area type or country is set, neither may be changed
            if ((!SWCStringUtils.isEmpty(dbObj.getString("areatype"))
              || !SWCObjectUtils.isEmpty(dbObj.getDynamicObject("country"))) &&
              (!SWCStringUtils.equals(areatype, dbObj.getString("areatype"))
              || !SWCObjectUtils.equals(country, dbObj.getDynamicObject("country")))) {
                // Example: a stored area type of "1" with no country, against an incoming area
                // type of "2", trips this, because the stored side is non-empty and the area types
                // differ. When both stored fields are empty, nothing is locked.
                addErrorMessage(dataEntity, ResManager.loadKDString("\u4e0d\u80fd\u4fee\u6539\u201c\u56fd\u5bb6/\u5730\u533a\u7c7b\u578b\u201d\u3001\u201c\u56fd\u5bb6/\u5730\u533a\u201d\u3002", "StandardItemSaveValidator_5", "swc-hsbs-opplugin", new Object[0]));
                return;
            }
        }
        // Area type "1" forbids a country, and every other value, empty included, requires one.
        // Example: area type "2" with no country gets the required-country error.
        if (SWCStringUtils.equals(areatype, "1")) {
            if (SWCObjectUtils.isEmpty(country)) {
                return;
            }
            addErrorMessage(dataEntity, ResManager.loadKDString("\u56fd\u5bb6/\u5730\u533a\u7c7b\u578b\u4e3a\u201c\u901a\u7528\u201d\u65f6\u4e0d\u5141\u8bb8\u586b\u5199\u56fd\u5bb6/\u5730\u533a\u4fe1\u606f\u3002", "StandardItemSaveValidator_7", "swc-hsbs-opplugin", new Object[0]));
        } else {
            if (SWCObjectUtils.isEmpty(country)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("\u56fd\u5bb6/\u5730\u533a\u7c7b\u578b\u4e3a\u201c\u6307\u5b9a\u201d\u65f6\uff0c\u56fd\u5bb6/\u5730\u533a\u4e3a\u5fc5\u5f55\u4fe1\u606f\uff0c\u8bf7\u5f55\u5165\u56fd\u5bb6/\u5730\u533a\u3002", "StandardItemSaveValidator_2", "swc-hsbs-opplugin", new Object[0]));
                return;
            }
        }
    }

    private void validateData(ExtendedDataEntity dataEntity, Map<String, ExtendedDataEntity> nameMap) {
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        String name = dynamicObject.getString("name");
        if (StringCheckUtils.checkNameIsContainSpecialChar(name)) {
            String msg;
            // The message key depends on whether the request language is simplified or traditional
            // Chinese, so those two languages get a different resource than all others.
            if (Lang.zh_CN.equals(RequestContext.get().getLang())
                    || Lang.zh_TW.equals(RequestContext.get().getLang())) {
                msg = ResManager.loadKDString("\u540d\u79f0\u4e0d\u80fd\u5305\u542b\u7279\u6b8a\u5b57\u7b26\u201c\u3010\u201d\u3001\u201c[\u201d\u3001\u201c]\u201d\u3001\u201c\u3011\u201d\u3002", "SalaryItemSaveValidator_12", "swc-hsbs-opplugin", new Object[0]);
            } else {
                msg = ResManager.loadKDString("\u540d\u79f0\u4e0d\u80fd\u5305\u542b\u7279\u6b8a\u5b57\u7b26\u201c[\u201d\u3001\u201c]\u201d\u3002", "SalaryItemSaveValidator_28", "swc-hsbs-opplugin", new Object[0]);
            }
            this.addMessage(dataEntity, msg);
        }
    }

    private void validateFixedItem(ExtendedDataEntity dataEntity, DynamicObject dbObj) {
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        String enable = dynamicObject.getString("enable");
        String biztype = dynamicObject.getString("biztype");
        // Splits the comma-joined types and drops empty pieces, so "2,,2" becomes {"2"}; as sets,
        // "1,2" and "2,1" compare equal below.
        Set<String> bizTypes = Arrays.stream(biztype.split(",")).filter(SWCStringUtils::isNotEmpty).collect(Collectors.toSet());
        String fixeditem = dynamicObject.getString("fixeditem");
        // Only enable value "10" lets business types and fixed item change; any other value
        // compares them with the stored row, and a mismatch ends this method before the fixed-item
        // rule.
        if (!SWCStringUtils.equals(enable, "10")) {
            Set<String> dbBizTypes = Arrays.stream(dbObj.getString("biztype").split(",")).filter(SWCStringUtils::isNotEmpty).collect(Collectors.toSet());
            // business types and fixed item may only change while the data is still pending enable
            if (!bizTypes.equals(dbBizTypes) || !SWCStringUtils.equals(fixeditem, dbObj.getString("fixeditem"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("\u4fee\u6539\u5f85\u542f\u7528\u6570\u636e\u7684\u201c\u9002\u7528\u4e1a\u52a1\u7c7b\u578b\u201d\u548c\u201c\u56fa\u5b9a\u9879\u76ee\u201d\u5b57\u6bb5\u3002", "StandardItemSaveValidator_4", "swc-hsbs-opplugin", new Object[0]));
                return;
            }
        }
        // a single business type of 2 or 3 needs no fixed item; otherwise it is required
        if ((bizTypes.size() == 1 && bizTypes.contains(BIZTYPE_2))
                || (bizTypes.size() == 1 && bizTypes.contains(BIZTYPE_3))) {
            // Clears the fixed item on the entity itself, so the saved record carries none even if
            // one was entered. Example: types "3" give {"3"} and clear it, while "1,3" gives two
            // entries and falls to the required check.
            dynamicObject.set("fixeditem", null);
        } else {
            if (SWCStringUtils.isEmpty(fixeditem)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("\u9002\u7528\u4e1a\u52a1\u7c7b\u578b\u4e3a\u201c\u85aa\u916c\u7ba1\u7406\u201d\u65f6\uff0c\u56fa\u5b9a\u9879\u76ee\u4e3a\u5fc5\u5f55\u4fe1\u606f\uff0c\u8bf7\u5f55\u5165\u56fa\u5b9a\u9879\u76ee\u3002", "StandardItemSaveValidator_3", "swc-hsbs-opplugin", new Object[0]));
            }
        }
    }
}
