// Stand-in of the host platform: show parameters of a mobile bill form.
package kd.bos.bill;

/** Opens a mobile bill form. */
public class MobileBillShowParameter extends BillShowParameter {
}
