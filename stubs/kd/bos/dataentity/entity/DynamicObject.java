// Stand-in of the host platform: a record (entity, entry row or plain query row).
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.stub.data.Raw;
import kd.bos.stub.data.Raw.Ref;
import kd.bos.stub.data.Store;

/**
 * Field values by name (ignoring case). Setting is lenient: a name the type lacks is stored anyway.
 * A reference holds the referenced record, or its pk, which is loaded from the store when read.
 */
public class DynamicObject {

    static {
        Raw.bindValues(o -> o.values);
    }

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    DynamicObject parent;

    /** A new record with the type's defaults. */
    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            Object v = null;
            if (p instanceof DynamicSimpleProperty) {
                v = ((DynamicSimpleProperty) p).getDefValue();
            } else if (p instanceof ComboProp) {
                v = ((ComboProp) p).getDefValue();
            } else if (p instanceof EntryProp) {
                v = new DynamicObjectCollection(((EntryProp) p).getItemType(), this);
            }
            values.put(key(p.getName()), v);
        }
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null || values.containsKey(key(name));
    }

    /** Stores the value; a reference field takes a record, a pk, or null / "" to clear. */
    public void set(String name, Object value) {
        if (type.getProperty(name) instanceof BasedataProp) {
            value = toRef(value);
        }
        values.put(key(name), value);
    }

    private static Object toRef(Object v) {
        if (v == null || v instanceof DynamicObject || v instanceof Ref || "".equals(v)) {
            return "".equals(v) ? null : v;
        }
        Long pk = Raw.toLong(v);
        return new Ref(null, pk != null ? pk : v);
    }

    /** The value of a field, a literal key (query rows) or a dotted path through references and entries. */
    public Object get(String name) {
        String k = key(name);
        if (values.containsKey(k)) {
            return resolve(name, values.get(k));
        }
        IDataEntityProperty p = type.getProperty(name);
        if (p instanceof EntryProp) {
            DynamicObjectCollection rows = new DynamicObjectCollection(((EntryProp) p).getItemType(), this);
            values.put(k, rows);
            return rows;
        }
        int dot = name.indexOf('.');
        if (dot < 0) {
            return null;
        }
        String head = name.substring(0, dot);
        String rest = name.substring(dot + 1);
        Object raw = values.get(key(head));
        if (raw instanceof Ref && "id".equalsIgnoreCase(rest)) {
            return ((Ref) raw).pk();
        }
        Object v = get(head);
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) v;
            v = rows.isEmpty() ? null : rows.get(0);
        }
        return v instanceof DynamicObject ? ((DynamicObject) v).get(rest) : null;
    }

    private Object resolve(String name, Object v) {
        if (!(v instanceof Ref)) {
            return v;
        }
        Ref ref = (Ref) v;
        String entity = ref.entity() != null ? ref.entity() : refEntity(name);
        return entity == null ? null : Store.load(entity, ref.pk());
    }

    /** The entity a reference field points to: its own, or the one named by a field of this record or its parents. */
    private String refEntity(String name) {
        IDataEntityProperty p = type.getProperty(name);
        if (!(p instanceof BasedataProp)) {
            return null;
        }
        BasedataProp b = (BasedataProp) p;
        if (b.getBaseEntityId() != null || b.getEntityField() == null) {
            return b.getBaseEntityId();
        }
        for (DynamicObject o = this; o != null; o = o.parent) {
            if (o.containsProperty(b.getEntityField())) {
                String e = o.getString(b.getEntityField());
                return e == null || e.isEmpty() ? null : e;
            }
        }
        return null;
    }

    public String getString(String name) {
        Object v = rawOrPath(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        return v == null ? null : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
    }

    /** 0 when empty; numeric texts are parsed, references give their pk. */
    public long getLong(String name) {
        Long v = Raw.toLong(rawOrPath(name));
        return v == null ? 0L : v;
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    /** 0 when empty. */
    public BigDecimal getBigDecimal(String name) {
        BigDecimal v = Raw.decimal(rawOrPath(name));
        return v == null ? BigDecimal.ZERO : v;
    }

    /** false when empty; "true" and non-zero numbers are true. */
    public boolean getBoolean(String name) {
        Object v = rawOrPath(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        BigDecimal d = Raw.decimal(v);
        return d != null ? d.signum() != 0 : v != null && "true".equalsIgnoreCase(v.toString().trim());
    }

    public Date getDate(String name) {
        Object v = get(name);
        return v instanceof Date ? (Date) v : v instanceof Number ? new Date(((Number) v).longValue()) : null;
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String entryKey) {
        Object v = get(entryKey);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(entryKey), this);
        values.put(key(entryKey), rows);
        return rows;
    }

    /** The id (a Long when numeric); 0L for a new record. */
    public Object getPkValue() {
        Object id = values.get("id");
        if (id == null) {
            return 0L;
        }
        Long pk = Raw.toLong(id);
        return pk != null ? pk : id;
    }

    /** The stored value without loading a referenced record (a pk then). */
    private Object rawOrPath(String name) {
        String k = key(name);
        Object v = values.containsKey(k) ? values.get(k) : get(name);
        return v instanceof Ref ? ((Ref) v).pk() : v;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
