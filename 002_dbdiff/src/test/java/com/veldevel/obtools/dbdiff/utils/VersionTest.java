/*
 * Checks that Version compares numerically, segment by segment, and treats trailing zero segments
 * as absent.
 */
package com.veldevel.obtools.dbdiff.utils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Versions order by number, segment by segment, whatever text the segments carry.
 */
class VersionTest {

    @Test
    void versionsCompareByNumberNotByText() {
        // 10.11 is newer than 10.2 because 11 > 2 as numbers, although "11" sorts before "2" as
        // text; the vendor suffix does not stop the comparison.
        assertTrue(new Version("10.11.19-MariaDB-0+deb12u1").isNewerThan(new Version("10.2.22")));
        assertTrue(new Version("12c").isNewerThan(new Version("11g")));
        // A segment with no digits ranks below 1.
        assertTrue(new Version("1.4.x").isOlderThan(new Version("1.4.1")));
        assertTrue(new Version("2.5.3.6").isNewerThan(new Version("2.5.3")));
        // A missing segment counts as zero, so 5.7 and 5.7.0 are equal, hash alike and neither is
        // older.
        assertEquals(new Version("5.7"), new Version("5.7.0"));
        assertEquals(new Version("5.7").hashCode(), new Version("5.7.0").hashCode());
        assertFalse(new Version("5.7").isOlderThan(new Version("5.7.0")));
        assertEquals("10.11.5", new Version("10.11.5").toString());
    }
}
