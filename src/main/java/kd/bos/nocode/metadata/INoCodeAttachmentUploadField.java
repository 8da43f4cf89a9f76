/*
 * Supplies the attachment type choices as a list of ValueMapItem entries.
 */
package kd.bos.nocode.metadata;

import java.util.List;

import kd.bos.entity.ValueMapItem;

public interface INoCodeAttachmentUploadField {

    List<ValueMapItem> getAttachmentTypeComboItems();

}
