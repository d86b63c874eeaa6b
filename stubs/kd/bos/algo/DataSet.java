// Stand-in of the host platform: a query result read row by row.
package kd.bos.algo;

/** Rows of a query; closing it frees nothing here. */
public interface DataSet extends Iterable<Row>, AutoCloseable {

    /** Counts the rows whose field is not null, each value once when distinct. */
    int count(String field, boolean distinct);

    @Override
    void close();
}
