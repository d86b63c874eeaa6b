// Stand-in of the host platform: base of list views.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.list.IListView;
import kd.bos.stub.form.View;

/** A list view. */
public abstract class AbstractListView extends View implements IListView {
    /** The focus row, or null. */
    public abstract ListSelectedRow getCurrentSelectedRowInfo();
}
