// Stand-in of the host platform: a query condition, evaluated on the in-memory records.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.data.Raw;
import kd.bos.stub.data.Store;

/**
 * {@code field op value} (or field op field), joined with and/or in place, grouped left to right.
 * Field names ignore case and may be dotted paths through references and entries (any row may match).
 */
public class QFilter {

    private static final Pattern EXPR = Pattern.compile(
            "\\s*([\\w.]+)\\s*(>=|<=|!=|<>|=|<|>|\\blike\\b|\\bin\\b)\\s*([\\w.]+)\\s*", Pattern.CASE_INSENSITIVE);

    static {
        Raw.bindFilter(QFilter::test);
    }

    private final String property;
    private final String cp;
    private final Object value;
    private final String valueField;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String field, String op, Object value) {
        this(field, op, value, null);
    }

    private QFilter(String field, String op, Object value, String valueField) {
        this.property = field;
        this.cp = op.trim().toLowerCase(Locale.ROOT);
        this.value = value;
        this.valueField = valueField;
    }

    /** Parses {@code "a < b"}: a field compared with another field of the same record. */
    public static QFilter of(String expr) {
        Matcher m = EXPR.matcher(expr);
        if (!m.matches()) {
            throw new IllegalArgumentException("Unsupported filter: " + expr);
        }
        return new QFilter(m.group(1), m.group(2), null, m.group(3));
    }

    public QFilter and(QFilter f) {
        return nest(true, f);
    }

    public QFilter and(String field, String op, Object value) {
        return and(new QFilter(field, op, value));
    }

    public QFilter or(QFilter f) {
        return nest(false, f);
    }

    public QFilter or(String field, String op, Object value) {
        return or(new QFilter(field, op, value));
    }

    private QFilter nest(boolean and, QFilter f) {
        if (f != null) {
            nests.add(new Object[]{and, f});
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * Filters are evaluated here in memory, one stored record at a time through Raw.test, whereas
     * the platform turns them into SQL that the database runs, so database behaviour such as
     * collation-dependent comparison is not reproduced.
     */
    private static boolean test(QFilter f, DynamicObject o) {
        boolean result = f.holds(o);
        for (Object[] n : f.nests) {
            result = (Boolean) n[0] ? result && test((QFilter) n[1], o) : result || test((QFilter) n[1], o);
        }
        return result;
    }

    private boolean holds(DynamicObject o) {
        List<Object> rights = valueField == null ? null : Store.values(o, valueField);
        for (Object left : Store.values(o, property)) {
            if (rights == null ? compare(left, value) : rights.stream().anyMatch(r -> compare(left, r))) {
                return true;
            }
        }
        return false;
    }

    private boolean compare(Object left, Object right) {
        switch (cp) {
            case "=":
                return same(left, right);
            case "!=":
            case "<>":
                return !same(left, right);
            case "in":
                return elements(right).stream().anyMatch(r -> same(left, r));
            case "like":
                return left != null && right != null && Pattern.compile(
                        ("\\Q" + right + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"),
                        Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(left.toString()).matches();
            default:
                Integer c = Raw.order(left, right);
                return c != null && (cp.equals(">") ? c > 0 : cp.equals(">=") ? c >= 0 : cp.equals("<") ? c < 0 : c <= 0);
        }
    }

    /** Equal by value: numbers (or numeric texts against numbers) numerically, null the same as "". */
    private static boolean same(Object a, Object b) {
        if (a == null || "".equals(a) || b == null || "".equals(b)) {
            return (a == null || "".equals(a)) && (b == null || "".equals(b));
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = Raw.decimal(a);
            BigDecimal y = Raw.decimal(b);
            if (x != null && y != null) {
                return x.compareTo(y) == 0;
            }
        }
        boolean bool = a instanceof Boolean || b instanceof Boolean;
        return bool ? a.toString().equalsIgnoreCase(b.toString()) : a.equals(b) || a.toString().equals(b.toString());
    }

    private static List<Object> elements(Object v) {
        List<Object> list = new ArrayList<>();
        if (v instanceof Collection) {
            list.addAll((Collection<?>) v);
        } else if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(Array.get(v, i));
            }
        } else {
            list.add(v);
        }
        return list;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("(" + property + " " + cp + " " + (valueField != null ? valueField : value));
        nests.forEach(n -> s.append((Boolean) n[0] ? " and " : " or ").append(n[1]));
        return s.append(")").toString();
    }
}
