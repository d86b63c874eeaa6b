// Stand-in of the host platform: the status a bill view shows.
package kd.bos.bill;

/** View status of a bill. */
public enum BillOperationStatus {
    VIEW, EDIT, SUBMIT, AUDIT
}
