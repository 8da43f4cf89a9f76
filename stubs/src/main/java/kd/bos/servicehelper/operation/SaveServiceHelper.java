// Stand-in for the host's SaveServiceHelper: saves records into the in-memory record store (new ones get an id).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.RecordStore;

public class SaveServiceHelper {

    private SaveServiceHelper() {
    }

    public static void save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            RecordStore.save(record);
        }
    }
}
