// Stand-in of the host platform: show parameters of a bill form.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/** Opens a bill form on a record (pk) or a new one (no pk). */
public class BillShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}
