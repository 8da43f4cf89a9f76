// Stand-in for the host's IDataEntityType: an entity type with its properties and primary key.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {

    String getName();

    DataEntityPropertyCollection getProperties();

    ISimpleProperty getPrimaryKey();
}
