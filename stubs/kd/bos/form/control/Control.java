// Stand-in of the host platform: a control of a form.
package kd.bos.form.control;

import kd.bos.form.IFormView;
import kd.bos.stub.form.View;

/** A control with a key on a view; what it shows is kept in the view's state. */
public class Control {
    private String key;
    private IFormView view;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    /** Records what this control shows (read back with View.state). */
    protected void put(String what, Object value) {
        if (view instanceof View) {
            ((View) view).put(key, what, value);
        }
    }
}
