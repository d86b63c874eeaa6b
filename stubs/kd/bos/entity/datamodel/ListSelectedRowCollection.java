// Stand-in of the host platform: the selected rows of a list.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Collection;

/** Selected rows; the clear flag says the user emptied the selection. */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {

    private boolean clearFlag;

    public ListSelectedRowCollection() {
    }

    public ListSelectedRowCollection(Collection<? extends ListSelectedRow> rows) {
        super(rows);
    }

    public boolean isClearFlag() {
        return clearFlag;
    }

    public void setClearFlag(boolean clearFlag) {
        this.clearFlag = clearFlag;
    }
}
