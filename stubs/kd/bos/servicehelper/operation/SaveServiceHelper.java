// Stand-in of the host platform: saving records.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.data.Store;

/** Saves records into the store; new ones get their pks. */
public class SaveServiceHelper {

    /** Returns the saved records. */
    public static Object[] save(DynamicObject[] objs) {
        for (DynamicObject o : objs) {
            Store.save(o);
        }
        return objs;
    }
}
