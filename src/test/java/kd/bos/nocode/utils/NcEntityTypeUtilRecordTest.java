/*
 * Checks NcEntityTypeUtil lookups that read stored records: mapping between form ids and form
 * numbers, captions of forms and bills, user names, template app ids and whether given record keys
 * exist. Each test seeds its data through TestHost before calling the utility, so every expected
 * value follows from the rows written just above it.
 */
package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.nocode.TestHost;

class NcEntityTypeUtilRecordTest {

    /**
     * Form metadata for form 5301: a bill entity plus a BillNoField keyed billno, which ParentId
     * ties to that entity; once stored, records of 5301 carry a billno value for bill captions.
     */
    private static final String BILL = "{\"formmeta\":{\"Items\":[{\"_Type_\":\"BillFormAp\",\"Id\":\"5301\",\"Key\":\"5301\"}]},"
            + "\"entitymeta\":{\"Items\":[{\"_Type_\":\"BillEntity\",\"Id\":\"5301\",\"Key\":\"5301\"},"
            + "{\"_Type_\":\"BillNoField\",\"Id\":\"i5_no\",\"Key\":\"billno\",\"ParentId\":\"5301\"}]}}";

    @Test
    void entityIdsAndNumbersResolveThroughTheDesignerMetadata() {
        // With id 5A01 stored under number i5_bill, getRealBillEntityId turns that number into its
        // id but hands back an unknown number or a plain id unchanged.
        TestHost.storeForm("5A01", "i5_bill", "{}");
        assertEquals("5A01", NcEntityTypeUtil.getRealBillEntityId("i5_bill"));
        assertEquals("i5_none", NcEntityTypeUtil.getRealBillEntityId("i5_none"));
        assertEquals("5302", NcEntityTypeUtil.getRealBillEntityId("5302"));
        assertEquals("68bde9ca00000eac", NcEntityTypeUtil.getRealBillEntityId("bos_user"));
        assertEquals("i5_bill", NcEntityTypeUtil.getRealBillEntityNumber("5A01"));
        assertEquals("i5_bill", NcEntityTypeUtil.getRealBillEntityNumber("i5_bill"));
        // Platform entities resolve in both directions without any seeded form.
        assertEquals("bos_adminorg", NcEntityTypeUtil.getRealBillEntityNumber("PKJP6FA0=V1"));
        assertEquals("5A01", NcEntityTypeUtil.getRealBillEntityIdByNumber("i5_bill"));
        // Unlike getRealBillEntityId, the by-number lookup gives null for an unknown number
        // instead of echoing it.
        assertNull(NcEntityTypeUtil.getRealBillEntityIdByNumber("i5_none"));
        assertEquals("PKJP6FA0=V1", NcEntityTypeUtil.getRealBillEntityIdByNumber("bos_adminorg"));
    }

    @Test
    void captionsAndTemplateAppsComeFromTheirRecords() {
        TestHost.login(500001L, "i5");
        TestHost.storeForm("5301", "5301", BILL);
        TestHost.save("bos_formmeta", "id", "5301", "number", "5301", "name", "I5单");
        TestHost.save("bos_nocode_templateconfig", "type", "1", "appid", "i5_tpl1");
        TestHost.save("bos_nocode_templateconfig", "type", "2", "appid", "i5_tpl2");
        Object a = TestHost.save("5301", "billno", "I5-A").getPkValue();
        // A blank billno, so the caption of b shows as "-" below.
        Object b = TestHost.save("5301", "billno", " ").getPkValue();
        TestHost.save("bos_user", "id", 500001L, "name", "I5张三");

        assertEquals("I5单", NcEntityTypeUtil.getFormCaption("5301"));
        // An unknown form gives an empty caption, not null.
        assertEquals("", NcEntityTypeUtil.getFormCaption("5399"));
        // For keys "a,b" and no display field, each record's caption is joined with a comma in key
        // order, giving "I5-A,-".
        assertEquals("I5-A,-", NcEntityTypeUtil.getBillCaption("5301", a + "," + b, null));
        assertEquals("I5-A", NcEntityTypeUtil.getBillCaption("5301", a, "billno"));
        // An unknown form id yields null rather than an empty string.
        assertNull(NcEntityTypeUtil.getBillCaption("5399", a, null));
        assertEquals("I5张三", NcEntityTypeUtil.getUserName("500001"));
        // The user id works as a String or as a long; an unknown id gives null.
        assertEquals("I5张三", NcEntityTypeUtil.getUserName(500001L));
        assertNull(NcEntityTypeUtil.getUserName(599999L));
        // Only the template config saved with type "1" is counted; the type "2" app is left out.
        assertTrue(NcEntityTypeUtil.queryTemplateAppIds().contains("i5_tpl1"));
        assertFalse(NcEntityTypeUtil.queryTemplateAppIds().contains("i5_tpl2"));

        assertTrue(NcEntityTypeUtil.isFormRecExist("5301", a.toString()));
        // A comma-separated key list is true only when every key exists: one missing key makes it
        // false.
        assertTrue(NcEntityTypeUtil.isFormRecExist("5301", a + "," + b));
        assertFalse(NcEntityTypeUtil.isFormRecExist("5301", a + ",599999"));
        assertFalse(NcEntityTypeUtil.isFormRecExist("5301", "599999"));
        // A repeated key still counts as existing, so duplicates don't make the check fail.
        assertTrue(NcEntityTypeUtil.isFormRecExist("5301", a + "," + a));
    }
}
