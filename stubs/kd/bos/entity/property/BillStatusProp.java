// Stand-in of the host platform: the bill status field.
package kd.bos.entity.property;

import java.util.List;

import kd.bos.entity.ValueMapItem;

/** The status drop-down of a bill. */
public class BillStatusProp extends ComboProp {

    public BillStatusProp(String name, List<ValueMapItem> items, Object defaultValue) {
        super(name, items, defaultValue);
    }
}
