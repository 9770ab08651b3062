/*
 * Holds the module's prompt texts, each with its resource key; getInfo loads the text through
 * ResManager.loadKDString and passes the arguments that fill the {0} and {1} placeholders.
 */
package kd.swc.hsbs.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 薪酬基础设置提示信息
 */
public enum HSBSErrorInfoEnum {
    COMMON_COUNTRY_MUST_CHINA("国家/地区只能为中国。", "HSBSErrorInfoEnum_0"),
    BASE_FETCH_CFG_FOR_FETCH_SRC_COUNTRY_NOT_CONSISTENT("“{0}”的国家/地区与基数取数配置的国家/地区不一致。", "HSBSErrorInfoEnum_1"),
    BASE_FETCH_CFG_FOR_CREATE_ORG_NOR_CONSISTENT("累加器在当前创建组织下不可用，请重新选择。", "HSBSErrorInfoEnum_2"),
    /**
     * getRepetitiveExtendedDataEntity passes the base fetch item name as {0} and the holding
     * config's name as {1}.
     */
    BASE_FETCH_CFG_ITEM_EXISTED("基础取数项目“{0}”已被已审核可用的基数取数配置“{1}”使用。", "HSBSErrorInfoEnum_3");

    private final String info;
    private final String infoKey;

    HSBSErrorInfoEnum(String info, String infoKey) {
        this.info = info;
        this.infoKey = infoKey;
    }

    public String getInfo(Object... args) {
        return ResManager.loadKDString(info, infoKey, "swc-hsbs-common", args);
    }
}
