package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.nocode.restapi.common.util.DataUtil;

class NcErrorUtilTest {

    @Test
    void platformFramesOnly() {
        RestApiException e = assertThrows(RestApiException.class, () -> DataUtil.x("maybe"));
        String trace = NcErrorUtil.getStackTrace(e);
        assertTrue(trace.startsWith("kd.bos.nocode.restapi.common.util.DataUtil.x("), trace);
        for (String line : trace.split("\r\n")) {
            assertTrue(line.startsWith("kd.bos."), line);
        }
        assertTrue(trace.endsWith("\r\n") && !trace.contains("maybe"));
    }
}
