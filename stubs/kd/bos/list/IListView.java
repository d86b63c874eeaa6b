// Stand-in of the host platform: the view of a list form.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

/** A list view with a focus row and a selection. */
public interface IListView extends IFormView {
    ListSelectedRowCollection getSelectedRows();

    void clearSelection();

    Object getFocusRowPkId();
}
