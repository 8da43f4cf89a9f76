// Stand-in for the host's ISimpleProperty: a property that holds a plain value (the primary key is one).
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
}
