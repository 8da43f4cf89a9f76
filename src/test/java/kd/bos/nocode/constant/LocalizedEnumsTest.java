package kd.bos.nocode.constant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.nocode.restapi.common.constant.OperationType;
import kd.bos.nocode.restapi.common.exception.RestApiException;

class LocalizedEnumsTest {

    @Test
    void genderFindsByKeyAndByLocalizedText() {
        assertEquals(Gender.Female, Gender.find("2"));
        assertEquals(Gender.Unknown, Gender.find("9"));
        assertEquals("男", Gender.Male.getValue());
        assertEquals(Gender.Male, Gender.findByValue("男").get());
        assertTrue(!Gender.findByValue("男士").isPresent());
    }

    @Test
    void operationTypeByOpIgnoresCaseAndRefusesUnknownOps() {
        assertEquals(OperationType.SAVE, OperationType.getTypeByOp("Save"));
        assertNull(OperationType.getTypeByOp(""));
        RestApiException e = assertThrows(RestApiException.class, () -> OperationType.getTypeByOp("archive"));
        assertEquals("不支持的操作 archive", e.getMessage());
    }
}
