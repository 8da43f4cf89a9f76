// Stand-in for the host's IDataEntityProperty: a property with a name, in an entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    IDataEntityType getParent();
}
