// Stand-in of the host platform: the editor of a field.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

/** A field editor; states "caption" and "mustInput". */
public class FieldEdit extends Control {
    public void setCaption(LocaleString caption) {
        put("caption", caption == null ? null : caption.toString());
    }

    public void setMustInput(boolean mustInput) {
        put("mustInput", mustInput);
    }
}
