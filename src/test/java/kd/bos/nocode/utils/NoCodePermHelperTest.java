package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NoCodePermHelperTest {

    @Test
    void roleNameAndId() {
        String stored = NoCodePermHelper.setRoleName("Sales", "3123");
        assertEquals("Sales$3123", stored);
        assertEquals("Sales", NoCodePermHelper.getRoleName(stored));
        assertEquals("Sales", NoCodePermHelper.getRoleName("Sales"));
        assertEquals("a", NoCodePermHelper.getRoleName("a$b$c"));
        assertEquals("", NoCodePermHelper.getRoleName("$3123"));
    }
}
