// Stand-in of the host platform: the data model of a form, over one record.
package kd.bos.stub.data;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;

/**
 * Reads and writes the record's header fields and the current (or a given) row of its entries. setValue
 * converts by field type, marks the data changed and tells the listener, except between beginInit and endInit.
 */
public class DataModel implements IDataModel {

    private DynamicObject entity;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final Set<String> changedFields = new LinkedHashSet<>();
    private int initDepth;
    private Consumer<PropertyChangedArgs> listener;

    public DataModel(DynamicObject dataEntity) {
        this.entity = dataEntity;
    }

    /** Puts a (reloaded) record in place of the current one. */
    public void setDataEntity(DynamicObject e) {
        entity = e;
        currentRows.clear();
        setDataChanged(false);
    }

    public void setPropertyChangedListener(Consumer<PropertyChangedArgs> l) {
        listener = l;
    }

    /** The entry that holds the field, or null for a header field (or an unknown key). */
    private EntryProp entryOf(String key) {
        if (entity.getDynamicObjectType().getProperty(key) == null) {
            for (IDataEntityProperty p : entity.getDynamicObjectType().getProperties()) {
                if (p instanceof EntryProp && ((EntryProp) p).getItemType().getProperty(key) != null) {
                    return (EntryProp) p;
                }
            }
        }
        return null;
    }

    private DynamicObject row(EntryProp entry, int row) {
        DynamicObjectCollection rows = getEntryEntity(entry.getName());
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public Object getValue(String key) {
        EntryProp entry = entryOf(key);
        if (entry != null) {
            return getValue(key, getEntryCurrentRowIndex(entry.getName()));
        }
        return "id".equalsIgnoreCase(key) ? entity.getPkValue() : entity.get(key);
    }

    @Override
    public Object getValue(String key, int row) {
        EntryProp entry = entryOf(key);
        DynamicObject target = entry == null ? null : row(entry, row);
        return entry == null ? getValue(key) : target == null ? null : target.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        EntryProp entry = entryOf(key);
        setValue(key, value, entry == null ? 0 : getEntryCurrentRowIndex(entry.getName()));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        EntryProp entry = entryOf(key);
        DynamicObject target = entry == null ? entity : row(entry, row);
        if (target == null) {
            return;
        }
        IDataEntityProperty p = target.getDynamicObjectType().getProperty(key);
        Object old = target.get(key);
        target.set(key, convert(p, value));
        if (!same(old, target.get(key)) && markChanged(key) && listener != null) {
            IDataEntityProperty prop = p != null ? p : new DynamicSimpleProperty(key, Object.class, null);
            listener.accept(new PropertyChangedArgs(prop, new ChangeData[]{new ChangeData(target.get(key))}));
        }
    }

    /** An unchanged value raises no event: records by pk, numbers by value. */
    private static boolean same(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        return a instanceof BigDecimal && b instanceof BigDecimal ? ((BigDecimal) a).compareTo((BigDecimal) b) == 0 : Objects.equals(a, b);
    }

    private static Object convert(IDataEntityProperty p, Object v) {
        if (p instanceof ComboProp) {
            return v == null ? "" : v.toString();
        } else if (!(p instanceof DynamicSimpleProperty)) {
            return v;
        }
        Class<?> type = ((DynamicSimpleProperty) p).getPropertyType();
        v = v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
        BigDecimal n = Raw.decimal(v);
        if (type == BigDecimal.class || type == Integer.class || type == Long.class) {
            n = n == null ? BigDecimal.ZERO : n;
            return type == Integer.class ? (Object) n.intValue() : type == Long.class ? (Object) n.longValue() : n;
        } else if (type == Boolean.class) {
            return v instanceof Boolean ? v : n != null ? n.signum() != 0 : v != null && "true".equalsIgnoreCase(v.toString().trim());
        } else if (type == Date.class) {
            return v instanceof Date || v == null ? v : n != null ? new Date(n.longValue()) : date(v.toString().trim());
        }
        return v == null ? "" : v instanceof BigDecimal ? n.toPlainString() : v.toString();
    }

    private static Date date(String text) {
        for (String format : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(format).parse(text);
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    /** Outside beginInit/endInit: records the change and returns true. */
    private boolean markChanged(String key) {
        if (initDepth == 0) {
            changedFields.add(key);
        }
        return initDepth == 0;
    }

    @Override
    public DynamicObject getDataEntity() {
        return entity;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return entity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    /** The row set last, else 0 when there are rows, -1 when none. */
    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int size = getEntryRowCount(entryKey);
        Integer row = currentRows.get(entryKey.toLowerCase(Locale.ROOT));
        return size == 0 ? -1 : row == null ? 0 : Math.min(row, size - 1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey.toLowerCase(Locale.ROOT), row);
    }

    /** Appends a row with defaults, makes it current and returns its index. */
    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        setEntryCurrentRowIndex(entryKey, rows.size() - 1);
        markChanged(entryKey);
        return rows.size() - 1;
    }

    public void deleteEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (row >= 0 && row < rows.size()) {
            int current = getEntryCurrentRowIndex(entryKey);
            rows.remove(row);
            setEntryCurrentRowIndex(entryKey, current > row ? current - 1 : current);
            markChanged(entryKey);
        }
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }

    @Override
    public void setDataChanged(boolean changed) {
        // Passing true does nothing in this stub, whereas the platform's model marks the data as
        // changed; only false has an effect here, clearing the recorded field names.
        if (!changed) {
            changedFields.clear();
        }
    }

    /** Names the fields changed since the data was last marked unchanged. */
    @Override
    public String getChangeDesc() {
        return changedFields.isEmpty() ? "" : "Changed fields: " + String.join(", ", changedFields);
    }

    /** The header or entry field; for a bill status field its BillStatusProp. */
    @Override
    public IDataEntityProperty getProperty(String key) {
        EntryProp entry = entryOf(key);
        return (entry == null ? entity.getDynamicObjectType() : entry.getItemType()).getProperty(key);
    }
}
