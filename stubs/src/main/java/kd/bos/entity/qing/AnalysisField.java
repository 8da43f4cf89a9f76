// Stand-in for the host's AnalysisField: a field offered to reports, named by its entity and property.
package kd.bos.entity.qing;

public class AnalysisField {

    private final String entityName;
    private final String fieldName;

    public AnalysisField(String entityName, String fieldName) {
        this.entityName = entityName;
        this.fieldName = fieldName;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
