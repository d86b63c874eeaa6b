// Stand-in of the host platform: a DataSet over plain query rows.
package kd.bos.stub.data;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** The rows of a query, handed out as {@link Row}s. */
public final class RowSet implements DataSet {

    private final DynamicObjectCollection rows;

    public RowSet(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    public DynamicObjectCollection rows() {
        return rows;
    }

    @Override
    public int count(String field, boolean distinct) {
        Set<Object> seen = new HashSet<>();
        return (int) rows.stream().map(r -> r.get(field)).filter(Objects::nonNull).filter(v -> !distinct || seen.add(v)).count();
    }

    @Override
    public Iterator<Row> iterator() {
        Iterator<DynamicObject> it = rows.iterator();
        return new Iterator<>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Row next() {
                DynamicObject row = it.next();
                // Every field is read as a Long through Raw.toLong, so text or date values come
                // back null, unlike the platform's Row.
                return field -> Raw.toLong(row.get(field));
            }
        };
    }

    @Override
    public void close() {
        // nothing to free
    }
}
