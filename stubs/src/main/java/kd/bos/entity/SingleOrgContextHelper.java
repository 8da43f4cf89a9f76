// Stand-in for the host's SingleOrgContextHelper: in single-organization mode (system property bos.singleorg=true)
// the multi-organization fields (organization references) are hidden.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.OrgProp;

public class SingleOrgContextHelper {

    private SingleOrgContextHelper() {
    }

    public static boolean isFieldNeedHide(IDataEntityProperty property) {
        return Boolean.getBoolean("bos.singleorg") && property instanceof OrgProp;
    }
}
