// Stand-in for the host's ComboField: a combo field with its Items; its runtime property is a ComboProp.
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;

public class ComboField extends Field<ComboField> {

    private List<ComboItem> items = new ArrayList<>();

    public List<ComboItem> getItems() {
        return items;
    }

    @Override
    public List<DynamicProperty> createDynamicProperties() {
        ComboProp prop = new ComboProp();
        prop.setComboItems(items.stream()
                .map(i -> new ValueMapItem(i.getImageKey(), i.getValue(), i.getCaption(), i.isItemVisible()))
                .collect(Collectors.toList()));
        return named(prop);
    }
}
