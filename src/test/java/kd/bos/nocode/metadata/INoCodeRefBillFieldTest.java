/*
 * Checks the interface's bill entity number logic by letting the test class implement the
 * interface itself, with every other method stubbed.
 */
package kd.bos.nocode.metadata;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;

class INoCodeRefBillFieldTest implements INoCodeRefBillField {

    /**
     * Reassigned for each case and returned by getBillEntityId; the other stubs return null or
     * false.
     */
    private String billEntityId;

    @Test
    void billEntityNumberOfUserAndOrg() {
        // The first two ids are expected to map to bos_user and bos_adminorg; any other id comes
        // back unchanged, and null stays null.
        String[] ids = {"68BDE9CA00000EAC", "pkjp6fa0=v1", "3001", null};
        String[] numbers = {"bos_user", "bos_adminorg", "3001", null};
        for (int i = 0; i < ids.length; i++) {
            billEntityId = ids[i];
            assertEquals(numbers[i], getBillEntityNumber());
        }
    }

    public String getId() { return null; }
    public String getKey() { return null; }
    public LocaleString getName() { return null; }
    public String getPropsDisplay() { return null; }
    public String getBillEntityId() { return billEntityId; }
    public String getBillEntityIdEx() { return null; }
    public List<DataFillMap> getDataFill() { return null; }
    public boolean isMultiSelect() { return false; }
}
