/*
 * Checks UpdateInfo.parse and compareVersions as plain functions, without Robolectric.
 */
package pro.allplay.player

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class UpdateInfoTest {

    @Test
    fun parseRejectsNotOkOrBadJsonAndFillsGaps() {
        // Both a reply with "ok" false and a reply that is not JSON give null.
        assertNull(UpdateInfo.parse("""{"ok":false,"version":"2.0","apk_url":"u"}""", "en"))
        assertNull(UpdateInfo.parse("<html>502</html>", "en"))
        // Without min_version, the parsed minVersion equals version. An empty "cs" note falls back
        // to the "en" note.
        val noMinNoCs = UpdateInfo.parse("""{"ok":true,"version":"2.0","apk_url":"u","notes":{"en":"Fixes","cs":""}}""", "cs")
        assertEquals(UpdateInfo(version = "2.0", minVersion = "2.0", apkUrl = "u", notes = "Fixes"), noMinNoCs)
    }

    @Test
    fun compareVersionsIsNumericPerSegmentAndPadsWithZeros() {
        // Segments compare as numbers, so 10 ranks above 2, and missing segments count as zero.
        assertTrue(compareVersions("1.0.10", "1.0.2") > 0)
        assertTrue(compareVersions("1.0.2", "1.0.10") < 0)
        assertEquals(0, compareVersions("1.0", "1.0.0"))
    }
}
