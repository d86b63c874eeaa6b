// Stand-in of the host platform: access to a control's client state.
package kd.bos.form;

/** Reads the state last pushed to a client control. */
public interface IClientViewProxy {
    /** The last data set on that control, or null. */
    Object getViewState(String controlKey);
}
