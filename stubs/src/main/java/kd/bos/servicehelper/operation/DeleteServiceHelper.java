// Stand-in for the host's DeleteServiceHelper: deletes the records that meet the filters from the record store.
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.RecordStore;

public class DeleteServiceHelper {

    private DeleteServiceHelper() {
    }

    public static void delete(String entityName, QFilter[] filters) {
        RecordStore.delete(entityName, filters);
    }
}
