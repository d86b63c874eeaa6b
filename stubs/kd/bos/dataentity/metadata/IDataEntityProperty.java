// Stand-in of the host platform: a field of an entity.
package kd.bos.dataentity.metadata;

/** A field of an entity type. */
public interface IDataEntityProperty {

    /** The field key. */
    String getName();
}
