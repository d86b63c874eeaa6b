// Stand-in of the host platform: a drop-down field with fixed items.
package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.ValueMapItem;

/** A field whose value is one of its items. */
public class ComboProp implements IDataEntityProperty {

    private final String name;
    private final List<ValueMapItem> items;
    private final Object defaultValue;

    public ComboProp(String name, List<ValueMapItem> items, Object defaultValue) {
        this.name = name;
        this.items = items;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getName() {
        return name;
    }

    public List<ValueMapItem> getComboItems() {
        return items;
    }

    public Object getDefValue() {
        return defaultValue;
    }
}
