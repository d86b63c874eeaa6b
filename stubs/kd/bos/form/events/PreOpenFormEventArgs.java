// Stand-in of the host platform: arguments of preOpenForm.
package kd.bos.form.events;

import java.util.EventObject;

/** A form is about to open. */
public class PreOpenFormEventArgs extends EventObject {
    public PreOpenFormEventArgs(Object source) {
        super(source);
    }
}
