// Stand-in of the host platform: a click on a list row.
package kd.bos.list.events;

import java.util.EventObject;

/** Row click on a list; cancel keeps the row's bill from opening. */
public class ListRowClickEvent extends EventObject {
    private boolean cancel;

    public ListRowClickEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
