// Stand-in of the host platform: a selected row of a list.
package kd.bos.entity.datamodel;

/** The pk and bill number of a list row. */
public class ListSelectedRow {

    private final Object pk;
    private String billNo;

    public ListSelectedRow(Object pk) {
        this.pk = pk;
    }

    public Object getPrimaryKeyValue() {
        return pk;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    @Override
    public String toString() {
        return "ListSelectedRow{pk=" + pk + ", billNo=" + billNo + "}";
    }
}
