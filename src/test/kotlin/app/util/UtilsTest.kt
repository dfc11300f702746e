/*
 * Checks StringUtils.getInitials on a two-word name and on a name made only of spaces. Also checks
 * that DebugLog.logVarargs writes a single null argument as the text null, which is read back
 * through ShadowLog.
 */
package app.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun initialsOfANameOfSpacesAloneAreNone() {
        // One letter is taken from each word, so "Ab Cd" gives "AC".
        assertEquals("AC", StringUtils.getInitials("Ab Cd"))
        assertNull(StringUtils.getInitials("   "))
    }

    @Test
    fun aSingleNullValueIsLoggedAsNull() {
        DebugLog.logVarargs("tag", null)
        // last() takes the newest entry for the tag, so earlier logs under the same tag do not
        // matter.
        assertEquals("null", ShadowLog.getLogsForTag("tag").last().msg)
    }
}
