// Stand-in of the host platform: loading whole records.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.data.Schemas;
import kd.bos.stub.data.Store;

/** New records with the schema's defaults, and full copies of stored ones (the field list is not needed). */
public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(Schemas.typeOrBare(entity));
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return load(entity, fields, filters, null);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy) {
        DynamicObjectType type = Schemas.typeOrBare(entity);
        return Store.find(entity, filters, orderBy).stream().map(o -> Store.copy(o, type)).toArray(DynamicObject[]::new);
    }

    /** The full record, or null when absent. */
    public static DynamicObject loadSingle(Object pk, String entity) {
        return Store.load(entity, pk);
    }

    /** The matching records keyed by pk. */
    public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters) {
        Map<Object, DynamicObject> byPk = new LinkedHashMap<>();
        for (DynamicObject o : load(entity, fields, filters)) {
            byPk.put(o.getPkValue(), o);
        }
        return byPk;
    }
}
