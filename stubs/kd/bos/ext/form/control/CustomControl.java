// Stand-in of the host platform: a custom client control.
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

/** A custom control; the data pushed to it is state "data". */
public class CustomControl extends Control {
    public void setData(Object data) {
        put("data", data);
    }
}
