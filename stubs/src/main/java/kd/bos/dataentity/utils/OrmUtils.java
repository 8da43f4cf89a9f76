// Stand-in for the host's OrmUtils: copies an object, with its primary key cleared when asked.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DynamicObject;

public class OrmUtils {

    private OrmUtils() {
    }

    public static Object clone(DynamicObject source, boolean onlyDbProperty, boolean clearPrimaryKey) {
        DynamicObject copy = source.clone();
        if (clearPrimaryKey) {
            copy.set(source.getDataEntityType().getPrimaryKey() == null ? "id" : source.getDataEntityType().getPrimaryKey().getName(), null);
        }
        return copy;
    }
}
