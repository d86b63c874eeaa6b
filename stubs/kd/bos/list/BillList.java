// Stand-in of the host platform: the list control of a list form.
package kd.bos.list;

import kd.bos.form.control.Control;

/** The rows of a list view. */
public class BillList extends Control {
    public void clearSelection() {
        ((IListView) getView()).clearSelection();
    }
}
