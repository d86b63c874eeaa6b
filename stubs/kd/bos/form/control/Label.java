// Stand-in of the host platform: a label control.
package kd.bos.form.control;

/** A label; its text is state "text". */
public class Label extends Control {
    public void setText(String text) {
        put("text", text);
    }
}
