// Stand-in for the salary platform module's (kd.swc.hsbp) check of mandatory fields.
package kd.swc.hsbp.common.util;

import java.util.List;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MandatoryHelper {
    private MandatoryHelper() {
    }

    /**
     * @return the display names of the empty fields, joined with "、"
     */
    public static StringJoiner checkMandatoryField(DynamicObject dataEntity, List<String> fields) {
        StringJoiner emptyFields = new StringJoiner("、");
        for (String field : fields) {
            if (SWCObjectUtils.isEmpty(dataEntity.get(field))) {
                emptyFields.add(getDisplayName(dataEntity, field));
            }
        }
        return emptyFields;
    }

    public static String getDisplayName(DynamicObject dataEntity, String field) {
        IDataEntityProperty prop = dataEntity.getDataEntityType().getProperties().get(field);
        return prop == null ? field : prop.getDisplayName().getLocaleValue();
    }
}
