// Stand-in for the host's MulBasedataProp: several references to one base entity, kept in rows whose "fbasedataid" is the reference.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

public class MulBasedataProp extends DynamicProperty {

    private final String baseEntityId;

    public MulBasedataProp(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /**
     * The referenced entity's type, built when asked.
     */
    public DynamicObjectType getComplexType() {
        return EntityMetadataCache.getDataEntityType(baseEntityId);
    }
}
