/*
 * Supplies the attachment type choices as a list of ValueMapItem entries.
 */
package kd.bos.nocode.property;

import java.util.List;

import kd.bos.entity.ValueMapItem;

public interface INoCodeAttachmentProp {

    List<ValueMapItem> getAttachmentTypeComboItems();
}
