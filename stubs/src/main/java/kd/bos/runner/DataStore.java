// Stand-in for the host platform's (kd.bos) database and its loading of records: holds the stored
// records of a run ("store") and builds records from rows by their entity's metadata.
package kd.bos.runner;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;

public final class DataStore {
    private static final Map<String, List<DynamicObject>> RECORDS = new HashMap<>();
    // references to ids that the store does not hold: a record of that id alone
    private static final Map<String, DynamicObject> UNSTORED = new HashMap<>();

    private DataStore() {
    }

    /**
     * @param store rows by entity key; a reference may point at any stored row
     */
    public static void load(JsonObject store) {
        RECORDS.clear();
        UNSTORED.clear();
        Map<DynamicObject, JsonObject> rows = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entity : store.entrySet()) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(entity.getKey());
            List<DynamicObject> records = new ArrayList<>();
            for (JsonElement row : entity.getValue().getAsJsonArray()) {
                DynamicObject record = new DynamicObject(type);
                record.set("id", row.getAsJsonObject().has("id") ? row.getAsJsonObject().get("id").getAsLong() : 0L);
                records.add(record);
                rows.put(record, row.getAsJsonObject());
            }
            RECORDS.put(entity.getKey(), records);
        }
        rows.forEach(DataStore::fill);
    }

    public static List<DynamicObject> getRecords(String entityKey) {
        return RECORDS.getOrDefault(entityKey, new ArrayList<>());
    }

    /**
     * @return the record of a row of the operation; a row of an id alone is the stored row
     */
    public static DynamicObject toRecord(String entityKey, JsonObject row) {
        if (row.size() == 1 && row.has("id")) {
            DynamicObject stored = find(entityKey, row.get("id").getAsLong());
            if (stored != null) {
                return stored;
            }
        }
        DynamicObject record = new DynamicObject(EntityMetadataCache.getDataEntityType(entityKey));
        fill(record, row);
        return record;
    }

    private static DynamicObject find(String entityKey, long id) {
        return getRecords(entityKey).stream().filter(record -> record.getLong("id") == id).findFirst().orElse(null);
    }

    private static void fill(DynamicObject record, JsonObject row) {
        for (Map.Entry<String, JsonElement> value : row.entrySet()) {
            IDataEntityProperty prop = record.getDataEntityType().getProperties().get(value.getKey());
            record.set(value.getKey(), convert(prop, value.getValue(), record));
        }
    }

    private static Object convert(IDataEntityProperty prop, JsonElement value, DynamicObject owner) {
        if (value.isJsonNull()) {
            return null;
        }
        if (!(prop instanceof FieldProp)) {
            return plain(value);
        }
        FieldProp field = (FieldProp) prop;
        switch (field.getType()) {
            case "text":
            case "combo":
                return value.getAsString();
            case "integer":
                return value.getAsInt();
            case "long":
                return value.getAsLong();
            case "decimal":
                return value.getAsBigDecimal();
            case "boolean":
                return value.getAsJsonPrimitive().isBoolean() ? value.getAsBoolean()
                        : "1".equals(value.getAsString()) || "true".equals(value.getAsString());
            case "date":
                try {
                    return new SimpleDateFormat("yyyy-MM-dd").parse(value.getAsString());
                } catch (ParseException e) {
                    throw new IllegalArgumentException("not a yyyy-MM-dd date: " + value, e);
                }
            case "entry":
                DynamicObjectCollection entryRows = new DynamicObjectCollection();
                for (JsonElement rowValue : value.getAsJsonArray()) {
                    DynamicObject entryRow = new DynamicObject(field.getEntryType());
                    entryRow.setParent(owner);
                    entryRow.set("seq", entryRows.size() + 1);
                    fill(entryRow, rowValue.getAsJsonObject());
                    entryRows.add(entryRow);
                }
                return entryRows;
            case "mulbasedata":
                DynamicObjectCollection selected = new DynamicObjectCollection();
                for (JsonElement refValue : value.getAsJsonArray()) {
                    DynamicObject ref = ref(field.getRefEntity(), refValue);
                    DynamicObject selectedRow = new DynamicObject(null);
                    selectedRow.set("fbasedataid", ref);
                    selectedRow.set("fbasedataid_id", ref == null ? 0L : ref.getLong("id"));
                    selected.add(selectedRow);
                }
                return selected;
            default:
                return ref(field.getRefEntity(), value);
        }
    }

    private static DynamicObject ref(String entityKey, JsonElement value) {
        if (value.isJsonObject()) {
            DynamicObject inline = new DynamicObject(EntityMetadataCache.getDataEntityType(entityKey));
            fill(inline, value.getAsJsonObject());
            return inline;
        }
        long id = value.getAsLong();
        if (id == 0L) {
            return null;
        }
        DynamicObject stored = find(entityKey, id);
        return stored != null ? stored : UNSTORED.computeIfAbsent(entityKey + "#" + id, key -> {
            DynamicObject record = new DynamicObject(EntityMetadataCache.getDataEntityType(entityKey));
            record.set("id", id);
            return record;
        });
    }

    private static Object plain(JsonElement value) {
        if (value.isJsonNull()) {
            return null;
        }
        if (value.isJsonObject()) {
            DynamicObject object = new DynamicObject(new MainEntityType(null));
            value.getAsJsonObject().entrySet().forEach(field -> object.set(field.getKey(), plain(field.getValue())));
            return object;
        }
        if (value.isJsonArray()) {
            List<Object> values = new ArrayList<>();
            value.getAsJsonArray().forEach(item -> values.add(plain(item)));
            return values;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            return number.scale() <= 0 ? (Object) number.longValueExact() : number;
        }
        return primitive.getAsString();
    }
}
