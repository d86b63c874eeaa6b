// Stand-in of the host platform: an item of a drop-down field.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

/** A value and its caption. */
public class ValueMapItem {

    private final String value;
    private final LocaleString name;

    public ValueMapItem(String value, LocaleString name) {
        this.value = value;
        this.name = name;
    }

    public LocaleString getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
