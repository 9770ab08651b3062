/*
 * Checks saves of function definition records in two passes. checkFuncExp runs first for each
 * record. It checks the name, the define field and the function body line by line. It checks the
 * header through checkFuncHead and checkParam, and finally calls a remote check service. Records
 * that pass every check and already have a non-zero id are collected into formulaUsedMap, which is
 * shared across the loop. checkFuncIsUsed then runs once for all of them. It reads the stored
 * unique codes by id and rejects a record if a formula still references its stored code under type
 * "FC".
 */
package kd.swc.hsbs.opplugin.validator.formula.function;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.formula.utils.FormulaCacheUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.util.StringCheckUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

/**
 * hsbs_funcdefine
 */
public class FuncDefineSaveValidator extends SWCDataBaseValidator {

    /**
     * 校验函数参数体是否合法
     * 规则：
     * 1、名称不能包含特殊字符，函数定义只能维护英文字符，函数体不能为空
     * 2、函数体不能维护query、drop和delete等关键字，且只能存在一个函数
     * 3、函数体第一行须以public开始并包含括号，括号内为参数列表；最后一行须以大括号结尾
     * 4、函数的返回值类型与单据中维护的数据类型一致
     * 5、函数定义名称与函数实体定义的名称一致
     * 6、函数体须包含return
     * 7、参数类型和参数个数与单据中维护的参数列表一致
     */
    @Override
    public void validate() {
        // The base validation runs first, and only the save operation is checked here.
        super.validate();
        String operateKey = getOperateKey();
        if ("save".equals(operateKey)) {
            ExtendedDataEntity[] dataEntities = this.getDataEntities();
            // 生效后的id
            Map<Long, ExtendedDataEntity> formulaUsedMap = new HashMap<>(16);
            for (ExtendedDataEntity dataEntity : dataEntities) {
                // 校验函数体
                checkFuncExp(dataEntity, formulaUsedMap);
            }
            // 校验函数是否被引用
            if (formulaUsedMap.size() > 0) {
                // The reference lookup runs only when at least one existing record passed the body
                // checks.
                checkFuncIsUsed(formulaUsedMap);
            }
        }
    }

    /**
     * 校验函数是否被公式引用
     * @param formulaUsedMap
     */
    private void checkFuncIsUsed(Map<Long, ExtendedDataEntity> formulaUsedMap) {
        SWCDataServiceHelper funcHelper = new SWCDataServiceHelper("hsbs_funcdefine");
        QFilter filter = new QFilter("id", "in", formulaUsedMap.keySet());
        // The query reads the stored rows, not the edited ones, so the unique code checked is the
        // one formulas were built against.
        DynamicObjectCollection oldFuncData = funcHelper.queryOriginalCollection("id,uniquecode", new QFilter[]{filter});
        // If none of the ids exist in storage, there is nothing to look up.
        if (oldFuncData.size() == 0) {
            return;
        }
        // 函数uniquecode集合
        List<String> itemUniqueCodeList = oldFuncData.stream()
                .map(obj ->obj.getString("uniquecode"))
                .collect(Collectors.toList());
        // 校验函数定义是否被公式引用
        Map<String, Set<String>> itemRelMap = FormulaCacheUtils.checkItemIsUsedForFormula(itemUniqueCodeList, "FC");

        for (DynamicObject func : oldFuncData) {
            if (itemRelMap.containsKey(func.getString("uniquecode"))) {
                // The error goes back to the entity being saved by looking it up through the
                // stored id.
                addErrorMessage(formulaUsedMap.get(func.getLong("id")), ResManager.loadKDString("函数已被计算公式引用，无法修改，如需要更新函数，请另外新建函数然后修改计算公式引用新的函数。"
                        , "FuncDefineSaveValidator_17", "swc-hsbs-opplugin", new Object[0]));
            }
        }
    }

    /**
     * 校验函数参数体是否合法
     * @param dataEntity
     * @param formulaUsedMap
     */
    private void checkFuncExp(ExtendedDataEntity dataEntity, Map<Long, ExtendedDataEntity> formulaUsedMap) {
        DynamicObject data = dataEntity.getDataEntity();
        DynamicObjectCollection entryList = data.getDynamicObjectCollection("entryentity");
        String name = data.getString("name");
        if (StringCheckUtils.checkNameIsContainSpecialChar(name)) {
            String msg = null;
            // Outside the zh_CN and zh_TW languages, the message lists only the square brackets
            // "[" and "]".
            if (!Lang.zh_CN.equals(RequestContext.get().getLang())
                    && !Lang.zh_TW.equals(RequestContext.get().getLang())) {
                msg = ResManager.loadKDString("名称不能包含特殊字符“[”、“]”。"
                        , "FuncDefineSaveValidator_18", "swc-hsbs-opplugin", new Object[0]);
            } else {
                msg = ResManager.loadKDString("名称不能包含特殊字符“【”、“[”、“]”、“】”。"
                        , "FuncDefineSaveValidator_8", "swc-hsbs-opplugin", new Object[0]);
            }
            // This error is added at FatalError level, while the other checks use addErrorMessage.
            addMessage(dataEntity, msg, ErrorLevel.FatalError);
            return;
        }
        // 校验函数定义
        String define = data.getString("define");
        if (!StringCheckUtils.isEnglishChar(define)) {
            addErrorMessage(dataEntity, ResManager.loadKDString("函数定义只能维护英文字符。"
                    , "FuncDefineSaveValidator_11", "swc-hsbs-opplugin", new Object[0]));
            return;
        }
        // 函数体
        String funcExp = data.getString("funcexp");
        if (SWCStringUtils.isEmpty(funcExp)) {
            addErrorMessage(dataEntity, ResManager.loadKDString("请填写“函数体”。"
                    , "FuncDefineSaveValidator_0", "swc-hsbs-opplugin", new Object[0]));
            return;
        }
        // 函数体是否包含return
        boolean isHasReturn = false;
        // 函数体每一行表达式
        String[] expArray = funcExp.split("\n");
        for (int i = 0; i < expArray.length; i++) {
            // Blank lines are skipped, but they keep their index. The i == 0 and last-index tests
            // below work on positions in the split array.
            if (SWCStringUtils.isEmpty(expArray[i])) {
                continue;
            }
            // 第一行函数头校验
            if (i == 0) {
                // checkFuncHead returns nothing. Its errors do not end this loop, so later lines
                // are still checked and can add more errors.
                checkFuncHead(dataEntity, expArray[i], entryList);
            } else {
                // These are plain substring tests. Any line containing these letters anywhere,
                // such as "deleted", is rejected.
                if (expArray[i].contains("query") || expArray[i].contains("drop") || expArray[i].contains("delete")) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("函数体不能维护query、drop和delete等关键字。"
                            , "FuncDefineSaveValidator_1", "swc-hsbs-opplugin", new Object[0]));
                    return;
                }
                // A second "public" after the first line is taken as a second function.
                if (expArray[i].contains("public")) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("函数体只能存在一个函数。"
                            , "FuncDefineSaveValidator_15", "swc-hsbs-opplugin", new Object[0]));
                    return;
                }
                if (expArray[i].contains("return")) {
                    isHasReturn = true;
                }
                // The closing-brace check only runs for a last line beyond index 0, so a one-line
                // body is never checked for its ending "}".
                if (i == expArray.length - 1 && !expArray[i].endsWith("}")) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("函数体维护错误，没有以“}”结尾。"
                            , "FuncDefineSaveValidator_16", "swc-hsbs-opplugin", new Object[0]));
                    return;
                }
            }
        }
        if (!isHasReturn) {
            addErrorMessage(dataEntity, ResManager.loadKDString("函数体内缺少返回值。"
                    , "FuncDefineSaveValidator_14", "swc-hsbs-opplugin", new Object[0]));
            return;
        }
        // 调用计算服务校验函数体
        String msg =
                (String) SWCMServiceUtils.invokeSWCService("hscs", "IFuncCheckService", "checkFuncMethod", new Object[] {funcExp});
        if (SWCStringUtils.isNotEmpty(msg)) {
            addErrorMessage(dataEntity, msg);
            return;
        }
        long id = data.getLong("id");
        // 只校验 生效后 函数是否被引用
        if (id != 0L) {
            formulaUsedMap.put(id, dataEntity);
        }
    }

    /**
     * 校验函数头
     * @param dataEntity
     * @param firstLine
     * @param entryList
     */
    private void checkFuncHead(ExtendedDataEntity dataEntity, String firstLine, DynamicObjectCollection entryList) {
        // 必写public
        if (!firstLine.startsWith("public")) {
            // The header checks stop at the first failure, and each failure adds one error.
            addErrorMessage(dataEntity, ResManager.loadKDString("函数体没有以public开始。"
                    , "FuncDefineSaveValidator_2", "swc-hsbs-opplugin", new Object[0]));
            return;
        }

        // 函数体第一行必须有括号
        if (!(firstLine.indexOf('(') >= 0 && firstLine.indexOf(')') >= 0)) {
            addErrorMessage(dataEntity, ResManager.loadKDString("函数体第一行缺少括号。"
                    , "FuncDefineSaveValidator_12", "swc-hsbs-opplugin", new Object[0]));
            return;
        }
        // 截取public与第一个左括号之间的内容
        String head = firstLine.substring(6, firstLine.indexOf('(')).trim();
        // The split is on a single space. Two spaces between the type and the name give an empty
        // middle token, so the length is 3 and the header is rejected.
        String[] headArray = head.split(" ");
        // 必须为数据类型+空格+函数定义
        if (headArray.length != 2) {
            addErrorMessage(dataEntity, ResManager.loadKDString("函数体不正确"
                    , "FuncDefineSaveValidator_3", "swc-hsbs-opplugin", new Object[0]));
            return;
        }
        DynamicObject data = dataEntity.getDataEntity();
        String funcDefine = data.getString("define");
        String funcDataType = data.getString("funcdatatype");
        // 函数返回值类型与单据中维护的不一致
        if (!SWCStringUtils.equals(funcDataType, headArray[0].trim())) {
            addErrorMessage(dataEntity, ResManager.loadKDString("函数体中返回值类型与单据头中维护的不一致。"
                    , "FuncDefineSaveValidator_4", "swc-hsbs-opplugin", new Object[0]));
            return;
        }
        // 函数定义名称不一致
        if (!SWCStringUtils.equals(funcDefine.trim(), headArray[1].trim())) {
            addErrorMessage(dataEntity, ResManager.loadKDString("函数体中函数定义名与单据头中维护的不一致。"
                    , "FuncDefineSaveValidator_5", "swc-hsbs-opplugin", new Object[0]));
            return;
        }
        // 校验参数个数及参数类型
        checkParam(dataEntity, entryList, firstLine);
    }

    /**
     * 校验参数
     * @param dataEntity
     * @param entryList
     * @param firstLine
     */
    private void checkParam(ExtendedDataEntity dataEntity, DynamicObjectCollection entryList, String firstLine) {
        // The text between the first "(" and the first ")" is taken, e.g. "BigDecimal a,
        // BigDecimal b".
        String param = firstLine.substring(firstLine.indexOf('(') + 1, firstLine.indexOf(')'));
        // An empty parameter list with no entry rows is valid.
        if (param.length() == 0 && entryList.size() == 0) {
            return;
        }
        // An empty list still splits into one empty element. With one entry row, getParamType("")
        // returns null and the first parameter is reported as wrong.
        String[] paramArray = param.split(",");
        // 函数体中参数个数与参数列表中的不一致
        if (paramArray.length != entryList.size()) {
            addErrorMessage(dataEntity, ResManager.loadKDString("函数体中参数个数与参数列表中的不一致。"
                    , "FuncDefineSaveValidator_6", "swc-hsbs-opplugin", new Object[0]));
            return;
        }
        // 参数维护数据类型
        String paramDataType = null;
        // 当前参数序号
        int seq = 0;
        // 从函数头中解析出的参数类型
        String paramType = null;
        for (DynamicObject paramData : entryList) {
            paramDataType = paramData.getString("paramdatatype");
            // Entry rows are matched to header parameters by position, so the row order must
            // follow the order in the header.
            paramType = getParamType(paramArray[seq].trim());
            if (paramType == null) {
                addErrorMessage(dataEntity, String.format(Locale.ROOT,
                        ResManager.loadKDString("函数体中第%s个参数维护不正确。"
                        , "FuncDefineSaveValidator_13", "swc-hsbs-opplugin", new Object[0]), seq + 1));
                return;
            }
            // 参数类型与参数列表中的不一致。
            if (!SWCStringUtils.equals(paramDataType, paramType)) {
                addErrorMessage(dataEntity, String.format(Locale.ROOT,
                        ResManager.loadKDString("函数体中第%s个参数类型与参数列表中的不一致。"
                        , "FuncDefineSaveValidator_7", "swc-hsbs-opplugin", new Object[0]), seq + 1));
                return;
            }
            seq++;
        }
    }

    /**
     * 获取参数类型
     * @param param
     * @return
     */
    private String getParamType(String param) {
        // Each parameter must be exactly "type name" separated by one space, e.g. "BigDecimal a"
        // gives "BigDecimal". Anything else returns null.
        if (SWCStringUtils.isEmpty(param)) {
            return null;
        }
        String[] array = param.trim().split(" ");
        if (array.length != 2) {
            return null;
        }
        return array[0].trim();
    }
}
