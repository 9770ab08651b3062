// Stand-in for the host platform's (kd.bos) data object: a record of an entity, an entry row, a
// multi-select row or a flat query row, holding its values by property name.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;

public class DynamicObject {
    private final MainEntityType type;
    private final Map<String, Object> values = new HashMap<>();
    private Object parent;

    /**
     * @param type the entity or entry type; null for a flat query row
     */
    public DynamicObject(MainEntityType type) {
        this.type = type;
    }

    public MainEntityType getDynamicObjectType() {
        return type;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    /**
     * A property named exactly path first, else the dots walked through references; a missing
     * reference on the way gives null, an unset property its type's default.
     */
    public Object get(String path) {
        if (values.containsKey(path)) {
            return values.get(path);
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object prop = type == null ? null : type.getProperties().get(path);
            if (!(prop instanceof FieldProp)) {
                return null;
            }
            Object value = ((FieldProp) prop).newDefault();
            if (value instanceof DynamicObjectCollection) {
                values.put(path, value);
            }
            return value;
        }
        Object ref = get(path.substring(0, dot));
        return ref instanceof DynamicObject ? ((DynamicObject) ref).get(path.substring(dot + 1)) : null;
    }

    public String getString(String path) {
        Object value = get(path);
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equals(value.toString()));
    }

    public BigDecimal getBigDecimal(String path) {
        Object value = get(path);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return value.toString().isEmpty() ? null : new BigDecimal(value.toString());
    }

    public Date getDate(String path) {
        Object value = get(path);
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        try {
            return value.toString().isEmpty() ? null : new SimpleDateFormat("yyyy-MM-dd").parse(value.toString());
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a yyyy-MM-dd date: " + value, e);
        }
    }

    public DynamicObject getDynamicObject(String path) {
        Object value = get(path);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        return (DynamicObjectCollection) get(path);
    }
}
