// Stand-in for the host's QueryServiceHelper: flat rows of the selected fields (dotted ones too, a reference as its
// primary key) from the in-memory record store, in the order-by order.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.RecordStore;

/**
 * Builds its flat rows from the in-memory record store in this stub, whereas the platform's
 * QueryServiceHelper runs the query against the database.
 */
public class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectType rowType = new DynamicObjectType(entityName);
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        for (DynamicObject record : RecordStore.find(entityName, filters, orderBy)) {
            DynamicObject row = new DynamicObject(rowType);
            for (String field : selectFields.split(",")) {
                Object value = record.get(field.trim());
                row.set(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            rows.add(row);
        }
        return rows;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, Object pk) {
        return RecordStore.get(entityName, pk) != null;
    }

    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBy, int limit) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject record : RecordStore.find(entityName, filters, orderBy)) {
            if (pks.size() >= limit) {
                break;
            }
            pks.add(record.getPkValue());
        }
        return pks;
    }
}
