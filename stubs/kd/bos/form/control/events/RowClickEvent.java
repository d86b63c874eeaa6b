// Stand-in of the host platform: a click on an entry row.
package kd.bos.form.control.events;

import java.util.EventObject;

/** Row click on a grid (the source); the clicked row is then the entry's current row. */
public class RowClickEvent extends EventObject {

    public RowClickEvent(Object source) {
        super(source);
    }
}
