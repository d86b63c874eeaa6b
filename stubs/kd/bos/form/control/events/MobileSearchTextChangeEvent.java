// Stand-in of the host platform: the search text of a mobile list changed.
package kd.bos.form.control.events;

import java.util.EventObject;

/** New search text (the source is the search control). */
public class MobileSearchTextChangeEvent extends EventObject {
    private final String text;

    public MobileSearchTextChangeEvent(Object source, String text) {
        super(source);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
