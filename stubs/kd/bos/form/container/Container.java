// Stand-in of the host platform: a container control.
package kd.bos.form.container;

import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.stub.form.View;

/** A panel; controls added at run time join its view. */
public class Container extends Control {
    public void addControls(List<Control> controls) {
        for (Control control : controls) {
            ((View) getView()).addControl(control.getKey(), control);
        }
    }

    public void deleteControls(String... keys) {
        for (String key : keys) {
            ((View) getView()).removeControl(key);
        }
    }
}
