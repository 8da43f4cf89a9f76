package kd.bos.nocode.utils;

import static kd.bos.nocode.utils.NcEntityTypeUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

class NcEntityTypeUtilTest {

    private static Map<String, Object> opt(String json) {
        return JSONObject.parseObject(json);
    }

    @Test
    void assignRules() {
        assertTrue(isTypeCanAssign("text", "number", null, null) && isTypeCanAssign("combo-3f-p", "combo", null, null)
                && isTypeCanAssign("number", "textarea", null, null) && isTypeCanAssign("Bool", "bool", null, null));
        assertFalse(isTypeCanAssign("date", "number", null, null) || isTypeCanAssign("bool", "text", null, null)
                || isTypeCanAssign(" ", "text", null, null));
        Map<String, Object> single = opt("{billEntityId:'3001'}");
        Map<String, Object> multi = opt("{billEntityId:'3001',isMulti:true}");
        assertTrue(isTypeCanAssign("refbill", "refbill", single, multi) && isTypeCanAssign("text", "user", multi, multi)
                && isTypeCanCompare2RefBill("refbill", "user", multi, single));
        assertFalse(isTypeCanAssign("refbill", "refbill", multi, single)
                || isTypeCanAssign("refbill", "org", single, opt("{billEntityId:'3002'}"))
                || isTypeCanAssign2Refbill("refbill", "refbill", null, single)
                || isTypeCanCompare2RefBill("refbill", "user", multi, null));
        assertTrue(isRefbillSameType(opt("{billEntityId:'BOS_USER'}"), opt("{billEntityId:'bos_user'}")));
        assertFalse(isRefbillSameType(single, opt("{}")) || isRefbillSameType(opt("{billEntityId:null}"), single));
    }

    @Test
    void refBillKinds() {
        assertTrue(isRefBill("Org") && isMultiRefBill("user", opt("{isMulti:true}")));
        assertFalse(isRefBill("text") || isMultiRefBill("text", opt("{isMulti:true}")) || isMultiRefBill("user", opt("{x:1}")));
        assertTrue(isRefBillOfUser("68BDE9CA00000EAC") && isRefBillOfUser("Bos_User") && isRefBillOfOrg("pkjp6fa0=v1")
                && isRefBillOfOrg("bos_adminorg"));
        assertFalse(isRefBillOfOrg("bos_user") || isRefBillOfUser(null));
        assertEquals("人员组织", getEntityName("bos_user") + getEntityName("bos_adminorg"));
    }

    @Test
    void captionsAndTitles() {
        assertEquals("[人员][单条]名称", getDataTitle(getDataTypeCaption("user", opt("{billEntityId:'68bde9ca00000eac'}")), "名称"));
        assertEquals("[分组] [选项][多选] [选项][单选] [组织][多条] [API][单条] [数字] [未知] [未知]", String.join(" ",
                getDataTypeCaption("GROUP", null), getDataTypeCaption("combo", opt("{isMulti:true}")),
                getDataTypeCaption("combo", null), getDataTypeCaption("org", opt("{billEntityId:'bos_adminorg',isMulti:true}")),
                getDataTypeCaption("refbill", opt("{billEntityId:'3999',api:'true'}")), getDataTypeCaption("number", null),
                getDataTypeCaption("xyz", null), getDataTypeCaption(" ", null)));
        assertEquals("[文本]字段引用失效", getDataTitle("[文本]", " "));
    }

    @Test
    void mockDataPksAndExpressions() {
        assertEquals(MOCK_DATA_MULTI_REFBILL, getMockDataByType(JSONObject.parseObject("{type:'refbill',option:{isMulti:true}}")));
        assertEquals(1657103146553574400L, getMockDataByType(JSONObject.parseObject("{type:'refbill'}")));
        assertNull(getMockDataByType(new JSONObject()));
        assertEquals("name,number", getDisplayProperties("bos_adminorg"));
        assertNull(getDisplayProperties("3001"));
        assertTrue(isRecPk("123"));
        assertFalse(isRecPk("12 3") || isRecPk("-1") || isRecPk(""));
        assertEquals("a + b|a+b|||null", getRuntimeExpression("a + b @@ note @@ more") + "|" + getRuntimeExpression("a+b")
                + "|" + getRuntimeExpression("@@note") + "|" + getRuntimeExpression("@@") + "|" + getRuntimeExpression(" "));
    }

    @Test
    void attachmentSubColumns() {
        ShowColumnInfo att = new ShowColumnInfo("f1", "F", true, "attachment", "");
        att.getOption().put("attachmentFileType", opt("{valueItems:'pdf'}"));
        List<ShowColumnInfo> columns = new ArrayList<>();
        List<ShowColumnInfo> added = addAttachmentSubProps(columns, att);
        assertEquals(added, columns);
        assertEquals("f1.fbasedataid.size f1.fbasedataid.name F.类型", added.get(0).getId() + " " + added.get(1).getId()
                + " " + added.get(2).getCaption());
        assertEquals(opt("{editorType:'NoCodeSelectItemField',valueItems:'pdf'}"), added.get(2).getOption());
        assertTrue(addAttachmentSubProps(columns, new ShowColumnInfo("f2", "x", true, "text", "")).isEmpty());
        assertTrue(addAttachmentSubProps(columns, null).isEmpty() && columns.size() == 3);
    }
}
