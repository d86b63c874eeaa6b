// Stand-in of the host platform: a plain value field (text, number, boolean, date).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** A field holding a plain value of one type. */
public class DynamicSimpleProperty implements IDataEntityProperty {

    private final String name;
    private final Class<?> type;
    private final Object defaultValue;

    public DynamicSimpleProperty(String name, Class<?> type, Object defaultValue) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getName() {
        return name;
    }

    public Class<?> getPropertyType() {
        return type;
    }

    public Object getDefValue() {
        return defaultValue;
    }
}
