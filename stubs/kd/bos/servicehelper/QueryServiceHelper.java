// Stand-in of the host platform: queries returning plain rows.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.data.Raw;
import kd.bos.stub.data.RowSet;
import kd.bos.stub.data.Store;

/**
 * Plain rows keyed by the select items ("path" or "path alias"). A reference gives its pk; an entry path
 * gives one row per entry row that meets the filters, with the header repeated; a bare entry key is skipped.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return query(entity, fields, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        return rows(entity, fields, filters, orderBy, -1);
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = rows(entity, fields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static List<Object> queryPrimaryKeys(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> found = Store.find(entity, filters, orderBy);
        return found.stream().limit(top < 0 ? Long.MAX_VALUE : top).map(o -> (Object) Raw.toLong(o.getPkValue()))
                .collect(Collectors.toList());
    }

    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
        return queryDataSet(algoKey, entity, fields, filters, orderBy, -1);
    }

    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy, int top) {
        return new RowSet(rows(entity, fields, filters, orderBy, top));
    }

    public static boolean exists(String entity, Object pk) {
        return Store.load(entity, pk) != null;
    }

    /**
     * Rows are built here in memory from the records Store holds, while the platform runs the
     * query in the database.
     */
    private static DynamicObjectCollection rows(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        List<String[]> select = new ArrayList<>();
        for (String item : fields.split(",")) {
            String[] t = item.trim().split("\\s+");
            if (!t[0].isEmpty()) {
                select.add(new String[]{t[0], t.length > 1 ? t[1] : t[0], head(t[0])});
            }
        }
        DynamicObjectType type = new DynamicObjectType(entity);
        DynamicObjectCollection out = new DynamicObjectCollection(type, null);
        for (DynamicObject o : Store.find(entity, filters, orderBy)) {
            String entry = select.stream().filter(s -> s[0].contains(".") && isEntry(o, s[2])).map(s -> s[2]).findFirst().orElse(null);
            List<DynamicObject> entryRows = entry == null ? Collections.emptyList() : o.getDynamicObjectCollection(entry);
            for (DynamicObject r : entryRows.isEmpty() ? Collections.<DynamicObject>singletonList(null) : entryRows) {
                if (r != null && !holds(o, entry, r, filters)) {
                    continue;
                }
                DynamicObject row = new DynamicObject(type);
                for (String[] s : select) {
                    if (s[0].contains(".") && s[2].equalsIgnoreCase(entry)) {
                        row.set(s[1], r == null ? null : first(Store.values(r, s[0].substring(s[2].length() + 1))));
                    } else if (!isEntry(o, s[0])) {
                        row.set(s[1], first(Store.values(o, s[0])));
                    }
                }
                out.add(row);
                if (top > 0 && out.size() >= top) {
                    return out;
                }
            }
        }
        return out;
    }

    /** Whether the filters hold for the record with that entry holding only the row r. */
    private static boolean holds(DynamicObject o, String entry, DynamicObject r, QFilter[] filters) {
        DynamicObject one = new DynamicObject(o.getDynamicObjectType());
        Raw.values(one).putAll(Raw.values(o));
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.add(r);
        Raw.values(one).put(entry.toLowerCase(Locale.ROOT), rows);
        return filters == null || Arrays.stream(filters).allMatch(f -> f == null || Raw.test(f, one));
    }

    private static String head(String path) {
        int dot = path.indexOf('.');
        return dot < 0 ? path : path.substring(0, dot);
    }

    private static boolean isEntry(DynamicObject o, String key) {
        return o.getDynamicObjectType().getProperty(key) instanceof EntryProp
                || o.containsProperty(key) && o.get(key) instanceof DynamicObjectCollection;
    }

    private static Object first(List<Object> values) {
        return values.isEmpty() ? null : values.get(0);
    }
}
