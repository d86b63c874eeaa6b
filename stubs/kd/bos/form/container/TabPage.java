// Stand-in of the host platform: a tab page.
package kd.bos.form.container;

import kd.bos.dataentity.entity.LocaleString;

/** A tab; its text is state "text". */
public class TabPage extends Container {
    public void setText(LocaleString text) {
        put("text", text == null ? null : text.toString());
    }
}
