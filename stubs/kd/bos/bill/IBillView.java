// Stand-in of the host platform: the view of a bill form.
package kd.bos.bill;

import kd.bos.form.IFormView;

/** A bill view with a view status. */
public interface IBillView extends IFormView {
    void setBillStatus(BillOperationStatus status);

    void updateViewStatus();
}
