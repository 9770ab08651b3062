/*
 * Checks a tax item mapping scheme, which maps salary items to personal income tax items in one
 * entry and tax items back to salary items in another, during save, submit, audit, enable and
 * confirm-change, and refuses every unaudit. validate dispatches on the operation key, and
 * saveValidator walks the batch entity by entity. For each entity it runs the org/country
 * uniqueness check (skipped on import), takes the permitted salary item set from a per-call cache
 * keyed by org and country, then runs the required-entry check, both entry validators and, for
 * save-like imports, the pairwise overlap checks. Problems are reported through addErrorMessage
 * instead of exceptions, so one entity can collect many messages.
 */
package kd.swc.hsbs.opplugin.validator.taxmap;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

/**
 * @description: 薪酬项目个税项目保存时校验
 */
public class TaxItemMappingSchemeValidator extends SWCDataBaseValidator {
    /**
     * Operation key that is handled exactly like save: it is routed to saveValidator and also
     * counts as save-like there, so it gets the status, permission and duplicate checks.
     */
    private static final String CONFIRMCHANGE = "confirmchange";
    // 用途为“提交税局”的个税项目
    private static final Long SIT_CALTAXTYPE_SUBMITTAX = 1102850557313347584L;

    // 用途为“税局返回”的个税项目
    private static final Long SIT_CALTAXTYPE_TAXRETURN = 1102850747902521344L;

    /**
     * The base class validation runs first, then the scheme-specific checks are chosen by
     * operation key. Keys not listed in the switch get only the base checks.
     */
    @Override
    public void validate() {
        super.validate();
        String operateKey = this.getOperateKey();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // This is a String switch, so a null operation key would throw NullPointerException rather
        // than fall through.
        switch (operateKey) {
            case "save":
            case "submit":
            case "audit":
            case "enable":
            // These five keys share saveValidator, but inside it only save, submit and
            // confirmchange set isSave. Audit and enable therefore get only the uniqueness check,
            // the required-entry check and, on import, the field filter checks.
            case CONFIRMCHANGE: {
                this.saveValidator(dataEntities);
                break;
            }
            case "unaudit": {
                // Unaudit is rejected outright: each entity in the batch gets the same message,
                // and no data is queried.
                for (ExtendedDataEntity entity : dataEntities) {
                    String errorMsg = ResManager.loadKDString("不支持反审核。",
                        "TaxItemMappingSchemeValidator_8",
                        "swc-hsbs-opplugin", new Object[0]);
                    addErrorMessage(entity, errorMsg);
                }
                break;
            }
        }
    }

    /***
     * 同一组织，同一国家/地区的税项目映射方案只能有一个生效
     */
    private void checkDataOnlyOne(ExtendedDataEntity entity) {
        // Finds other enabled, current-version schemes with the same org id and country id.
        // Records that share this entity's boid are excluded, so re-saving the same scheme or
        // another version of it does not count as a conflict.
        DynamicObject obj = entity.getDataEntity();
        Long boId = obj.getLong("boid");
        Long orgId = obj.getLong("org.id");
        Long countryId = obj.getLong("country.id");
        // 查询当前数据组织与国家/地区下是否已存在可用的映射方案（当前数据除外）
        DynamicObjectCollection taxItemMappingInfo = getTaxItemMappingInfo(orgId, countryId, boId);
        // Any number of matches above zero produces exactly one error for the entity.
        if (taxItemMappingInfo.size() > 0) {
            String errorMsg = ResManager.loadKDString(
                "当前组织与国家/地区下已存在其他映射方案，请切换算发薪管理组织或修改已有方案。",
                "TaxItemMappingSchemeValidator_2", "swc-hsbs-opplugin", new Object[0]);
            addErrorMessage(entity, errorMsg);
        }
    }

    // ------------------- 保存时候的校验 start-----------------

    /***
     * 保存时候的校验
     */
    private void saveValidator(ExtendedDataEntity[] dataEntities) {
        // Import is detected only by the presence of the "importtype" option variable; its value
        // is not read. On import, the uniqueness check and the in-row duplicate tables are
        // skipped, and the field filter checks and checkImportOverlap run instead.
        boolean isImport = this.getOption().containsVariable("importtype");
        // 按组织+国家/地区缓存有权限的薪酬项目
        HashBasedTable<Long, Long, Set<Long>> orgIdAndCountryIdToSalaryItemIdSet = HashBasedTable.create();
        for (ExtendedDataEntity entity : dataEntities) {
            DynamicObject obj = entity.getDataEntity();
            DynamicObjectCollection salaryItemMapEntrys = obj.getDynamicObjectCollection("salarymapentry");
            DynamicObjectCollection taxItemMapEntrys = obj.getDynamicObjectCollection("taxmapentry");
            // 同一组织，同一国家/地区的税项目映射方案只能有一个生效
            if (!isImport) {
                checkDataOnlyOne(entity);
            }
            Long orgId = obj.getLong("org.id");
            Long countryId = obj.getLong("country.id");

            // 保存，提交，生效操作需要按薪酬项目国家地区进行校验
            boolean isSave =
                "save".equals(this.getOperateKey()) || "submit".equals(this.getOperateKey()) || CONFIRMCHANGE.equals(this.getOperateKey());
            Set<Long> hasOrgPermsItemIdSet;
            if (isSave) {
                // 优先从缓存里取，没有则从数据库查询，并放到缓存里
                hasOrgPermsItemIdSet = orgIdAndCountryIdToSalaryItemIdSet.get(orgId, countryId);
                if (hasOrgPermsItemIdSet == null) {
                    hasOrgPermsItemIdSet = getSalaryItemWhitchHasOrgPerms(orgId, countryId);
                    orgIdAndCountryIdToSalaryItemIdSet.put(orgId, countryId, hasOrgPermsItemIdSet);
                }
            } else {
                // For non-save operations an empty set is passed on. It is harmless because every
                // read of the set in the entry validators is guarded by isSave.
                hasOrgPermsItemIdSet = new HashSet<>(0);
            }

            // 两个分录必录校验
            checkEntryMustInput(entity, salaryItemMapEntrys, taxItemMapEntrys);
            // 薪酬项目到个税项目分录-校验
            checkSalaryItemToTaxItemEntry(entity, salaryItemMapEntrys, isImport, hasOrgPermsItemIdSet, isSave);
            // 个税项目到薪酬项目分录-校验
            checkTaxItemToSalaryItemEntry(entity, taxItemMapEntrys, isImport, hasOrgPermsItemIdSet, isSave);

            // 保存和导入时需要校验组合重复
            if (isSave && isImport) {
                // 薪酬项目到个税项目分录：薪酬项目+纳税人类型组合不重复
                checkImportOverlap(entity, salaryItemMapEntrys, "presalaryitem.id", "pretaxcategory.taxpayertype.id",
                    ResManager.loadKDString(
                        "薪酬项目到个税项目设置中，导入的薪酬项目对应的纳税人类型在导入模板中存在重复数据，请检查导入数据。",
                        "TaxItemMappingSchemeValidator_49", "swc-hsbs-opplugin", new Object[0]),
                    ResManager
                        .loadKDString(
                            "薪酬项目到个税项目设置中，导入的薪酬项目对应的纳税人类型不能与已有数据相同，请检查导入数据。",
                            "TaxItemMappingSchemeValidator_50", "swc-hsbs-opplugin", new Object[0]));
                // 薪酬项目到个税项目分录：个税种类+个税项目不重复
                checkImportOverlap(entity, salaryItemMapEntrys, "pretaxcategory.id", "pretaxitem.id",
                    ResManager.loadKDString(
                        "薪酬项目到个税项目设置中，导入的个税种类和个税项目在导入模板中存在重复数据，请检查导入数据。",
                        "TaxItemMappingSchemeValidator_51", "swc-hsbs-opplugin", new Object[0]),
                    ResManager
                        .loadKDString(
                            "薪酬项目到个税项目设置中，导入的个税种类和个税项目不能与已有数据完全相同，请检查导入数据。",
                            "TaxItemMappingSchemeValidator_52", "swc-hsbs-opplugin", new Object[0]));

                // 个税项目到薪酬项目分录：薪酬项目+纳税人类型组合不重复
                checkImportOverlap(entity, taxItemMapEntrys, "aftersalaryitem.id", "aftertaxcategory.taxpayertype.id",
                    ResManager.loadKDString(
                        "个税项目到薪酬项目设置中，导入的薪酬项目对应的纳税人类型在导入模板中存在重复数据，请检查导入数据。",
                        "TaxItemMappingSchemeValidator_53", "swc-hsbs-opplugin", new Object[0]),
                    ResManager
                        .loadKDString(
                            "个税项目到薪酬项目设置中，导入的薪酬项目对应的纳税人类型不能与已有数据相同，请检查导入数据。",
                            "TaxItemMappingSchemeValidator_54", "swc-hsbs-opplugin", new Object[0]));
                // 个税项目到薪酬项目分录：个税种类+个税项目不重复
                checkImportOverlap(entity, taxItemMapEntrys, "aftertaxcategory.id", "aftertaxitem.id",
                    ResManager.loadKDString(
                        "个税项目到薪酬项目设置中，导入的个税种类和个税项目在导入模板中存在重复数据，请检查导入数据。",
                        "TaxItemMappingSchemeValidator_55", "swc-hsbs-opplugin", new Object[0]),
                    ResManager
                        .loadKDString(
                            "个税项目到薪酬项目设置中，导入的个税种类和个税项目不能与已有数据完全相同，请检查导入数据。",
                            "TaxItemMappingSchemeValidator_56", "swc-hsbs-opplugin", new Object[0]));
            }
        }
    }

    /**
     * Builds one filter over hsbs_salaryitem: enabled, status "C", country id in {0, selected},
     * and the base-data permission filter for the given org. For example, countryId 5 accepts
     * items with country 0 or 5. The result is the set of salary item ids a row may use.
     */
    private Set<Long> getSalaryItemWhitchHasOrgPerms(Long orgId, Long countryId) {
        // 获取当前组织的算发薪管理组织，作为过滤条件
        QFilter useOrgFilter = SWCPermissionServiceHelper.getBaseDataFilter("hsbs_salaryitem", orgId);
        // 获取启用、状态是审核，国家/地区与当前选中的国家/地区+国际地区的薪资项目，并且薪资项目在当前选中的算发薪组织管理权限内
        QFilter filter = new QFilter("enable", "=", "1");
        filter.and(new QFilter("status", "=", "C"));
        // Country id 0 is included alongside the selected country. Per the comment above, this
        // takes in international salary items.
        filter.and("country", "in", new Long[] {0L, countryId});
        filter.and(useOrgFilter);
        return getSalaryItemIdSet(filter);
    }

    /**
     * Only the id field is fetched and collected into a set, so repeated ids collapse. If the
     * query returns nothing, the set is empty and every save-like row fails the permission check.
     */
    private Set<Long> getSalaryItemIdSet(QFilter filter) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_salaryitem");
        DynamicObjectCollection result = helper.queryOriginalCollection("id", new QFilter[] {filter});
        return result.stream().map(obj -> obj.getLong("id")).collect(Collectors.toSet());
    }

    private void checkEntryMustInput(ExtendedDataEntity entity, DynamicObjectCollection salaryItemMapEntrys,
        DynamicObjectCollection taxItemMapEntrys) {
        // Both entries are required; one message covers either or both being empty.
        if (salaryItemMapEntrys.size() == 0 || taxItemMapEntrys.size() == 0) {
            String errorMsg = ResManager.loadKDString("薪酬项目到个税项目设置分录或个税项目到薪酬项目设置分录为空，无法进行操作。",
                "TaxItemMappingSchemeValidator_1", "swc-hsbs-opplugin", new Object[0]);
            addErrorMessage(entity, errorMsg);
        }
    }

    /***
     * 个税项目到薪酬项目分录校验
     */
    private void checkTaxItemToSalaryItemEntry(ExtendedDataEntity entity, DynamicObjectCollection taxItemMapEntrys,
        boolean isImport, Set<Long> hasOrgPermsItemIdSet, boolean isSave) {
        // 组合：薪酬项目+纳税人类型，校验组合重复
        HashBasedTable<Long, Long, List<Integer>> taxPayerTypeTable = HashBasedTable.create();
        // Declared outside the loop but reassigned from the table on every non-import row. It
        // holds the seq values of rows that share one salary item and taxpayer type pair.
        List<Integer> taxPayerTypeSeqList = null;

        // 组合：个税种类+个税项目，校验组合重复
        HashBasedTable<Long, Long, List<Integer>> taxItemTable = HashBasedTable.create();
        List<Integer> taxItemSeqList = null;
        // Kept as a primitive long, so the country comparisons against entry values below are
        // numeric rather than reference comparisons.
        long countryId = entity.getDataEntity().getLong("country.id");
        String orgName = entity.getDataEntity().getString("org.name");
        // Counts rows from 1 in collection order. The non-import permission message uses it as the
        // row number, while the duplicate messages use the entry's seq field instead.
        int index = 0;
        // 标记索引，便于提示行号
        for (DynamicObject taxItemMapEntry : taxItemMapEntrys) {
            index++;
            Long salaryItemId = taxItemMapEntry.getLong("aftersalaryitem.id");
            Long taxPayerTypeId = taxItemMapEntry.getLong("aftertaxcategory.taxpayertype.id");

            String salaryItemName = taxItemMapEntry.getString("aftersalaryitem.name");
            String taxItemName = taxItemMapEntry.getString("aftertaxitem.name");

            // 导入特有校验
            if (isImport) {
                // 个税项目到薪酬项目设置中，薪酬项目对应的国家/地区需要与选中的国家/地区一致
                // 表达式：如果薪酬项目的国家类型（areatype）体现为（2，指定国家/地区）,并且这个薪酬项目对应的国家/地区与选中的国家/地区不一致
                if ("2".equals(taxItemMapEntry.getString("aftersalaryitem.areatype"))
                    && taxItemMapEntry.getLong("aftersalaryitem.country.id") != countryId) {
                    String errorMsg = ResManager
                        .loadKDString(
                            "个税项目到薪酬项目设置中，薪酬项目{0}的国家/地区与映射方案的国家/地区不一致，不符合过滤条件，请重新检查后再导入数据。",
                            "TaxItemMappingSchemeValidator_42", "swc-hsbs-opplugin", new Object[0]);
                    addErrorMessage(entity, MessageFormat.format(errorMsg, salaryItemName));
                    continue;
                }
                // 个税项目到薪酬项目设置中，应使用个税标签为个税结果项目的 且计算区段为税后的薪酬项目
                if (!"2".equals(taxItemMapEntry.getString("aftersalaryitem.taxtag"))
                    || !"1".equals(taxItemMapEntry.getString("aftersalaryitem.calblock"))) {
                    String errorMsg = ResManager
                        .loadKDString(
                            "个税项目到薪酬项目设置中，应使用个税标签为个税结果项目且计算区段为税后的薪酬项目，薪酬项目{0}不符合过滤条件，请重新检查后再导入数据。",
                            "TaxItemMappingSchemeValidator_43", "swc-hsbs-opplugin", new Object[0]);
                    addErrorMessage(entity, MessageFormat.format(errorMsg, salaryItemName));
                    continue;
                }
                // 个税项目到薪酬项目设置中，应使用用途为“税局返回”的个税项目
                if (SIT_CALTAXTYPE_TAXRETURN != taxItemMapEntry.getLong("aftertaxitem.caltaxtype.id")) {
                    String errorMsg = ResManager
                        .loadKDString("个税项目到薪酬项目设置中，应使用用途为“税局返回”的个税项目，个税项目{0}不符合过滤条件，请重新检查后再导入数据。",
                            "TaxItemMappingSchemeValidator_44", "swc-hsbs-opplugin", new Object[0]);
                    addErrorMessage(entity, MessageFormat.format(errorMsg, taxItemName));
                    continue;
                }
                // 个税项目到薪酬项目设置中，个税项目对应的国家/地区需要与选中的国家/地区一致
                if ("1".equals(taxItemMapEntry.getString("aftertaxitem.countrytype"))
                    && taxItemMapEntry.getLong("aftertaxitem.country.id") != countryId) {
                    String errorMsg = ResManager.loadKDString(
                        "个税项目到薪酬项目设置中，个税项目{0}的国家/地区与映射方案的国家/地区不一致，不符合过滤条件，请重新检查后再导入数据。",
                        "TaxItemMappingSchemeValidator_45", "swc-hsbs-opplugin", new Object[0]);
                    addErrorMessage(entity, MessageFormat.format(errorMsg, taxItemName));
                    continue;
                }
                // 新增分录，薪酬项目的数据类型需要与税项目数据类型一致
                if (taxItemMapEntry.getLong("aftersalaryitem.datatype.id") != taxItemMapEntry
                    .getLong("aftertaxitem.datatype.id")) {
                    String errorMsg = ResManager.loadKDString("薪酬项目{0}与个税项目{1}的数据类型不一致，请重新检查后再导入数据。",
                        "TaxItemMappingSchemeValidator_46", "swc-hsbs-opplugin", new Object[0]);
                    addErrorMessage(entity, MessageFormat.format(errorMsg, salaryItemName, taxItemName));
                    continue;
                }
                // 新增分录，个税种类必须包含在个税项目的个税种类中
                DynamicObjectCollection taxCategories = taxItemMapEntry.getDynamicObjectCollection("aftertaxitem.taxcategories");
                Set<Long> taxCategoryiesIdSet = taxCategories.stream().map(taxCategory -> taxCategory.getLong("fbasedataid_id"))
                    .collect(Collectors.toSet());
                if (!taxCategoryiesIdSet.contains(taxItemMapEntry.getLong("aftertaxcategory.id"))) {
                    String errorMsg = ResManager.loadKDString(
                        "个税项目到薪酬项目设置中，个税项目{0}未包含个税种类{1}，请重新检查后再导入数据。",
                        "TaxItemMappingSchemeValidator_47", "swc-hsbs-opplugin", new Object[0]);
                    addErrorMessage(entity, MessageFormat.format(errorMsg, taxItemName,
                        taxItemMapEntry.getString("aftertaxcategory.name")));
                    continue;
                }
            }
            // 保存，提交，生效时 薪酬项目和税项目必须可用且已审核过
            if (isSave) {
                if (!"1".equals(taxItemMapEntry.getString("aftersalaryitem.enable"))
                    || !"C".equals(taxItemMapEntry.getString("aftersalaryitem.status"))) {
                    String errorMsg = ResManager
                        .loadKDString("无法找到薪酬项目编码为{0}的薪酬项目。请确认该数据已审核并处于可用状态。",
                            "TaxItemMappingSchemeValidator_24", "swc-hsbs-opplugin", new Object[0]);
                    addErrorMessage(entity,
                        MessageFormat.format(errorMsg, taxItemMapEntry.getString("aftersalaryitem.number")));
                    continue;
                }
                if (!"1".equals(taxItemMapEntry.getString("aftertaxitem.enable"))
                    || !"C".equals(taxItemMapEntry.getString("aftertaxitem.status"))) {
                    String errorMsg = ResManager
                        .loadKDString("无法找到个税项目编码为{0}的个税项目。请确认该数据已审核并处于可用状态。",
                            "TaxItemMappingSchemeValidator_25", "swc-hsbs-opplugin", new Object[0]);
                    addErrorMessage(entity,
                        MessageFormat.format(errorMsg, taxItemMapEntry.getString("aftertaxitem.number")));
                    continue;
                }
            }

            // 保存，提交，生效时 薪酬项目需在支持当前算发薪管理组织下
            if (isSave && !hasOrgPermsItemIdSet.contains(salaryItemId)) {
                String errorMsg;
                // The manual-entry message carries the 1-based row index; the import message names
                // the scheme's org instead, since imported rows have no on-screen position.
                if (!isImport) {
                    errorMsg = ResManager
                        .loadKDString(
                            "个税项目到薪酬项目设置：第{0}行，薪酬项目{1}不在当前算发薪管理组织权限中，请更换薪酬项目后再重新操作。",
                            "TaxItemMappingSchemeValidator_10", "swc-hsbs-opplugin", new Object[0]);
                    errorMsg = MessageFormat.format(errorMsg, index, salaryItemName);
                } else {
                    errorMsg = ResManager
                        .loadKDString(
                            "个税项目到薪酬项目设置中，薪酬项目{0}不在创建组织{1}权限内，不符合过滤条件，请重新检查后再导入数据。",
                            "TaxItemMappingSchemeValidator_41", "swc-hsbs-opplugin", new Object[0]);
                    errorMsg = MessageFormat.format(errorMsg, salaryItemName, orgName);
                }
                addErrorMessage(entity, errorMsg);
                continue;
            }

            // 行内校验
            if (!isImport) {
                // 组合：薪酬项目+纳税人类型，校验组合重复
                taxPayerTypeSeqList = taxPayerTypeTable.get(salaryItemId, taxPayerTypeId);
                if (null == taxPayerTypeSeqList) {
                    taxPayerTypeSeqList = new ArrayList<>(10);
                    taxPayerTypeSeqList.add(taxItemMapEntry.getInt("seq"));
                } else if (taxPayerTypeSeqList.size() > 0) {
                    taxPayerTypeSeqList.add(taxItemMapEntry.getInt("seq"));
                    String errorMsg = ResManager
                        .loadKDString("个税项目到薪酬项目设置中，第{0}行薪酬项目对应的纳税人类型不能相同。",
                            "TaxItemMappingSchemeValidator_5", "swc-hsbs-opplugin", new Object[0]);
                    addErrorMessage(entity, MessageFormat.format(errorMsg, String.valueOf(taxPayerTypeSeqList)));
                }
                // Storing the list keeps later rows with the same pair appending to it. Re-putting
                // an existing list just replaces it with itself.
                taxPayerTypeTable.put(salaryItemId, taxPayerTypeId, taxPayerTypeSeqList);

                // 组合：个税种类+个税项目，校验组合重复
                Long afterTaxCategoryId = taxItemMapEntry.getLong("aftertaxcategory.id");
                Long afterTaxItemId = taxItemMapEntry.getLong("aftertaxitem.id");
                taxItemSeqList = taxItemTable.get(afterTaxCategoryId, afterTaxItemId);
                if (null == taxItemSeqList) {
                    taxItemSeqList = new ArrayList<>(10);
                    taxItemSeqList.add(taxItemMapEntry.getInt("seq"));
                } else if (taxItemSeqList.size() > 0) {
                    taxItemSeqList.add(taxItemMapEntry.getInt("seq"));
                    String errorMsg = ResManager
                        .loadKDString("个税项目到薪酬项目设置中，第{0}行个税种类和个税项目不能重复。",
                            "TaxItemMappingSchemeValidator_6", "swc-hsbs-opplugin", new Object[0]);
                    addErrorMessage(entity, MessageFormat.format(errorMsg, String.valueOf(taxItemSeqList)));
                }
                taxItemTable.put(afterTaxCategoryId, afterTaxItemId, taxItemSeqList);
            }
        }
    }

    /**
     * 导入时，用来校验分录中第一个字段与第二个字段组合唯一。比如薪酬项目+纳税人类型，个税种类+个税项目
     *
     * @param importDataOverlapMsg 导入数据内部重复的提示信息
     * @param totalDataOverlapMsg 导入数据和已有数据重复的提示信息
     */
    private void checkImportOverlap(ExtendedDataEntity entity, DynamicObjectCollection entrys, String key1,
        String key2, String importDataOverlapMsg, String totalDataOverlapMsg) {
        // Both maps are keyed by the key1 value and hold sets of key2 values. newMap collects rows
        // whose id is 0 (not yet stored, i.e. imported), and oldMap collects rows that already
        // have an id.
        Map<Long, Set<Long>> newMap = new HashMap<>(entrys.size());
        Map<Long, Set<Long>> oldMap = new HashMap<>(entrys.size());

        boolean isImportDataOverlap = false;
        boolean isTotalDataOverlap = false;
        for (DynamicObject entry : entrys) {
            // Once both kinds of overlap are found, nothing more can change the result, because
            // each message is emitted at most once.
            if (isImportDataOverlap && isTotalDataOverlap) {
                break;
            }
            Long value1 = entry.getLong(key1);
            Long value2 = entry.getLong(key2);

            // Sets are created lazily, so every key1 seen has an entry in both maps even if only
            // one side ever gets a value.
            Set<Long> newIdSet = newMap.get(value1);
            Set<Long> oldIdSet = oldMap.get(value1);
            if (newIdSet == null) {
                newIdSet = new HashSet<>(16);
                newMap.put(value1, newIdSet);
            }
            if (oldIdSet == null) {
                oldIdSet = new HashSet<>(16);
                oldMap.put(value1, oldIdSet);
            }
            // Example: (A, x, id 0) followed by (A, x, id 0) is an import overlap. (A, x, id 7)
            // followed by (A, x, id 0), in either order, is a total overlap. Two stored rows with
            // the same pair are not flagged by this method.
            if (entry.getLong("id") == 0L) {
                if (!newIdSet.add(value2)) {
                    isImportDataOverlap = true;
                }
                if (oldIdSet.contains(value2)) {
                    isTotalDataOverlap = true;
                }
            } else {
                oldIdSet.add(value2);
                if (newIdSet.contains(value2)) {
                    isTotalDataOverlap = true;
                }
            }
        }
        // Each flag adds its message once per entity, however many rows overlap.
        if (isImportDataOverlap) {
            addErrorMessage(entity, importDataOverlapMsg);
        }
        if (isTotalDataOverlap) {
            addErrorMessage(entity, totalDataOverlapMsg);
        }
    }

    /***
     * 薪酬项目到个税项目分录校验
     */
    private void checkSalaryItemToTaxItemEntry(ExtendedDataEntity entity,
        DynamicObjectCollection salaryItemMapEntrys, boolean isImport, Set<Long> hasOrgPermsItemIdSet,
        boolean isSave) {
        // 组合：薪酬项目+纳税人类型，校验组合重复
        HashBasedTable<Long, Long, List<Integer>> taxPayerTypeTable = HashBasedTable.create();
        // Same role as in the tax-to-salary validator: the seq list for the current salary item
        // and taxpayer type pair, refreshed from the table on each non-import row.
        List<Integer> taxPayerTypeSeqList = null;

        // 组合：个税种类+个税项目，校验组合重复
        HashBasedTable<Long, Long, List<Integer>> taxItemTable = HashBasedTable.create();
        List<Integer> taxItemSeqList = null;
        // A primitive long for the same reason as in the sibling method: the country comparisons
        // below stay numeric.
        long countryId = entity.getDataEntity().getLong("country.id");
        String orgName = entity.getDataEntity().getString("org.name");
        // 1-based position in collection order, used only in the manual-entry permission message.
        int index = 0;
        // 标记索引，便于提示行号
        for (DynamicObject salaryItemMapEntry : salaryItemMapEntrys) {
            index++;
            Long salaryItemId = salaryItemMapEntry.getLong("presalaryitem.id");
            Long taxPayerTypeId = salaryItemMapEntry.getLong("pretaxcategory.taxpayertype.id");
            String salaryItemName = salaryItemMapEntry.getString("presalaryitem.name");
            String taxItemName = salaryItemMapEntry.getString("pretaxitem.name");
            // 导入特有校验
            if (isImport) {
                // 新增分录，薪酬项目的国家/地区需要和当前选中的国家/地区一致
                // 表达式：如果薪酬项目的国家类型（areatype）体现为（2，指定国家/地区）,并且这个薪酬项目对应的国家/地区与选中的国家/地区不一致
                if ("2".equals(salaryItemMapEntry.getString("presalaryitem.areatype"))
                    && salaryItemMapEntry.getLong("presalaryitem.country.id") != countryId) {
                    String errorMsg = ResManager.loadKDString(
                        "薪酬项目到个税项目设置中，薪酬项目{0}的国家/地区与映射方案的国家/地区不一致，不符合过滤条件，请重新检查后再导入数据。",
                        "TaxItemMappingSchemeValidator_37", "swc-hsbs-opplugin", new Object[0]);
                    addErrorMessage(entity, MessageFormat.format(errorMsg, salaryItemName));
                    continue;
                }
                // 薪酬项目的"个税标签"为个税源项目且计算区段为税前的
                if (!"1".equals(salaryItemMapEntry.getString("presalaryitem.taxtag"))
                    || !"0".equals(salaryItemMapEntry.getString("presalaryitem.calblock"))) {
                    String errorMsg = ResManager
                        .loadKDString(
                            "薪酬项目到个税项目设置中，应使用个税标签为个税源项目且计算区段为税前的薪酬项目，薪酬项目{0}不符合过滤条件，请重新检查后再导入数据。",
                            "TaxItemMappingSchemeValidator_38", "swc-hsbs-opplugin", new Object[0]);
                    addErrorMessage(entity, MessageFormat.format(errorMsg, salaryItemName));
                    continue;
                }
                // 个税项目用途为用途为“提交税局”的个税项目
                if (SIT_CALTAXTYPE_SUBMITTAX != salaryItemMapEntry.getLong("pretaxitem.caltaxtype.id")) {
                    String errorMsg = ResManager
                        .loadKDString("薪酬项目到个税项目设置中，应使用用途为“提交税局”的个税项目，个税项目{0}不符合过滤条件，请重新检查后再导入数据。",
                            "TaxItemMappingSchemeValidator_39", "swc-hsbs-opplugin", new Object[0]);
                    addErrorMessage(entity, MessageFormat.format(errorMsg, taxItemName));
                    continue;
                }
                // 个税项目的国家/地区需要与选中的国家/地区一致
                if ("1".equals(salaryItemMapEntry.getString("pretaxitem.countrytype"))
                    && salaryItemMapEntry.getLong("pretaxitem.country.id") != countryId) {
                    String errorMsg = ResManager.loadKDString(
                        "薪酬项目到个税项目设置中，个税项目{0}的国家/地区与映射方案的国家/地区不一致，不符合过滤条件，请重新检查后再导入数据。",
                        "TaxItemMappingSchemeValidator_40", "swc-hsbs-opplugin", new Object[0]);
                    addErrorMessage(entity, MessageFormat.format(errorMsg, taxItemName));
                    continue;
                }
                // 新增分录，薪酬项目的数据类型需要与税项目数据类型一致
                if (salaryItemMapEntry.getLong("presalaryitem.datatype.id") != salaryItemMapEntry
                    .getLong("pretaxitem.datatype.id")) {
                    String errorMsg = ResManager.loadKDString("薪酬项目{0}与个税项目{1}的数据类型不一致，请重新检查后再导入数据。",
                        "TaxItemMappingSchemeValidator_46", "swc-hsbs-opplugin", new Object[0]);
                    addErrorMessage(entity, MessageFormat.format(errorMsg, salaryItemName, taxItemName));
                    continue;
                }
                // 新增分录，个税种类必须包含在个税项目的个税种类中
                DynamicObjectCollection taxCategories = salaryItemMapEntry.getDynamicObjectCollection("pretaxitem.taxcategories");
                Set<Long> taxCategoryiesIdSet = taxCategories.stream().map(taxCategory -> taxCategory.getLong("fbasedataid_id"))
                    .collect(Collectors.toSet());
                if (!taxCategoryiesIdSet.contains(salaryItemMapEntry.getLong("pretaxcategory.id"))) {
                    String errorMsg = ResManager.loadKDString(
                        "薪酬项目到个税项目设置中，个税项目{0}未包含个税种类{1}，请重新检查后再导入数据。",
                        "TaxItemMappingSchemeValidator_48", "swc-hsbs-opplugin", new Object[0]);
                    addErrorMessage(entity, MessageFormat.format(errorMsg, taxItemName,
                        salaryItemMapEntry.getString("pretaxcategory.name")));
                    continue;
                }
            }
            // 保存时，薪酬项目和个税项目必须是可用和已审核的
            if (isSave) {
                if (!"1".equals(salaryItemMapEntry.getString("presalaryitem.enable"))
                    || !"C".equals(salaryItemMapEntry.getString("presalaryitem.status"))) {
                    String errorMsg = ResManager
                        .loadKDString("无法找到薪酬项目编码为{0}的薪酬项目。请确认该数据已审核并处于可用状态。",
                            "TaxItemMappingSchemeValidator_24", "swc-hsbs-opplugin", new Object[0]);
                    addErrorMessage(entity,
                        MessageFormat.format(errorMsg, salaryItemMapEntry.getString("presalaryitem.number")));
                    continue;
                }
                // On a tax item status failure, the message is added but the loop continues to the
                // permission and duplicate steps for the same row.
                if (!"1".equals(salaryItemMapEntry.getString("pretaxitem.enable"))
                    || !"C".equals(salaryItemMapEntry.getString("pretaxitem.status"))) {
                    String errorMsg = ResManager
                        .loadKDString("无法找到个税项目编码为{0}的个税项目。请确认该数据已审核并处于可用状态。",
                            "TaxItemMappingSchemeValidator_25", "swc-hsbs-opplugin", new Object[0]);
                    addErrorMessage(entity, MessageFormat.format(errorMsg, salaryItemMapEntry.getString("pretaxitem.number")));
                }
            }

            // 保存，提交，生效时 薪酬项目需在支持当前算发薪管理组织下
            if (isSave && !hasOrgPermsItemIdSet.contains(salaryItemId)) {
                String errorMsg;
                if (!isImport) {
                    errorMsg = ResManager
                        .loadKDString(
                            "薪酬项目到个税项目设置：第{0}行，薪酬项目{1}不在当前算发薪管理组织权限中。请更换薪酬项目后重新操作。",
                            "TaxItemMappingSchemeValidator_9", "swc-hsbs-opplugin", new Object[0]);
                    errorMsg = MessageFormat.format(errorMsg, index, salaryItemName);
                } else {
                    errorMsg = ResManager
                        .loadKDString(
                            "薪酬项目到个税项目设置中，薪酬项目{0}不在创建组织{1}权限内，不符合过滤条件，请重新检查后再导入数据。",
                            "TaxItemMappingSchemeValidator_36", "swc-hsbs-opplugin", new Object[0]);
                    errorMsg = MessageFormat.format(errorMsg, salaryItemName, orgName);
                }
                addErrorMessage(entity, errorMsg);
                continue;
            }

            // 行内校验
            if (!isImport) {
                // 组合：薪酬项目+纳税人类型，校验组合重复
                taxPayerTypeSeqList = taxPayerTypeTable.get(salaryItemId, taxPayerTypeId);
                if (null == taxPayerTypeSeqList) {
                    taxPayerTypeSeqList = new ArrayList<>(10);
                    taxPayerTypeSeqList.add(salaryItemMapEntry.getInt("seq"));
                } else if (taxPayerTypeSeqList.size() > 0) {
                    taxPayerTypeSeqList.add(salaryItemMapEntry.getInt("seq"));
                    String errorMsg = ResManager
                        .loadKDString("薪酬项目到个税项目设置中，第{0}行薪酬项目对应的纳税人类型不能相同。",
                            "TaxItemMappingSchemeValidator_3", "swc-hsbs-opplugin", new Object[0]);
                    addErrorMessage(entity, MessageFormat.format(errorMsg, String.valueOf(taxPayerTypeSeqList)));
                }
                taxPayerTypeTable.put(salaryItemId, taxPayerTypeId, taxPayerTypeSeqList);

                // 组合：个税种类+个税项目，校验组合重复
                Long preTaxCategoryId = salaryItemMapEntry.getLong("pretaxcategory.id");
                Long preTaxItemId = salaryItemMapEntry.getLong("pretaxitem.id");
                // The category-plus-item key comes from the pre-tax category and pre-tax item ids,
                // separate from the salary item and taxpayer type table above.
                taxItemSeqList = taxItemTable.get(preTaxCategoryId, preTaxItemId);
                if (null == taxItemSeqList) {
                    taxItemSeqList = new ArrayList<>(10);
                    taxItemSeqList.add(salaryItemMapEntry.getInt("seq"));
                } else if (taxItemSeqList.size() > 0) {
                    taxItemSeqList.add(salaryItemMapEntry.getInt("seq"));
                    String errorMsg = ResManager
                        .loadKDString("薪酬项目到个税项目设置中，第{0}行个税种类和个税项目不能完全相同。",
                            "TaxItemMappingSchemeValidator_4", "swc-hsbs-opplugin", new Object[0]);
                    addErrorMessage(entity, MessageFormat.format(errorMsg, String.valueOf(taxItemSeqList)));
                }
                taxItemTable.put(preTaxCategoryId, preTaxItemId, taxItemSeqList);
            }
        }
    }

    /*****
     * 获取组织与国家/地区下的税项目映射方案信息
     */
    private DynamicObjectCollection getTaxItemMappingInfo(Long orgId, Long countryId, Long boId) {
        // Queries hsbs_taxprojscheme for ids only, since checkDataOnlyOne looks only at the size.
        // The filter combines equal org, equal country, a different boid, the
        // current-history-version condition and enable "1".
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_taxprojscheme");
        // 当前组织
        QFilter filter = new QFilter("org", "=", orgId);
        // 当前国家
        filter.and("country", "=", countryId);
        // 排除当前数据
        filter.and("boid", "!=", boId);
        // 历史版本数据过滤
        BaseDataHisHelper.addHisCurrFilter(filter);
        // 排除非可用数据
        filter.and(new QFilter("enable", "=", "1"));
        // An empty result means no other enabled scheme exists for the org and country, and the
        // uniqueness check passes.
        return helper.queryOriginalCollection("id", new QFilter[] {filter});
    }
    // ------------------- 保存时候的校验 end-----------------
}
