// Stand-in of the host platform: a mobile list was pulled down to refresh.
package kd.bos.form.events;

import java.util.EventObject;

/** The list reloaded its rows. */
public class AfterMobileListPushDownRefreshEvent extends EventObject {
    public AfterMobileListPushDownRefreshEvent(Object source) {
        super(source);
    }
}
