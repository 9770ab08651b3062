/*
 * Validates base fetch configurations on save and change operations. For each entity it checks
 * mandatory fields, requires the China country id and keeps only the selected fetch source. The
 * selected source must be filled and match the config's country, and a chosen accumulator must be
 * usable under the create org. Field-immutability results and valid accumulator ids are computed
 * once for the whole batch before the loop. The per-entity loop then looks up its entry in each.
 */
package kd.swc.hsbs.opplugin.validator.insurancemap;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.util.ModifyNotAllowedHelper;
import kd.swc.hsbp.common.enums.SWCErrorInfoEnum;
import kd.swc.hsbp.common.util.MandatoryHelper;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;
import kd.swc.hsbs.business.insurance.constants.SInsuranceConstants;
import kd.swc.hsbs.common.enums.HSBSErrorInfoEnum;

/**
 * 基数取数配置 保存校验器
 */
public class InsuranceBaseFetchCfgSaveValidator extends SWCDataBaseValidator {

    /**
     * Missing fields are joined into one message and end all further checks for that entity.
     */
    private static final List<String> MANDATORY_FIELDS = Arrays.asList("createorg","country",
            "number", "name", "basefetchitem", "fetchsrc");

    /**
     * Current-version saves may change the number; history saves may not.
     */
    private static final List<String> NOT_ALLOWED_MODIFY_FIELDS_FOR_CURRENT = Arrays.asList(
        "createorg", "basefetchitem", "ctrlstrategy"
    );

    private static final List<String> NOT_ALLOWED_MODIFY_FIELDS_FOR_HISTORY = Arrays.asList(
        "createorg", "number", "basefetchitem", "ctrlstrategy"
    );

    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        if (extendedDataEntities == null || extendedDataEntities.length == 0) {
            return;
        }
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(this.getEntityKey());
        // The combo's item values double as property names on the entity, which ties each fetch
        // source option to its own reference field.
        ComboProp fetchSrcProp = (ComboProp) mainType.getProperties().get("fetchsrc");
        List<DynamicObject> cfgDys = Arrays.stream(extendedDataEntities)
                .map(ExtendedDataEntity::getDataEntity)
                .collect(Collectors.toList());
        // 不可修改字段
        boolean isHistorySave = "changesave".equals(this.getOperateKey())
                || "auditconfirmchange".equals(this.getOperateKey())
                || "confirmchange".equals(this.getOperateKey());
        List<String> tmpNotAllowedModifyFields = isHistorySave ?
                NOT_ALLOWED_MODIFY_FIELDS_FOR_HISTORY : NOT_ALLOWED_MODIFY_FIELDS_FOR_CURRENT;
        // Keyed by the DynamicObject instance and read again inside the loop; a missing key means
        // no forbidden change.
        Map<DynamicObject, String> notAllowedModifyEntityDyMap = ModifyNotAllowedHelper.checkFieldNotAllowedModify(cfgDys,
               tmpNotAllowedModifyFields);
        // 创建组织下可用的累加器
        Set<Long> validAccumulatorIds = SWCPermissionServiceHelper.getValidBaseDataEntityIds(cfgDys
                ,"createorg", "accumulator", null);
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            StringJoiner errMandatoryFields = MandatoryHelper.checkMandatoryField(dataEntity,MANDATORY_FIELDS);
            if (errMandatoryFields.length() != 0) {
                this.addErrorMessage(extendedDataEntity, SWCErrorInfoEnum.COMMON_ATTR_IS_NULL.getErrInfo(
                        errMandatoryFields.toString()));
                continue;
            }
            long currCountryId = dataEntity.getLong("country.id");
            // No continue here, so a wrong country still lets the source checks run and can add
            // more fatal errors.
            if (currCountryId != SInsuranceConstants.COUNTRY_ID_CHINA) {
                this.addFatalErrorMessage(extendedDataEntity, HSBSErrorInfoEnum.COMMON_COUNTRY_MUST_CHINA.getInfo());
            }
            String fetchSrc = dataEntity.getString("fetchsrc");
            // A blank source or a combo with no items skips the source, accumulator and
            // immutability checks for this entity alike.
            if(fetchSrc == null || fetchSrc.trim().length() == 0 || fetchSrcProp.getComboItems() == null){
                continue;
            }
            // 去除多余空格
            fetchSrc = fetchSrc.trim();
            for (ValueMapItem comboItem : fetchSrcProp.getComboItems()) {
                // Combo values that have no matching property on this entity are ignored.
                if(!dataEntity.getDataEntityType().getProperties().containsKey(comboItem.getValue())) {
                    continue;
                }
                // 只有选中的那一个可以
                if(!fetchSrc.equals(comboItem.getValue())){
                    // Mutates the entity being saved: every other source field is cleared, so only
                    // the selected source's reference is kept.
                    dataEntity.set(comboItem.getValue(), null);
                    continue;
                }
                // The option's display name is used in the messages below.
                String itemName = fetchSrcProp.getItemByName(fetchSrc);
                DynamicObject srcDy = dataEntity.getDynamicObject(fetchSrc);
                if(SWCObjectUtils.isEmpty(srcDy)) {
                    this.addFatalErrorMessage(extendedDataEntity,
                            SWCErrorInfoEnum.COMMON_ATTR_IS_NULL.getErrInfo(itemName));
                }else if(srcDy.getDynamicObjectType().getProperties().containsKey("country")) {
                    // 国家字段存在才校验
                    long fetchSrcCountryId = srcDy.getLong("country.id");
                    // A source without a country (id 0) is accepted; otherwise it must equal the
                    // config's country.
                    if(fetchSrcCountryId != 0 && fetchSrcCountryId != currCountryId) {
                        this.addFatalErrorMessage(extendedDataEntity, HSBSErrorInfoEnum
                                .BASE_FETCH_CFG_FOR_FETCH_SRC_COUNTRY_NOT_CONSISTENT.getInfo(itemName));
                    }
                }
            }
            long accumulatorId = dataEntity.getLong("accumulator.id");
            // Applies only when the accumulator is the selected source and one is set; a zero id
            // was already reported above as empty.
            if("accumulator".equals(fetchSrc)
                    && accumulatorId != 0
                    && !validAccumulatorIds.contains(accumulatorId)){
                this.addFatalErrorMessage(extendedDataEntity, HSBSErrorInfoEnum.BASE_FETCH_CFG_FOR_CREATE_ORG_NOR_CONSISTENT.getInfo());
            }
            // 判定是否修改了不可修改的字段
            String notAllowedModifyFieldMsg = notAllowedModifyEntityDyMap.get(dataEntity);
            // Recorded as a normal error after the other checks, so it can stack with fatal errors
            // for the same entity.
            if (notAllowedModifyFieldMsg != null) {
                this.addErrorMessage(extendedDataEntity, notAllowedModifyFieldMsg);
            }
        }
    }
}
