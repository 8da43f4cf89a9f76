// Stand-in for the platform extension module's ExtEntityItemTypes: the editor type of a runtime property,
// worked out from the property's class name.
package kd.bos.nocode.ext;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class ExtEntityItemTypes {

    private ExtEntityItemTypes() {
    }

    /**
     * The property's class simple name with its trailing "Prop" turned into "Field" (TextProp gives
     * TextField), or null when the name has no such ending.
     */
    public static String getFieldType(IDataEntityProperty property) {
        String name = property.getClass().getSimpleName();
        return name.endsWith("Prop") ? name.substring(0, name.length() - "Prop".length()) + "Field" : null;
    }
}
