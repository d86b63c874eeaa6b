// Stand-in of the host platform: the object-relational mapper.
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.stub.data.RowSet;

/** Turns query results into plain records. */
public class ORM {

    public static ORM create() {
        return new ORM();
    }

    /** The rows of the data set as plain records keyed by the selected names. */
    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet ds) {
        DynamicObjectCollection rows = ((RowSet) ds).rows();
        DynamicObjectCollection copy = new DynamicObjectCollection(rows.getDynamicObjectType(), null);
        copy.addAll(rows);
        return copy;
    }
}
