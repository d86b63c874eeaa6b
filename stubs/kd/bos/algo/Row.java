// Stand-in of the host platform: one row of a DataSet.
package kd.bos.algo;

/** A row of a query result. */
public interface Row {

    /** The field as a Long, or null when empty. */
    Long getLong(String field);
}
