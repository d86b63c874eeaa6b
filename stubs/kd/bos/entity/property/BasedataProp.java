// Stand-in of the host platform: a reference field (base data or another entity).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** A reference to a record of {@code baseEntityId}, or of the entity named by the header field {@code entityField}. */
public class BasedataProp implements IDataEntityProperty {

    private final String name;
    private final String baseEntityId;
    private final String entityField;

    public BasedataProp(String name, String baseEntityId, String entityField) {
        this.name = name;
        this.baseEntityId = baseEntityId;
        this.entityField = entityField;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public String getEntityField() {
        return entityField;
    }
}
