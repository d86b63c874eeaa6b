// Stand-in of the host platform: shared internals of the data classes (raw values, references, numbers).
package kd.bos.stub.data;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/** Access to the raw state of records and filters, and value conversions. */
public final class Raw {

    /** A reference held by pk; the entity is null when the field names it. */
    public record Ref(String entity, Object pk) {
    }

    private static Function<DynamicObject, Map<String, Object>> values;
    private static BiPredicate<QFilter, DynamicObject> tester;

    private Raw() {
    }

    /** Called once by DynamicObject. */
    public static void bindValues(Function<DynamicObject, Map<String, Object>> f) {
        if (values == null) {
            values = f;
        }
    }

    /** Called once by QFilter. */
    public static void bindFilter(BiPredicate<QFilter, DynamicObject> t) {
        if (tester == null) {
            tester = t;
        }
    }

    /** The live value map of a record, keyed by lower-case field name; references as {@link Ref} or objects. */
    public static Map<String, Object> values(DynamicObject o) {
        return values.apply(o);
    }

    public static boolean test(QFilter f, DynamicObject o) {
        return tester.test(f, o);
    }

    /** A number, a numeric text, a reference or a record as a decimal; null otherwise. */
    public static BigDecimal decimal(Object v) {
        if (v instanceof Ref) {
            v = ((Ref) v).pk();
        } else if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            if (!s.isEmpty() && s.matches("[+-]?\\d*\\.?\\d+([eE][+-]?\\d+)?")) {
                return new BigDecimal(s);
            }
        }
        return null;
    }

    /** Orders two values (numbers by value, dates, texts); null when either is empty. */
    public static Integer order(Object a, Object b) {
        if (a == null || b == null) {
            return null;
        }
        BigDecimal x = decimal(a);
        BigDecimal y = decimal(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return a.toString().compareTo(b.toString());
    }

    /** As {@link #decimal} but a Long. */
    public static Long toLong(Object v) {
        BigDecimal d = decimal(v);
        return d == null ? null : d.longValue();
    }
}
