// Stand-in for the host's IFieldHandle: a field property that gives its analysis (report) fields.
package kd.bos.entity.property;

import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.qing.AnalysisField;

public interface IFieldHandle {

    List<AnalysisField> createAnalysisFields(MainEntityType mainType);
}
