/*
 * Checks the WfUtils helpers that rewrite and inspect ${model...} and ${proc...} workflow
 * expressions.
 */
package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WfUtilsTest {

    @Test
    void appendIdVarsAndQuotes() {
        assertEquals("${model.a.id} + ${model.b.id}", WfUtils.appendId("${model.a} + ${model.b}"));
        assertEquals("${proc.b_id}", WfUtils.appendId("${proc.b}"));
        // Values that already carry an id suffix, end in Assignee as n1Assignee does, or hold no
        // variable come back unchanged.
        for (String kept : new String[] {"${model.a.id}", "${proc.b_id}", "${proc.b.id}", "${proc.n1Assignee}", "abc"}) {
            assertEquals(kept, WfUtils.appendId(kept));
        }
        // "x.model.id" gives 7, the index of its ".id", while "x_id.id" gives 1, the first "_id",
        // not the later ".id" at 4.
        assertEquals("7 1 -1", WfUtils.getIdSuffixIndex("x.model.id") + " " + WfUtils.getIdSuffixIndex("x_id.id") + " "
                + WfUtils.getIdSuffixIndex("x"));
        assertTrue(WfUtils.isVar("1 + ${proc.a}") && WfUtils.isVar("${model.a}"));
        assertFalse(WfUtils.isVar("${jsonVar.a}") || WfUtils.isVar("{model.a}"));
        assertEquals("'a' 'a' ''", WfUtils.wrapQuoteIfNotExist("a") + " " + WfUtils.wrapQuoteIfNotExist("'a'") + " "
                + WfUtils.wrapQuoteIfNotExist(""));
    }
}
