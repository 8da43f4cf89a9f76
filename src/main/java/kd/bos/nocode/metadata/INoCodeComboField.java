/*
 * Reports whether multiple selection is allowed and supplies its ValueMapItem choices.
 */
package kd.bos.nocode.metadata;

import java.util.List;

import kd.bos.entity.ValueMapItem;

public interface INoCodeComboField {

	boolean isMulti();

	List<ValueMapItem> getComboItems();
}
