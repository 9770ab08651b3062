// Stand-in for the salary platform module's (kd.swc.hsbp) common messages.
package kd.swc.hsbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum SWCErrorInfoEnum {
    COMMON_ATTR_IS_NULL("请填写“{0}”。", "SWCErrorInfoEnum_0");

    private final String text;
    private final String key;

    SWCErrorInfoEnum(String text, String key) {
        this.text = text;
        this.key = key;
    }

    public String getErrInfo(Object... args) {
        return ResManager.loadKDString(text, key, "swc-hsbp-common", args);
    }
}
