// Stand-in for the host's DynamicObjectType: a named type; its properties are registered by the metadata stand-in.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicObjectType implements IDataEntityType {

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private ISimpleProperty primaryKey;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    @Override
    public ISimpleProperty getPrimaryKey() {
        return primaryKey;
    }

    /**
     * Adds the property to this type; the first simple property named "id" becomes the primary key.
     */
    public void registerProperty(DynamicProperty property) {
        property.setParent(this);
        properties.add(property);
        if (primaryKey == null && property instanceof ISimpleProperty && "id".equals(property.getName())) {
            primaryKey = (ISimpleProperty) property;
        }
    }
}
