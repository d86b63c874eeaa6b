// Stand-in of the host platform: show types of a form.
package kd.bos.form;

/** Where a form opens. */
public enum ShowType {
    Floating, InContainer, Modal
}
