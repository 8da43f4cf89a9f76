// Stand-in for the host's FieldProp: a field's runtime property, with its must-input flag; one analysis field per property.
package kd.bos.entity.property;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.qing.AnalysisField;

public class FieldProp extends DynamicProperty implements ISimpleProperty, IFieldHandle {

    private boolean mustInput;

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    @Override
    public List<AnalysisField> createAnalysisFields(MainEntityType mainType) {
        return Collections.singletonList(new AnalysisField(getName()));
    }
}
