// Stand-in of the host platform: the in-memory record store (one table per entity, Long ids from one sequence).
package kd.bos.stub.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.stub.data.Raw.Ref;

/** Holds copies of saved records, references kept as pks; loads hand out fresh copies. */
public final class Store {

    private static final long FIRST_ID = 100000L;
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new HashMap<>();
    private static final Map<String, Object> PARAMS = new HashMap<>();
    private static long sequence = FIRST_ID;

    private Store() {
    }

    /** Empties every table and resets workflow, app parameters and the current user ("1"). */
    public static synchronized void reset() {
        TABLES.clear();
        PARAMS.clear();
        sequence = FIRST_ID;
        WorkflowServiceHelper.reset();
        RequestContext.get().setUserId("1");
    }

    private static synchronized long nextId() {
        return ++sequence;
    }

    /** App parameters seeded by a driver, keyed "app|key". */
    public static Map<String, Object> params() {
        return PARAMS;
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return TABLES.getOrDefault(Schemas.table(entity), Collections.emptyMap());
    }

    /** The stored records (not copies: read only) matching every non-null filter, ordered by "f [asc|desc], ...". */
    public static List<DynamicObject> find(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> found = table(entity).values().stream().filter(o -> filters == null
                || Arrays.stream(filters).allMatch(f -> f == null || Raw.test(f, o))).collect(Collectors.toList());
        if (orderBy != null && !orderBy.isBlank()) {
            Comparator<DynamicObject> order = (a, b) -> 0;
            for (String part : orderBy.split(",")) {
                String[] t = part.trim().split("\\s+");
                Comparator<DynamicObject> c = (a, b) -> {
                    Object x = first(values(a, t[0]));
                    Object y = first(values(b, t[0]));
                    return x == null || y == null ? Boolean.compare(x != null, y != null) : Raw.order(x, y);
                };
                order = order.thenComparing(t.length > 1 && t[1].equalsIgnoreCase("desc") ? c.reversed() : c);
            }
            found.sort(order);
        }
        return found;
    }

    private static Object first(List<Object> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    /** A fresh copy of the record, typed as the entity asked for, or null when absent. */
    public static DynamicObject load(String entity, Object pk) {
        Long id = Raw.toLong(pk);
        DynamicObject o = id == null || entity == null ? null : table(entity).get(id);
        return o == null ? null : copy(o, Schemas.typeOrBare(entity));
    }

    /** A deep copy (entries too); referenced records become pks. */
    public static DynamicObject copy(DynamicObject src, DynamicObjectType type) {
        DynamicObject dst = new DynamicObject(type);
        Map<String, Object> to = Raw.values(dst);
        Raw.values(src).forEach((k, v) -> {
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection from = (DynamicObjectCollection) v;
                DynamicObjectCollection rows = new DynamicObjectCollection(from.getDynamicObjectType(), dst);
                from.forEach(r -> rows.add(copy(r, r.getDynamicObjectType())));
                v = rows;
            } else if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                v = new Ref(ref.getDynamicObjectType().getName(), ref.getPkValue());
            }
            to.put(k, v);
        });
        return dst;
    }

    /** Stores a copy; gives ids to the record and its entry rows when new, and numbers the rows. Returns the pk. */
    public static synchronized Long save(DynamicObject o) {
        Map<String, Object> raw = Raw.values(o);
        Long id = assignId(raw);
        for (Object v : raw.values()) {
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) v;
                for (int i = 0; i < rows.size(); i++) {
                    assignId(Raw.values(rows.get(i)));
                    if (rows.get(i).containsProperty("seq")) {
                        rows.get(i).set("seq", i + 1);
                    }
                }
            }
        }
        String entity = o.getDynamicObjectType().getName();
        TABLES.computeIfAbsent(Schemas.table(entity), k -> new LinkedHashMap<>()).put(id, copy(o, o.getDynamicObjectType()));
        return id;
    }

    private static Long assignId(Map<String, Object> raw) {
        Long id = Raw.toLong(raw.get("id"));
        if (id == null || id == 0L) {
            id = nextId();
        } else {
            sequence = Math.max(sequence, id);
        }
        raw.put("id", id);
        return id;
    }

    /** Removes the records; returns how many there were. */
    public static synchronized int delete(String entity, Collection<?> pks) {
        Map<Long, DynamicObject> table = table(entity);
        return (int) pks.stream().map(Raw::toLong).filter(Objects::nonNull).map(table::remove).filter(Objects::nonNull).count();
    }

    /**
     * The values at a path of a record: a literal key, a field (a reference gives its pk), or a dotted path
     * through references and entries (one value per entry row).
     */
    public static List<Object> values(DynamicObject o, String path) {
        Map<String, Object> raw = Raw.values(o);
        String key = path.toLowerCase(Locale.ROOT);
        int dot = path.indexOf('.');
        if (raw.containsKey(key) || dot < 0) {
            Object v = raw.containsKey(key) ? raw.get(key) : o.get(path);
            v = v instanceof Ref ? ((Ref) v).pk() : v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
            return Collections.singletonList(v);
        }
        String rest = path.substring(dot + 1);
        Object v = raw.get(key.substring(0, dot));
        if (v instanceof Ref && rest.equalsIgnoreCase("id")) {
            return Collections.singletonList(((Ref) v).pk());
        }
        v = o.get(path.substring(0, dot));
        if (v instanceof DynamicObjectCollection) {
            List<Object> all = new ArrayList<>();
            ((DynamicObjectCollection) v).forEach(row -> all.addAll(values(row, rest)));
            return all;
        }
        return v instanceof DynamicObject ? values((DynamicObject) v, rest) : Collections.singletonList(null);
    }
}
