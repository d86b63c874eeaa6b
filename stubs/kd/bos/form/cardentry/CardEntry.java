// Stand-in of the host platform: the card control of an entry.
package kd.bos.form.cardentry;

import kd.bos.form.control.AbstractGrid;

/** Shows the rows of the entry with the same key. */
public class CardEntry extends AbstractGrid {
    public String getEntryKey() {
        return getKey();
    }
}
