package com.honeywell.tools.ssclient.dropbox.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VersionStringComparatorTest {

    private final VersionStringComparator comparator = new VersionStringComparator();

    @Test
    public void partsCompareAsNumbersAndMissingPartsAsZero() {
        assertEquals(1, comparator.compare("1.10", "1.9"));
        assertEquals(-1, comparator.compare("2.0.1", "10"));
        assertEquals(0, comparator.compare("7.1", "7.1.0"));
        assertEquals(-1, comparator.compare("7.1", "7.1.0.1"));
        assertEquals(1, comparator.compare("99999999999999999999.1", "99999999999999999999"));
    }

    @Test
    public void onlyDigitGroupsJoinedByDotsAreVersions() {
        assertFalse(comparator.isInvalidVersionString("88.00.11.0014"));
        assertTrue(comparator.isInvalidVersionString(null));
        assertTrue(comparator.isInvalidVersionString(""));
        assertTrue(comparator.isInvalidVersionString("Unknown"));
        assertTrue(comparator.isInvalidVersionString("1..2"));
        assertTrue(comparator.isInvalidVersionString("1.2."));
        assertTrue(comparator.isInvalidVersionString("7.10D"));
    }

    @Test
    public void anInvalidSideIsNeitherLowerEqualNorHigher() {
        // Callers map -1, 0 and 1 and treat anything else as an error.
        assertEquals(VersionStringComparator.INVALID, comparator.compare("1.2", "1.x"));
        assertEquals(VersionStringComparator.INVALID, comparator.compare("", "1.2"));
    }
}
