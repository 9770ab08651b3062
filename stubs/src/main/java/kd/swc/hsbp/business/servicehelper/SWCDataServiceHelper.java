// Stand-in for the salary platform module's (kd.swc.hsbp) data service: answers from the run's
// stored records (kd.bos.runner.DataStore).
package kd.swc.hsbp.business.servicehelper;

import java.util.Arrays;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.runner.DataStore;

public class SWCDataServiceHelper {
    private String entityName;

    public SWCDataServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /**
     * @return the stored records that match every filter
     */
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return matches(filters).toArray(DynamicObject[]::new);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        return matches(filters).findFirst().orElse(null);
    }

    /**
     * @return one flat row a match, keyed by the field strings ("bizitem.id"); a reference gives
     *         its id
     */
    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        matches(filters).forEach(record -> {
            DynamicObject row = new DynamicObject(null);
            for (String field : fields.split(",")) {
                Object value = record.get(field.trim());
                row.set(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getLong("id") : value);
            }
            rows.add(row);
        });
        return rows;
    }

    private Stream<DynamicObject> matches(QFilter[] filters) {
        return DataStore.getRecords(entityName).stream()
                .filter(record -> Arrays.stream(filters).allMatch(filter -> filter.test(record)));
    }
}
