// Stand-in of the host platform: the search box of a mobile list.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.MobileSearchCancelListener;

/** Search text (also state "text") and the listeners of a cancelled search. */
public class MobileSearch extends Control {
    private final List<MobileSearchCancelListener> cancelListeners = new ArrayList<>();
    private String text = "";

    public void addMobileSearchCancelListener(MobileSearchCancelListener listener) {
        cancelListeners.add(listener);
    }

    public List<MobileSearchCancelListener> getCancelListeners() {
        return cancelListeners;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        put("text", this.text);
    }
}
