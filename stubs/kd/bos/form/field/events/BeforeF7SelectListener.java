// Stand-in of the host platform: listener run before an F7 list opens.
package kd.bos.form.field.events;

/** May narrow the F7 list through the event's show parameter. */
@FunctionalInterface
public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent e);
}
