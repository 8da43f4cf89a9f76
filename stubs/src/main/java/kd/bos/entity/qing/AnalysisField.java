// Stand-in for the host's AnalysisField: a field offered to reports, named by its property.
package kd.bos.entity.qing;

public class AnalysisField {

    private final String fieldName;

    public AnalysisField(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
