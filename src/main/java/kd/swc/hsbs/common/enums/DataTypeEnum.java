/*
 * Maps each data type to a fixed record id and a localized name; getDesc passes the Chinese text
 * and its key to ResManager.loadKDString with the swc-hsbs-common resource project.
 */
package kd.swc.hsbs.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 数据类型：编码为数据类型记录的id，描述为其名称
 */
public enum DataTypeEnum {
    NUMBERIC(1010L, "数值", "DataTypeEnum_0"),
    TEXT(1030L, "文本", "DataTypeEnum_1"),
    DATE(1050L, "日期", "DataTypeEnum_2");

    private final long code;
    private final String desc;
    /**
     * The key is used only by getDesc to look up the localized name.
     */
    private final String descKey;

    DataTypeEnum(long code, String desc, String descKey) {
        this.code = code;
        this.desc = desc;
        this.descKey = descKey;
    }

    public long getCode() {
        return code;
    }

    public String getDesc() {
        return ResManager.loadKDString(desc, descKey, "swc-hsbs-common");
    }
}
