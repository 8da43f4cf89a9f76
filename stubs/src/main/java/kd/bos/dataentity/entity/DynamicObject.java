// Stand-in for the host's DynamicObject: values by property name; a dotted path reads through a referenced object; entry rows are DynamicObjectCollections.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {

    private final DynamicObjectType type;
    private Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object ref = values.get(name.substring(0, dot));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
        }
        return null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    /**
     * A referenced object gives its primary key.
     */
    public String getString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    /**
     * The entry rows under name, created empty on first use.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object rows = values.get(name);
        if (rows == null) {
            rows = new DynamicObjectCollection(new DynamicObjectType(name));
            values.put(name, rows);
        }
        return (DynamicObjectCollection) rows;
    }

    public Object getPkValue() {
        return get(type.getPrimaryKey() == null ? "id" : type.getPrimaryKey().getName());
    }

    /**
     * A copy with its own values and entry rows; referenced objects are shared.
     */
    @Override
    public DynamicObject clone() {
        DynamicObject copy = new DynamicObject(type);
        copy.values = new LinkedHashMap<>(values);
        for (Map.Entry<String, Object> entry : copy.values.entrySet()) {
            if (entry.getValue() instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) entry.getValue();
                DynamicObjectCollection rowsCopy = new DynamicObjectCollection(rows.getItemType());
                rows.forEach(row -> rowsCopy.add(row.clone()));
                entry.setValue(rowsCopy);
            }
        }
        return copy;
    }
}
