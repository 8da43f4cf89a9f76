/*
 * Pins the lookup, fallback and localized-text behaviour of the library's enums and constants.
 * Each test feeds known keys, odd casing, blanks, nulls and unknown codes into the finder methods
 * and compares the results exactly. A changed default or text therefore shows up as a string
 * mismatch.
 */
package kd.bos.nocode.constant;

import static kd.bos.nocode.constant.WfTaskHandleResultEnum.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.regex.Matcher;

import org.junit.jupiter.api.Test;

import kd.bos.entity.ValueMapItem;
import kd.bos.exception.KDException;
import kd.bos.nocode.constant.WfConsts.*;
import kd.bos.nocode.metadata.NcRuntimeMetaSubType;
import kd.bos.nocode.restapi.common.constant.ImageAction;
import kd.bos.nocode.restapi.common.constant.OperationType;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.nocode.utils.FuncPermItemEnum;
import kd.bos.nocode.utils.ShareInputMode;

class LocalizedEnumsTest {

    @Test
    void genderFindsByKeyAndByLocalizedText() {
        // Key lookups: 2 finds Female and 9 finds Unknown.
        assertEquals(Gender.Female, Gender.find("2"));
        assertEquals(Gender.Unknown, Gender.find("9"));
        assertEquals("男", Gender.Male.getValue());
        // findByValue matches the localized text exactly and returns an Optional, which is empty
        // for 男士.
        assertEquals(Gender.Male, Gender.findByValue("男").get());
        assertTrue(!Gender.findByValue("男士").isPresent());
    }

    @Test
    void operationTypeByOpIgnoresCaseAndRefusesUnknownOps() {
        // getTypeByOp ignores case, returns null for the empty op, and throws RestApiException
        // naming the op when it is unknown.
        assertEquals(OperationType.SAVE, OperationType.getTypeByOp("Save"));
        assertNull(OperationType.getTypeByOp(""));
        RestApiException e = assertThrows(RestApiException.class, () -> OperationType.getTypeByOp("archive"));
        assertEquals("不支持的操作 archive", e.getMessage());
        assertEquals("tree_query", OperationType.TREE_QUERY.getOp());
        // DELETEENTRYROWS is flagged as a batch request and BATCH itself is not.
        assertTrue(OperationType.DELETEENTRYROWS.isReqBatch());
        assertFalse(OperationType.BATCH.isReqBatch());
        assertEquals("追加分录", OperationType.APPENDENTRYROWS.getName());
    }

    @Test
    void lookupsAndFallbacks() {
        // Expected results in order: Month → MONTH, null → DAY, share modes 2 → INPUT_EDIT and 7 →
        // ALWAYS, the permission number and the permission id → export and delete, and an unknown
        // number → null.
        assertEquals("[MONTH, DAY, INPUT_EDIT, ALWAYS, export, delete, null]", Arrays.asList(
                LoopTypeEnum.getByCode("Month"), LoopTypeEnum.getByCode(null), ShareInputMode.find("2"),
                ShareInputMode.find("7"), FuncPermItemEnum.getByNum("view-001"),
                FuncPermItemEnum.getById("4715e1f1000000ac"), FuncPermItemEnum.getByNum("x")).toString());
        assertEquals("每年 导入 审批 上传图片", String.join(" ", LoopTypeEnum.YEAR.getName(),
                FuncPermItemEnum._import.getName(), WfNodeEnum.NoCodeWfNodeAudit.getName(), ImageAction.UPLOAD.getDesc()));
        // toolbarap counts as a non-implemented element; null gives false rather than throwing.
        assertTrue(CommonConstants.isNonImplElement("toolbarap"));
        assertFalse(CommonConstants.isNonImplElement(null));
        assertEquals(NcRuntimeMetaSubType.Ref, NcRuntimeMetaSubType.valueOf(1));
        // 1 maps to Ref, while 2 throws KDException with the localized conversion message.
        assertEquals("无法把数值2转换为RuntimeMetaType枚举类型",
                assertThrows(KDException.class, () -> NcRuntimeMetaSubType.valueOf(2)).getMessage());
    }

    @Test
    void workflowEnumsByCode() {
        // Most getByCode methods fall back to a default for unknown, null or blank codes instead
        // of returning null. FireTypeEnum ignores case, while WfLockStatusEnum does not trim, so "
        // 1" falls back to UNLOCK.
        assertEquals("[EDITSUBMIT, NEWSUBMIT, KINGDEE_SKY, ALL, LOCKED, UNLOCK, NUMBER, byfilter, one, one, DYNAMIC, "
                + "Consent, NonData]", Arrays.asList(FireTypeEnum.getByCode("editSUBMIT"),
                FireTypeEnum.getByCode("x"), NotifytTypeEnum.getByCode(null), SyncTypeEnum.getByCode(""),
                WfLockStatusEnum.getByCode("1"), WfLockStatusEnum.getByCode(" 1"), CustomVarTypeEnum.getByCode("x"),
                QueryModeEnum.getByCode("x"), QueryNumberEnum.getByCode("x"), NewModeEnum.getByCode(null),
                QueryDataFetchType.getByCode("x"), AuditResultEnum.getByCode(null), QueryResultEnum.getByCode("x")).toString());
        // The item lists expose each constant's value and localized name; index 1 of each is
        // checked.
        List<ValueMapItem> audit = AuditResultEnum.getItems();
        List<ValueMapItem> query = QueryResultEnum.getItems();
        assertEquals("Terminate 否决 NonData 无数据", audit.get(1).getValue() + " " + audit.get(1).getName() + " "
                + query.get(1).getValue() + " " + query.get(1).getName());
    }

    @Test
    void taskHandleResults() {
        // getByValue is case-sensitive: Withdraw gives null.
        assertEquals(withdraw, getByValue("withdraw"));
        assertNull(getByValue("Withdraw"));
        assertEquals("已驳回", getHandleStateDesc("reject"));
        // An unknown state is returned unchanged as its own description.
        assertEquals("custom", getHandleStateDesc("custom"));
        assertEquals("[doing, done, terminate, exception_terminate, todo]", Arrays.asList(getFlowChartStatus("WillHandled"),
                getFlowChartStatus("reject"), getFlowChartStatus("terminate"), getFlowChartStatus("exception_terminate"),
                getFlowChartStatus("withdraw")).toString());
    }

    @Test
    void idNotInPattern() {
        // The whole text must match for matches(); group 1 is the operator and group 2 the
        // operand.
        Matcher m = BillConsts.ID_NOT_IN_PATTERN.matcher("id NI (1,2)");
        assertTrue(m.matches());
        assertEquals("NI (1,2)", m.group(1) + " " + m.group(2));
        // find() also locates the clause inside longer text, but a plain in is not matched.
        assertTrue(BillConsts.ID_NOT_IN_PATTERN.matcher("and id NQ 3").find());
        assertFalse(BillConsts.ID_NOT_IN_PATTERN.matcher("id in (1)").find());
    }
}
