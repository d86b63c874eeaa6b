// Stand-in of the host platform: the editor of a combo field.
package kd.bos.form.field;

import java.util.List;

/** A combo field; its options are state "items". */
public class ComboEdit extends FieldEdit {
    public void setComboItems(List<ComboItem> items) {
        put("items", items);
    }
}
