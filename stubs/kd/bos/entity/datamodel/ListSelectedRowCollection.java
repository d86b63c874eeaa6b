// Stand-in of the host platform: the selected rows of a list.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Collection;

/** Selected rows. */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {

    public ListSelectedRowCollection() {
    }

    public ListSelectedRowCollection(Collection<? extends ListSelectedRow> rows) {
        super(rows);
    }

    /** Whether the user emptied the selection: never, as the stand-in's pickers return rows. */
    public boolean isClearFlag() {
        return false;
    }
}
