// Stand-in of the host platform: the search text of a mobile list changed.
package kd.bos.form.control.events;

import java.util.EventObject;

/** The search text changed (the source is the search control, which holds the text). */
public class MobileSearchTextChangeEvent extends EventObject {

    public MobileSearchTextChangeEvent(Object source) {
        super(source);
    }
}
