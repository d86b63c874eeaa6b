// Stand-in of the host platform: the status a form opens in.
package kd.bos.bill;

/** Open status of a form. */
public enum OperationStatus {
    VIEW
}
