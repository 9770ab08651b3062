// Stand-in for the host platform's (kd.bos) query filter: compares the value at a property path
// of a stored record ("=", "!=", "in"); a reference compares by its id, a missing one as 0.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String compare;
    private final Object value;
    private final List<QFilter> andFilters = new ArrayList<>();

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public QFilter and(String property, String compare, Object value) {
        return and(new QFilter(property, compare, value));
    }

    public QFilter and(QFilter filter) {
        andFilters.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /**
     * @return whether the record matches this filter and every filter joined to it
     */
    public boolean test(DynamicObject record) {
        Object actual = record.get(property);
        boolean matched;
        switch (compare) {
            case "=":
                matched = same(actual, value);
                break;
            case "!=":
                matched = !same(actual, value);
                break;
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                matched = values.stream().anyMatch(item -> same(actual, item));
                break;
            // This stub handles only "=", "!=" and "in", so any other compare, such as ">" or
            // "like", throws here, unlike the platform's QFilter, which accepts those.
            default:
                throw new IllegalArgumentException("compare not supported: " + compare);
        }
        return matched && andFilters.stream().allMatch(filter -> filter.test(record));
    }

    private static boolean same(Object a, Object b) {
        Object x = comparable(a);
        Object y = comparable(b);
        if (x instanceof BigDecimal || y instanceof BigDecimal) {
            BigDecimal p = number(x);
            BigDecimal q = number(y);
            return p != null && q != null && p.compareTo(q) == 0;
        }
        return Objects.equals(x, y);
    }

    private static Object comparable(Object value) {
        if (value instanceof DynamicObject) {
            return BigDecimal.valueOf(((DynamicObject) value).getLong("id"));
        }
        return value instanceof Number ? new BigDecimal(value.toString()) : value;
    }

    private static BigDecimal number(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        try {
            return new BigDecimal(value.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
