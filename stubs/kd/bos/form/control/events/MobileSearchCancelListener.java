// Stand-in of the host platform: listener of a cancelled mobile search.
package kd.bos.form.control.events;

/** Hears the user cancel a search. */
public interface MobileSearchCancelListener {
    void cancel();
}
