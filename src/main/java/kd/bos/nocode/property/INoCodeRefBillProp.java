/*
 * Contract for a property that refers to another bill's entity, including lookup of that entity's
 * properties by key.
 */
package kd.bos.nocode.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * 引用单据属性接口
 */
public interface INoCodeRefBillProp {

    String getBillEntityId();

    boolean isMultiSelect();

    String getPropsDisplay();

    String getEntityName();

    IDataEntityProperty findProperty(String key);
}
