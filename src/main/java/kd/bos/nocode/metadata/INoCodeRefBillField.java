/*
 * Describes a field that references another bill: its identity, display properties, target entity,
 * data-fill mappings and selection mode, with defaults for show type and table key.
 */
package kd.bos.nocode.metadata;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

//引用单据的字段接口
public interface INoCodeRefBillField {

    String getId();

    String getKey();

    LocaleString getName();

    String getPropsDisplay();

    String getBillEntityId();

    String getBillEntityIdEx();

    List<DataFillMap> getDataFill();

    default String getShowType() {
        return "1";
    }

    default String getRefTableKey() {
        return null;
    }

    /**
     * Two fixed ids, compared ignoring case, map to bos_user and bos_adminorg. Any other id,
     * including null, is returned unchanged.
     */
    default String getBillEntityNumber() {
        String id = getBillEntityId();
        if ("68bde9ca00000eac".equalsIgnoreCase(id)) {
            return "bos_user";
        }
        if ("PKJP6FA0=V1".equalsIgnoreCase(id)) {
            return "bos_adminorg";
        }
        return id;
    }

    boolean isMultiSelect();
}
