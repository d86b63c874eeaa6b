// Stand-in of the host platform: metadata of a flex panel created at run time.
package kd.bos.metadata.form.container;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

/** Builds a runtime panel (a Container) with its key. */
public class FlexPanelAp {
    private String key;

    public void setKey(String key) {
        this.key = key;
    }

    public void setGrow(int grow) {
    }

    public void setShrink(int shrink) {
    }

    public void setMaximize(boolean maximize) {
    }

    public Control createControl() {
        Container panel = new Container();
        panel.setKey(key);
        return panel;
    }
}
