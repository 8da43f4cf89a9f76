/*
 * Tests ShowColumnInfo.clone on a three-level tree. Lists under the "children" and "Children"
 * option keys are copied element by element down the tree. Other option values, such as
 * compareTypes, are shared with the original, while the option map itself is a separate map.
 */
package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

@SuppressWarnings("unchecked")
class ShowColumnInfoTest {

    @Test
    void cloneCopiesChildrenOnly() throws CloneNotSupportedException {
        ShowColumnInfo leaf = new ShowColumnInfo("g", "G", true, "text", "[文本]");
        ShowColumnInfo mid = new ShowColumnInfo();
        mid.getOption().put("Children", Arrays.asList(leaf));
        ShowColumnInfo root = new ShowColumnInfo();
        root.getOption().put("children", Arrays.asList(mid));
        root.getOption().put("compareTypes", Arrays.asList("text"));
        ShowColumnInfo copy = (ShowColumnInfo) root.clone();
        // The copy holds the same list object, and removing it from the copy still leaves both
        // keys in the original's option map.
        assertSame(root.getOption().get("compareTypes"), copy.getOption().remove("compareTypes"));
        assertEquals(2, root.getOption().size());
        ShowColumnInfo midCopy = ((List<ShowColumnInfo>) copy.getOption().get("children")).get(0);
        ShowColumnInfo leafCopy = ((List<ShowColumnInfo>) midCopy.getOption().get("Children")).get(0);
        assertNotSame(mid, midCopy);
        // The leaf under "Children" is a new object too, so both spellings of the key are
        // followed.
        assertNotSame(leaf, leafCopy);
        assertEquals("G", leafCopy.getCaption());
    }
}
