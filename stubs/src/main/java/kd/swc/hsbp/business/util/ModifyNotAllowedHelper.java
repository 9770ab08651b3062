// Stand-in for the salary platform module's (kd.swc.hsbp) check of fields locked after creation.
package kd.swc.hsbp.business.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.MandatoryHelper;

public class ModifyNotAllowedHelper {
    private ModifyNotAllowedHelper() {
    }

    /**
     * @return a message for each stored record whose listed fields differ from the stored ones,
     *         naming those fields
     */
    public static Map<DynamicObject, String> checkFieldNotAllowedModify(List<DynamicObject> dataEntities,
            List<String> fields) {
        Map<DynamicObject, String> messages = new HashMap<>(dataEntities.size());
        for (DynamicObject dataEntity : dataEntities) {
            long id = dataEntity.getLong("id");
            SWCDataServiceHelper helper = new SWCDataServiceHelper(dataEntity.getDataEntityType().getName());
            DynamicObject stored = id == 0L ? null : helper.queryOne("id", new QFilter("id", "=", id).toArray());
            if (stored == null) {
                continue;
            }
            StringJoiner changed = new StringJoiner("、");
            for (String field : fields) {
                if (!new QFilter(field, "=", dataEntity.get(field)).test(stored)) {
                    changed.add(MandatoryHelper.getDisplayName(dataEntity, field));
                }
            }
            if (changed.length() != 0) {
                messages.put(dataEntity, ResManager.loadKDString("不允许修改“{0}”。", "ModifyNotAllowedHelper_0",
                        "swc-hsbp-business", changed.toString()));
            }
        }
        return messages;
    }
}
