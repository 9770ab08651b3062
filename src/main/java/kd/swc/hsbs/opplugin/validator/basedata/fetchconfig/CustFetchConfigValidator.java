/*
 * Validates custom fetch configurations for save, enable, disable and delete, branching on the
 * operation key; other keys add nothing beyond the base validation. Save checks each record's
 * output and input parameter entries for letter-only codes and for duplicate codes and names.
 * Enable takes a single record and lets FetchConfigHelper judge its fetch-field entries by entry
 * id. Disable and delete reload the selected configs through selectCustFetchConfigList and map
 * each id to its stored "enable" value. Disable then requires "1" and delete requires "10", so
 * both decisions rest on the stored state, not on the incoming data.
 */
package kd.swc.hsbs.opplugin.validator.basedata.fetchconfig;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.util.StringCheckUtils;
import kd.swc.hsbp.common.vo.FetchItemCheckResultVo;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;
import kd.swc.hsbs.business.basedata.fetchconfig.FetchConfigHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 自定义取数配置校验器
 */
public class CustFetchConfigValidator extends SWCDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        String operateKey = getOperateKey();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        switch(operateKey){
            case "save":
                checkSaveFetchConfig(dataEntities);
                break;
            case "enable":
                // A batch of two or more aborts with an exception, so checkFetchItemConfig only
                // receives the first entity.
                if(dataEntities.length > 1){
                    throw new KDBizException(ResManager.loadKDString("不允许批量启用，请重新选择数据。", "FetchConfigValidator_11", "swc-hsbs-opplugin", new Object[0]));
                }
                checkFetchItemConfig(dataEntities[0]);
                break;
            case "disable":
                checkFetchConfigDisable(dataEntities);
                break;
            case "delete":
                checkDeleteFetchConfig(dataEntities);
                break;
        }
    }

    /**
     * 校验自定义取数项目构成明细
     * @param dataEntity dataEntity
     */
    private void checkFetchItemConfig(ExtendedDataEntity dataEntity){
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        Long configId = dynamicObject.getLong("id");
        DynamicObjectCollection fetchFieldEntry = dynamicObject.getDynamicObjectCollection("fetchfieldentry");
        // Entry row ids are collected in row order. An empty entry gives an empty list, which
        // still goes to the helper.
        List<Long> entryIdList = fetchFieldEntry.stream().map(single -> single.getLong("id")).collect(Collectors.toList());
        FetchItemCheckResultVo fetchItemCheckResultVo = FetchConfigHelper.checkBatchFetchItemEnableByEntryIds(entryIdList, configId);
        // Only result code "3" counts as failure; any other code adds no message. The VO's fetch
        // item list fills the {0} placeholder of a fatal error.
        if(SWCStringUtils.equals("3",fetchItemCheckResultVo.getResult())){
            this.addFatalErrorMessage(dataEntity, MessageFormat.format(ResManager.loadKDString("存在以下取数项目已经被使用：{0}，请确认后重试。", "CustFetchConfigEdit_22", "swc-hsbs-formplugin", new Object[0]), fetchItemCheckResultVo.getFetchItemList()));
        }
    }

    /**
     * 保存时校验
     * @param dataEntities 单据数据包
     */
    private void checkSaveFetchConfig(ExtendedDataEntity[] dataEntities){
        //校验出参参数code、名称重复
        for(ExtendedDataEntity dataEntity : dataEntities) {
            // The sets are created fresh for each record, so duplicates are found only within one
            // record's rows, never across the batch.
            DynamicObjectCollection dynamicObjectCollection = dataEntity.getDataEntity().getDynamicObjectCollection("fetchfieldentry");
            Set<String> outParamSet = new HashSet<>(dynamicObjectCollection.size());
            Set<String> outParamNameSet = new HashSet<>(dynamicObjectCollection.size());
            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                String outPutParam = dynamicObject.getString("outputparam");
                String outPutParamName = dynamicObject.getString("outputparamname");

                // A code that is not English letters is reported, and the row skips both duplicate
                // checks, so neither its code nor its name is recorded.
                if(!StringCheckUtils.isEnglishChar(outPutParam)){
                    addErrorMessage(dataEntity,ResManager.loadKDString("出参“{0}”只能填写英文字母。","CustFetchConfigValidator_1",
                            "swc-hsbs-opplugin",outPutParam));
                    continue;
                }
                if (outParamSet.contains(outPutParam)) {
                    addErrorMessage(dataEntity,ResManager.loadKDString("出参“{0}”不能重复。","CustFetchConfigValidator_2",
                            "swc-hsbs-opplugin",outPutParam));
                    // A duplicate code also skips the name check. Example: rows (a, X), (a, Y),
                    // (b, X) report a duplicate code "a" on the second row without recording Y,
                    // then a duplicate name "X" on the third row.
                    continue;
                }else{
                    outParamSet.add(outPutParam);
                }

                if (outParamNameSet.contains(outPutParamName)) {
                    addErrorMessage(dataEntity,ResManager.loadKDString("出参名称“{0}”不能重复。","CustFetchConfigValidator_3",
                            "swc-hsbs-opplugin",outPutParamName));
                }else{
                    outParamNameSet.add(outPutParamName);
                }
            }

            // The input entry goes through the same sequence of checks with its own pair of sets,
            // so an input code may equal an output code without error.
            Set<String> inParamSet = new HashSet<>(dynamicObjectCollection.size());
            Set<String> inParamNameSet = new HashSet<>(dynamicObjectCollection.size());
            DynamicObjectCollection inputEntry = dataEntity.getDataEntity().getDynamicObjectCollection("inputfieldentry");
            for (DynamicObject dynamicObject : inputEntry) {
                String inPutParam = dynamicObject.getString("inputparam");
                String inputParamName = dynamicObject.getString("inputparamname");
                if(!StringCheckUtils.isEnglishChar(inPutParam)){
                    addErrorMessage(dataEntity,ResManager.loadKDString("入参“{0}”只能填写英文字母。","CustFetchConfigValidator_0",
                            "swc-hsbs-opplugin",inPutParam));
                    continue;
                }
                if (inParamSet.contains(inPutParam)) {
                    addErrorMessage(dataEntity,ResManager.loadKDString("入参“{0}”不能重复。","CustFetchConfigValidator_4",
                            "swc-hsbs-opplugin",inPutParam));
                    continue;
                }else{
                    inParamSet.add(inPutParam);
                }

                if (inParamNameSet.contains(inputParamName)) {
                    addErrorMessage(dataEntity,ResManager.loadKDString("入参名称“{0}”不能重复。","CustFetchConfigValidator_5",
                            "swc-hsbs-opplugin",inputParamName));
                }else{
                    inParamNameSet.add(inputParamName);
                }
            }

        }
    }

    /**
     * 删除校验
     */
    private void checkDeleteFetchConfig(ExtendedDataEntity[] dataEntities) {
        List<Long> pkIds = Arrays.stream(dataEntities).map(param -> param.getDataEntity().getLong("id")).collect(Collectors.toList());
        FetchConfigHelper fetchConfigHelper = new FetchConfigHelper();
        DynamicObject[] dynamicObjects = fetchConfigHelper.selectCustFetchConfigList(pkIds);
        Map<Long, String> fetchConfigMap = Arrays.stream(dynamicObjects).collect(
                Collectors.toMap(key -> key.getLong("id"), value -> value.getString("enable")));
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            long id = dynamicObject.getLong("id");
            // An id missing from the query result gives null, which is not equal to "10", so that
            // record is also reported as not deletable.
            String type = fetchConfigMap.get(id);
            if (!StringUtils.equals( "10", type)) {
                addErrorMessage(dataEntity,ResManager.loadKDString("只有待启用的数据才可以删除,启用过的数据只能禁用。","CustFetchConfigValidator_6","swc-hsbs-opplugin"));
            }
        }
    }

    /**
     * 禁用校验
     * @param dataEntities 单据数据包
     */
    private void checkFetchConfigDisable(ExtendedDataEntity[] dataEntities) {
        List<Long> pkIds = Arrays.stream(dataEntities).map(param -> param.getDataEntity().getLong("id")).collect(Collectors.toList());
        FetchConfigHelper fetchConfigHelper = new FetchConfigHelper();
        DynamicObject[] dynamicObjects = fetchConfigHelper.selectCustFetchConfigList(pkIds);
        Map<Long, String> fetchConfigMap = Arrays.stream(dynamicObjects).collect(
                Collectors.toMap(key -> key.getLong("id"), value -> value.getString("enable")));
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            long id = dynamicObject.getLong("id");
            String type = fetchConfigMap.get(id);
            // Only a stored value of "1" passes. As with delete, a record missing from the query
            // gives null and is reported.
            if (!StringUtils.equals("1", type)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("只能禁用已启用的数据。", "CalResultFetchConfigValidator_4", "swc-hsbs-opplugin"));
            }
        }
    }
}
