/*
 * Covers the metadata helpers of NcEntityTypeUtil: form existence and entity type lookup, dotted
 * property paths, data-type codes and captions, default editor options, select lists, primary-key
 * conversion, analysis fields and client items, assignability rules, reference-bill kinds, mock
 * data, expression parsing and attachment sub-columns. Forms 6001 to 6003 are stored once by
 * FieldTreeBuilderTest.storeForms() before all tests, and each test logs in as the same user
 * first. Tests that set system properties save the old values and restore them in finally so
 * privacy and single-org settings do not leak into other tests.
 */
package kd.bos.nocode.utils;

import static kd.bos.nocode.utils.NcEntityTypeUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.nocode.TestHost;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class NcEntityTypeUtilTest {

    @BeforeAll
    static void storeForms() {
        // The forms used here come from FieldTreeBuilderTest's seeding, so changing that seeding
        // changes these expectations.
        FieldTreeBuilderTest.storeForms();
    }

    @BeforeEach
    void login() {
        TestHost.login(600001L, "acct6");
    }

    @SuppressWarnings("unchecked")
    static String values(Object valueItems) {
        return ((List<ValueMapItem>) valueItems).stream().map(ValueMapItem::getValue).collect(Collectors.joining(","));
    }

    /**
     * Resolves a key on form 6001, including dotted paths such as "ent.line".
     */
    private static IDataEntityProperty p(String key) {
        return findProperty(getDataEntityType("6001"), key);
    }

    /**
     * A property that was unset before is cleared instead of set, since System.setProperty rejects
     * a null value.
     */
    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    @Test
    void formExistenceAndEntityTypes() {
        assertTrue(isFormExist("6001"));
        assertTrue(isFormExist("bos_user"));
        assertTrue(isFormExist(BOS_ADMIN_ORG_ID));
        // An empty id, an unknown id and 6005 all report false.
        assertFalse(isFormExist(""));
        assertFalse(isFormExist("6999"));
        assertFalse(isFormExist("6005"));
        assertEquals("6001", getDataEntityType("6001").getName());
        // getDataEntityType throws RestApiException for an unknown form, while the
        // NotThrowException variant returns null.
        assertThrows(RestApiException.class, () -> getDataEntityType("6999"));
        assertNull(getDataEntityTypeNotThrowException("6999"));
        assertTrue(getMainEntityType("bos_user") instanceof BasedataEntityType);
        // Both an empty id and 6009 give null rather than throwing.
        assertNull(getMainEntityType(""));
        assertNull(getMainEntityType("6009"));
    }

    @Test
    void findPropertyThroughEntriesBasedataAndReferences() {
        MainEntityType dt = getDataEntityType("6001");
        // Entry fields need their entry prefix: "ent.line" resolves but bare "line" does not.
        assertEquals("line", findProperty(dt, "ent.line").getName());
        assertNull(findProperty(dt, "line"));
        assertEquals("bos_adminorg", findProperty(dt, "dpt.number").getParent().getName());
        // A path that stops on the basedata reference gives null, while one more segment,
        // "dpt.parent.name", resolves.
        assertNull(findProperty(dt, "dpt.parent"));
        assertEquals("name", findProperty(dt, "dpt.parent.name").getName());
        // A multi-basedata field is reached through fbasedataid, and that segment alone returns
        // the MulBasedataProp itself.
        assertEquals("6002", findProperty(dt, "mb.fbasedataid.refno").getParent().getName());
        assertTrue(findProperty(dt, "mb.fbasedataid") instanceof MulBasedataProp);
        // A reference chain of two hops lands on form 6003.
        assertEquals("6003", findProperty(dt, "ref.r2.code").getParent().getName());
        assertTrue(existProperty(dt, "ref.refno"));
        assertFalse(existProperty(dt, "ref.nope"));
        // The display property is nocodebillnofield for bill 6001, name for bos_user and refno for
        // 6002.
        assertEquals("nocodebillnofield", getBillDisplayPropertyName(dt));
        assertEquals("name", getBillDisplayPropertyName(getDataEntityType("bos_user")));
        assertEquals("refno", getBillDisplayPropertyName(getDataEntityType("6002")));
    }

    @Test
    void typesAndCaptionsOfProperties() {
        // Codes per key: id is pk, title text, kind combo, ref refbill, usr user, org org, and dpt
        // unknown.
        assertEquals("pk,text,combo,refbill,user,org,unknown",
                Stream.of("id", "title", "kind", "ref", "usr", "org", "dpt")
                        .map(k -> getDataType(p(k))).collect(Collectors.joining(",")));
        // Combo types carry form and key, "combo-6001-kind", while plain text stays "text".
        assertEquals("combo-6001-kind", getFieldType(p("kind")));
        assertEquals("text", getFieldType(p("title")));
        // For an entry field the entry and key are appended to the code; an unknown type stays
        // "unknown".
        assertEquals("text-ent-line", getFullDateType(p("ent.line")));
        assertEquals("unknown", getFullDateType(p("dpt")));
        // Reference captions show the target entity name and single or multi; an unknown type
        // shows its property class name.
        assertEquals("[Dept][单条],[Dept][多条],[选项],[选项][多选],[未知][BasedataProp]",
                Stream.of("ref", "mref", "kind", "tags", "dpt").map(k -> getDataTypeCaption(p(k)))
                        .collect(Collectors.joining(",")));
    }

    @Test
    void defaultOptionsOfProperties() {
        String desensitize = System.getProperty("privacy.desensitize.LIST");
        String encrypt = System.getProperty("privacy.encrypt");
        // title is on both lists and kind only on the encrypt list; the asserts show title is
        // marked as desensitized while kind is the one marked as encrypted.
        System.setProperty("privacy.desensitize.LIST", "6001.title");
        System.setProperty("privacy.encrypt", "6001.title,6001.kind");
        try {
            Map<String, Object> title = defaultOptionCustom(p("title"));
            assertEquals(true, title.get(OPTION_REQUIRED));
            assertEquals("TextField", title.get(OPTION_EDITORTYPE));
            assertEquals(true, title.get(OPTION_IS_DESENSITIZE_FIELD));
            assertNull(title.get(OPTION_IS_ENCRYPT_FIELD));
            Map<String, Object> kind = defaultOptionCustom(p("kind"));
            assertEquals(true, kind.get(OPTION_IS_ENCRYPT_FIELD));
            assertEquals("1,2", values(kind.get("valueItems")));
        } finally {
            restore("privacy.desensitize.LIST", desensitize);
            restore("privacy.encrypt", encrypt);
        }
        Map<String, Object> mref = defaultOptionCustom(p("mref"));
        // The multi reference gives target 6002, isMulti true and display property name.
        assertEquals("6002,true,name", mref.get(OPTION_BILLENTITYID) + "," + mref.get(OPTION_ISMULTI) + ","
                + mref.get(OPTION_DISPLAYPROP));
        Map<String, Object> dpt = defaultOptionCustom(p("dpt"));
        assertEquals("bos_adminorg,name", dpt.get(OPTION_BILLENTITYID) + "," + dpt.get(OPTION_DISPLAYPROP));
        Map<String, Object> tags = defaultOptionCustom(p("tags"));
        assertEquals("true,x", tags.get(OPTION_ISMULTI) + "," + values(tags.get("valueItems")));
        // Attachment options hold a nested map whose valueItems carry the allowed file types.
        assertEquals("pdf", values(((Map<?, ?>) defaultOptionCustom(p("att")).get(OPTION_ATTACHMENT_FILE_TYPE))
                .get("valueItems")));
        // A date field reports format type "1".
        assertEquals("1", defaultOptionCustom(p("day")).get(OPTION_FORMATTYPE));
    }

    @Test
    void typesCaptionsAndDefaultOptionsOfFields() {
        // Indexes the FieldAp items of 6001's runtime metadata by id so the field-based overloads
        // can be checked.
        FormMetadata meta = (FormMetadata) MetadataDao.readRuntimeMeta("6001", MetaCategory.Form);
        Map<String, FieldAp<?>> aps = meta.getItems().stream().filter(i -> i instanceof FieldAp)
                .collect(Collectors.toMap(i -> i.getId(), i -> (FieldAp<?>) i));
        assertEquals("date,user,attachment,combo,unknown", Stream.of("period", "usr", "att", "kind", "dpt")
                .map(k -> getDataType(aps.get(k).getField())).collect(Collectors.joining(",")));
        // Field captions mirror the property ones; an unknown field shows its field class name,
        // BasedataField.
        assertEquals("[日期],[Dept][单条],[Dept][多条],[人员][单条],[选项][多选],[未知][BasedataField]",
                Stream.of("period", "ref", "mref", "usr", "tags", "dpt")
                        .map(k -> getDataTypeCaption(aps.get(k).getField())).collect(Collectors.joining(",")));
        FieldAp<?> title = aps.get("title");
        // With a FieldAp given, the hint "ap" and editor type "Opt" come from it; with null the
        // field's own hint "field" is used.
        Map<String, Object> option = defaultOptionCustom(title.getField(), title);
        assertEquals("true,ap,Opt",
                option.get(OPTION_REQUIRED) + "," + option.get("hint") + "," + option.get(OPTION_EDITORTYPE));
        assertEquals("field", defaultOptionCustom(title.getField(), null).get("hint"));
        option = defaultOptionCustom(aps.get("usr").getField(), null);
        assertEquals("bos_user,false,name", option.get(OPTION_BILLENTITYID) + "," + option.get(OPTION_ISMULTI) + ","
                + option.get(OPTION_DISPLAYPROP));
        assertEquals("1,2", values(defaultOptionCustom(aps.get("kind").getField(), null).get("valueItems")));
        option = defaultOptionCustom(aps.get("tags").getField(), null);
        assertEquals("true,x", option.get(OPTION_ISMULTI) + "," + values(option.get("valueItems")));
        assertEquals("bos_adminorg", defaultOptionCustom(aps.get("dpt").getField(), null).get(OPTION_BILLENTITYID));
        assertEquals("pdf", values(((Map<?, ?>) defaultOptionCustom(aps.get("att").getField(), null)
                .get(OPTION_ATTACHMENT_FILE_TYPE)).get("valueItems")));
        assertEquals("1", defaultOptionCustom(aps.get("day").getField(), null).get(OPTION_FORMATTYPE));
    }

    @Test
    void selectionsAndValues() {
        // Select properties are the display properties joined by commas; the PkId variant puts id
        // first and adds ".id" after each reference, e.g. r2.id and back.id.
        assertEquals("refno,r2,back", getSelectProperties("6002"));
        assertEquals("id,refno,r2,r2.id,back,back.id", getSelectPropertiesIncludePkId("6002"));
        assertEquals("name,number,gender,phone,email", getSelectProperties("bos_user"));
        assertEquals("id,name,number", getSelectPropertiesIncludePkId("bos_adminorg"));
        // An unknown form gives null.
        assertNull(getSelectProperties("6999"));
        assertEquals("name,number", getDisplayProperties(getDataEntityType("bos_adminorg")).stream()
                .map(IDataEntityProperty::getName).collect(Collectors.joining(",")));
        assertEquals("id,code", getDisplayProperties(getDataEntityType("6003")).stream()
                .map(IDataEntityProperty::getName).collect(Collectors.joining(",")));
        // Select items can be read by form and key or by a full field type string; a non-combo
        // field, an unknown form or a type without a key gives an empty list.
        assertEquals("1,2", values(getSelectItems("6001", "kind")));
        assertEquals("x", values(getSelectItems(getFieldType(p("tags")))));
        assertTrue(getSelectItems("6001", "title").isEmpty());
        assertTrue(getSelectItems("6999", "kind").isEmpty());
        assertTrue(getSelectItems("combo-6001").isEmpty());

        MainEntityType bill = getDataEntityType("6001");
        MainEntityType text = getDataEntityType("6003");
        // Form 6001 has a long key: "12" becomes 12L, a blank becomes 0L, non-numeric text gives
        // null and an int is widened to long.
        assertEquals(12L, convertPKValueType(bill, "12"));
        assertEquals(0L, convertPKValueType(bill, " "));
        assertNull(convertPKValueType(bill, "x"));
        assertEquals(5L, convertPKValueType(bill, 5));
        // Form 6003 has a text key, so 7L becomes "7", and null stays null.
        assertEquals("7", convertPKValueType(text, 7L));
        assertNull(convertPKValueType(text, null));

        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("6002");
        record.set("id", 9L);
        // A record gives its primary key, and any other plain value is returned unchanged.
        assertEquals(9L, getOriginalValue(record));
        assertEquals("x", getOriginalValue("x"));
        Date date = DateTimeUtils.loopParseSilent("2024-02-29 08:30:00");
        // For a date property only the date part is kept as text and the time is dropped; a
        // non-date property returns the same Date instance.
        assertEquals("2024-02-29", getOriginalValue(p("day"), date));
        assertSame(date, getOriginalValue(p("title"), date));
    }

    @Test
    void analysisFieldsAndClientMetadata() {
        MainEntityType dt = getDataEntityType("6001");
        // org is an analysis field by default but is removed once bos.singleorg is true.
        assertTrue(fieldNames(dt).contains(",org,"));
        String singleOrg = System.getProperty("bos.singleorg");
        System.setProperty("bos.singleorg", "true");
        try {
            assertEquals(",id,nocodebillnofield,title,kind,tags,startdate,enddate,ref,self,usr,gone,rt,mref,att,day,"
                    + "dpt,line,", fieldNames(dt));
        } finally {
            restore("bos.singleorg", singleOrg);
        }

        List<Map<String, Object>> items = getFormClientItems("6001");
        // 6001 yields 16 client items; item 1 is the tab page grp, whose nested items start with
        // title.
        assertEquals(16, items.size());
        assertEquals("grp,TabPageAp", items.get(1).get("key") + "," + items.get(1).get("type"));
        assertEquals("title", ((List<Map<String, Object>>) items.get(1).get("items")).get(0).get("key"));
        assertTrue(getFormClientItems("6999").isEmpty());

        List<ShowColumnInfo> columns = new FieldTreeBuilder("6001").build();
        String ids = FieldTreeBuilderTest.ids(columns);
        // The same list instance comes back both for form 6001 and for null metadata, and its ids
        // are unchanged.
        assertSame(columns, getShowColumnsWithGroupContainer("6001", columns));
        assertSame(columns, getShowColumnsWithGroupContainer((FormMetadata) null, columns));
        assertEquals(ids, FieldTreeBuilderTest.ids(columns));
    }

    private static String fieldNames(MainEntityType dt) {
        // Commas on both ends let contains(",org,") match a whole field name only.
        return "," + getAnalysisField(dt).stream().map(AnalysisField::getFieldName)
                .collect(Collectors.joining(",")) + ",";
    }

    private static Map<String, Object> opt(String json) {
        // fastjson accepts unquoted keys and single quotes, which keeps the option literals short.
        return JSONObject.parseObject(json);
    }

    @Test
    void assignRules() {
        // Assignable pairs include text and number, a combo with a suffix and plain combo, and
        // Bool and bool, whose type names match ignoring case.
        assertTrue(isTypeCanAssign("text", "number", null, null) && isTypeCanAssign("combo-3f-p", "combo", null, null)
                && isTypeCanAssign("number", "textarea", null, null) && isTypeCanAssign("Bool", "bool", null, null));
        // date with number, bool with text and a blank type are all refused.
        assertFalse(isTypeCanAssign("date", "number", null, null) || isTypeCanAssign("bool", "text", null, null)
                || isTypeCanAssign(" ", "text", null, null));
        Map<String, Object> single = opt("{billEntityId:'3001'}");
        Map<String, Object> multi = opt("{billEntityId:'3001',isMulti:true}");
        // A single-valued reference may go to a multi-valued one of the same entity, and user
        // compares to refbill when the options match.
        assertTrue(isTypeCanAssign("refbill", "refbill", single, multi) && isTypeCanAssign("text", "user", multi, multi)
                && isTypeCanCompare2RefBill("refbill", "user", multi, single));
        // Multi to single, different target entities, or a null option on either side are refused.
        assertFalse(isTypeCanAssign("refbill", "refbill", multi, single)
                || isTypeCanAssign("refbill", "org", single, opt("{billEntityId:'3002'}"))
                || isTypeCanAssign2Refbill("refbill", "refbill", null, single)
                || isTypeCanCompare2RefBill("refbill", "user", multi, null));
        // Target entity ids are compared ignoring case; a missing or null id on either side gives
        // false.
        assertTrue(isRefbillSameType(opt("{billEntityId:'BOS_USER'}"), opt("{billEntityId:'bos_user'}")));
        assertFalse(isRefbillSameType(single, opt("{}")) || isRefbillSameType(opt("{billEntityId:null}"), single));
    }

    @Test
    void refBillKinds() {
        // Type names match ignoring case, and a multi reference needs both a reference type and
        // isMulti true.
        assertTrue(isRefBill("Org") && isMultiRefBill("user", opt("{isMulti:true}")));
        assertFalse(isRefBill("text") || isMultiRefBill("text", opt("{isMulti:true}")) || isMultiRefBill("user", opt("{x:1}")));
        // User and organization are recognised by entity id or number, ignoring case; null gives
        // false.
        assertTrue(isRefBillOfUser("68BDE9CA00000EAC") && isRefBillOfUser("Bos_User") && isRefBillOfOrg("pkjp6fa0=v1")
                && isRefBillOfOrg("bos_adminorg"));
        assertFalse(isRefBillOfOrg("bos_user") || isRefBillOfUser(null));
        assertEquals("人员组织", getEntityName("bos_user") + getEntityName("bos_adminorg"));
    }

    @Test
    void captionsAndTitles() {
        // The title is the caption followed by the field name.
        assertEquals("[人员][单条]名称", getDataTitle(getDataTypeCaption("user", opt("{billEntityId:'68bde9ca00000eac'}")), "名称"));
        // GROUP matches ignoring case, isMulti turns a combo, even with form and key suffixes,
        // into multi-select, api "true" gives the API caption, and unknown or blank types give
        // [未知].
        assertEquals("[分组] [选项][多选] [选项][多选] [选项][单选] [组织][多条] [API][单条] [数字] [未知] [未知]", String.join(" ",
                getDataTypeCaption("GROUP", null), getDataTypeCaption("combo", opt("{isMulti:true}")),
                getDataTypeCaption("combo-myform-status", opt("{isMulti:true}")),
                getDataTypeCaption("combo", null), getDataTypeCaption("org", opt("{billEntityId:'bos_adminorg',isMulti:true}")),
                getDataTypeCaption("refbill", opt("{billEntityId:'3999',api:'true'}")), getDataTypeCaption("number", null),
                getDataTypeCaption("xyz", null), getDataTypeCaption(" ", null)));
        // A blank name is replaced by the invalid-reference text.
        assertEquals("[文本]字段引用失效", getDataTitle("[文本]", " "));
    }

    @Test
    void mockDataPksAndExpressions() {
        // A multi reference gives the shared constant, a single one a fixed long id, and a node
        // with no type gives null.
        assertEquals(MOCK_DATA_MULTI_REFBILL, getMockDataByType(JSONObject.parseObject("{type:'refbill',option:{isMulti:true}}")));
        assertEquals(1657103146553574400L, getMockDataByType(JSONObject.parseObject("{type:'refbill'}")));
        assertNull(getMockDataByType(new JSONObject()));
        assertEquals("name,number", getDisplayProperties("bos_adminorg"));
        // The string overload gives null for form 3001, which is not stored.
        assertNull(getDisplayProperties("3001"));
        assertTrue(isRecPk("123"));
        // Only non-empty digit strings count: a space, a minus sign or an empty string is refused.
        assertFalse(isRecPk("12 3") || isRecPk("-1") || isRecPk(""));
        // Only the text before the first "@@" is kept and trimmed; "@@note" gives an empty string
        // and a blank input null.
        assertEquals("a + b|a+b||null", getRuntimeExpression("a + b @@ note @@ more") + "|" + getRuntimeExpression("a+b")
                + "|" + getRuntimeExpression("@@note") + "|" + getRuntimeExpression(" "));
    }

    @Test
    void attachmentSubColumns() {
        ShowColumnInfo att = new ShowColumnInfo("f1", "F", true, "attachment", "");
        att.getOption().put("attachmentFileType", opt("{valueItems:'pdf'}"));
        List<ShowColumnInfo> columns = new ArrayList<>();
        // Sub-columns are appended to the passed list and the same items are returned.
        List<ShowColumnInfo> added = addAttachmentSubProps(columns, att);
        assertEquals(added, columns);
        // The three columns are size and name under fbasedataid, then a type column captioned from
        // the field caption.
        assertEquals("f1.fbasedataid.size f1.fbasedataid.name F.类型", added.get(0).getId() + " " + added.get(1).getId()
                + " " + added.get(2).getCaption());
        // The type column's option copies attachmentFileType and adds the select-item editor type.
        assertEquals(opt("{editorType:'NoCodeSelectItemField',valueItems:'pdf'}"), added.get(2).getOption());
        assertTrue(addAttachmentSubProps(columns, new ShowColumnInfo("f2", "x", true, "text", "")).isEmpty());
        // A non-attachment or null column adds nothing, so the list still holds its three columns.
        assertTrue(addAttachmentSubProps(columns, null).isEmpty() && columns.size() == 3);
    }
}
