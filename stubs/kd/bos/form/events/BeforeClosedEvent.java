// Stand-in of the host platform: a form is about to close.
package kd.bos.form.events;

import java.util.EventObject;

/** Fired before a form closes. */
public class BeforeClosedEvent extends EventObject {
    public BeforeClosedEvent(Object source) {
        super(source);
    }

    public void setCheckDataChange(boolean checkDataChange) {
    }
}
