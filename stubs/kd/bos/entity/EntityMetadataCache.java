// Stand-in of the host platform: the cache of entity metadata.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.stub.data.Schemas;

/** Entity types read from the classpath schemas. */
public class EntityMetadataCache {

    /** The type of the entity, or null when it has no schema. */
    public static DynamicObjectType getDataEntityType(String entity) {
        return Schemas.type(entity);
    }
}
