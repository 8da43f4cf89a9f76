// Stand-in for the host's EntityMetadataCache: builds an entity's runtime type from its designer document:
// the root entity item (BillEntity or BaseEntity, with TableName, DBRouteKey, NameProperty and PkType) gives the type,
// an "id" primary key (long, or varchar when PkType is varchar), the properties of its fields and of its EntryEntity items.
package kd.bos.entity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.exception.KDException;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.converter.FormMetadataConverter;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.BillNoField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.FormMetadata;

public class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    /**
     * Builds a new type from the stored document on every call, where the host's cache hands back
     * a kept type, so two calls here give two different objects.
     */
    public static MainEntityType getDataEntityType(String number) {
        String id = MetadataDao.getIdByNumber(number, MetaCategory.Entity);
        Map<String, Object> doc = id == null ? null : MetadataDao.loadDesignerMetadata(id, null);
        if (doc == null) {
            throw new KDException("entity " + number + " has no metadata");
        }
        List<Map<String, Object>> raw = FormMetadataConverter.items(doc, "entitymeta");
        Map<String, Object> root = raw.get(0);
        MainEntityType type = "BaseEntity".equals(root.get("_Type_")) ? new BasedataEntityType(number) : new BillEntityType(number);
        type.setAlias((String) root.get("TableName"));
        type.setDBRouteKey((String) root.get("DBRouteKey"));
        if (type instanceof BasedataEntityType) {
            ((BasedataEntityType) type).setNameProperty((String) root.get("NameProperty"));
        }
        DynamicProperty pk = "varchar".equals(root.get("PkType")) ? new VarcharPk() : new LongPk();
        pk.setName("id");
        type.registerProperty(pk);
        FormMetadata meta = (FormMetadata) new FormMetadataConverter().convertTo(doc);
        addProperties(type, (String) root.get("Id"), raw, meta.getEntityMetadata().getItems());
        return type;
    }

    private static void addProperties(DynamicObjectType type, String parentId, List<Map<String, Object>> raw,
                                      List<EntityItem<?>> items) {
        for (EntityItem<?> item : items) {
            if (item instanceof Field && parentId.equals(item.getParentId())) {
                ((Field<?>) item).createDynamicProperties().forEach(type::registerProperty);
                if (item instanceof BillNoField && type instanceof BillEntityType) {
                    ((BillEntityType) type).setBillNo(((Field<?>) item).getKey());
                }
            }
        }
        for (Map<String, Object> entry : raw) {
            if ("EntryEntity".equals(entry.get("_Type_")) && parentId.equals(entry.get("ParentId"))) {
                DynamicObjectType rowType = new DynamicObjectType((String) entry.get("Key"));
                addProperties(rowType, (String) entry.get("Id"), raw, items);
                EntryProp prop = new EntryProp(rowType);
                prop.setName((String) entry.get("Key"));
                type.registerProperty(prop);
            }
        }
    }

    private static class LongPk extends LongProp implements PKFieldProp {
    }

    private static class VarcharPk extends VarcharProp implements PKFieldProp {
    }
}
