// Stand-in of the host platform: listener of entry-row clicks.
package kd.bos.form.control.events;

/** Hears row clicks of a grid. */
public interface RowClickEventListener {
    default void entryRowClick(RowClickEvent evt) {
    }
}
