// Stand-in of the host platform: deleting records.
package kd.bos.servicehelper.operation;

import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.data.Store;

/** Deletes the records that match. */
public class DeleteServiceHelper {

    /** Returns how many records went. */
    public static int delete(String entity, QFilter[] filters) {
        return Store.delete(entity, Store.find(entity, filters, null).stream()
                .map(DynamicObject::getPkValue).collect(Collectors.toList()));
    }
}
