// Part of the ORM stand-ins: one in-memory record store per entity name, read and written by the service helpers.
// A record saved without a primary key gets a new id from ID.genLongId(); reads give copies.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.id.ID;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

public final class RecordStore {

    private static final Map<String, Map<String, DynamicObject>> RECORDS = new LinkedHashMap<>();

    private RecordStore() {
    }

    /**
     * The entity's type from its designer document, or a type with just a name and an "id" key.
     */
    public static DynamicObjectType typeOf(String entity) {
        return MetadataDao.getIdByNumber(entity, MetaCategory.Entity) == null ? new DynamicObjectType(entity)
                : EntityMetadataCache.getDataEntityType(entity);
    }

    /**
     * The records that meet every filter (null filters are skipped), sorted by "field [asc|desc], ..." when given.
     */
    public static synchronized List<DynamicObject> find(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject record : records(entity).values()) {
            boolean match = true;
            for (int i = 0; filters != null && i < filters.length && match; i++) {
                match = filters[i] == null || filters[i].test(record);
            }
            if (match) {
                found.add(record.clone());
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            found.sort(comparator(orderBy));
        }
        return found;
    }

    public static synchronized DynamicObject get(String entity, Object pk) {
        DynamicObject record = pk == null ? null : records(entity).get(pk.toString());
        return record == null ? null : record.clone();
    }

    public static synchronized void save(DynamicObject record) {
        Object pk = record.getPkValue();
        if (pk == null || "".equals(pk.toString()) || "0".equals(pk.toString())) {
            pk = ID.genLongId();
            record.set(record.getDataEntityType().getPrimaryKey() == null ? "id"
                    : record.getDataEntityType().getPrimaryKey().getName(), pk);
        }
        records(record.getDataEntityType().getName()).put(pk.toString(), record.clone());
    }

    public static synchronized void delete(String entity, QFilter[] filters) {
        for (DynamicObject record : find(entity, filters, null)) {
            records(entity).remove(record.getPkValue().toString());
        }
    }

    private static Map<String, DynamicObject> records(String entity) {
        return RECORDS.computeIfAbsent(entity, e -> new LinkedHashMap<>());
    }

    private static Comparator<DynamicObject> comparator(String orderBy) {
        Comparator<DynamicObject> result = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> one = (a, b) -> {
                Object x = pkOf(a.get(words[0]));
                Object y = pkOf(b.get(words[0]));
                return x == null || y == null ? (x == null ? 0 : 1) - (y == null ? 0 : 1) : QFilter.compare(x, y);
            };
            result = result.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? one.reversed() : one);
        }
        return result;
    }

    private static Object pkOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
