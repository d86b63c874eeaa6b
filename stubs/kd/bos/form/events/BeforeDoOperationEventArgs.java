// Stand-in of the host platform: an operation is about to run.
package kd.bos.form.events;

import java.util.EventObject;

/** The source is the FormOperate; a plug-in may cancel it. */
public class BeforeDoOperationEventArgs extends EventObject {
    private boolean cancel;

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
