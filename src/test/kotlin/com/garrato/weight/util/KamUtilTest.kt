/*
 * Tests KamUtil's file writing and reading, its choice of charset when reading and its quick_sort.
 * Each test uses files in a TemporaryFolder that the rule creates and removes around each test.
 */
package com.garrato.weight.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.nio.charset.Charset

class KamUtilTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val util = KamUtil()

    private fun file(bytes: ByteArray) = folder.newFile().apply { writeBytes(bytes) }.path

    @Test
    fun writeFileWritesWhatReadFileReadsBack() {
        val path = folder.root.path + "/records.weight"
        assertTrue(util.writeFile(path, "70.4###memo@@@\r\n이 기록\n"))
        // CRLF line ends come back as "\n" and the trailing newline is dropped; a missing folder
        // makes writing fail, and a missing file reads as an empty string.
        assertEquals("70.4###memo@@@\n이 기록", util.readFile(path))
        assertFalse(util.writeFile(folder.root.path + "/missing/records.weight", "x"))
        assertEquals("", util.readFile(folder.root.path + "/missing.weight"))
    }

    @Test
    fun readFileDecodesByTheFirstTwoBytes() {
        val text = "이 체중\n둘째 줄"
        assertEquals(text, util.readFile(file(text.toByteArray(Charset.forName("EUC-KR")))))
        assertEquals("\uFEFF" + text, util.readFile(file(byteArrayOf(-1, -2) + text.toByteArray(Charsets.UTF_16LE))))
        assertEquals("\uFEFF" + text, util.readFile(file(byteArrayOf(-2, -1) + text.toByteArray(Charsets.UTF_16BE))))
        assertEquals("\uFEFF" + text, util.readFile(file(byteArrayOf(-17, -69, -65) + text.toByteArray())))
        assertEquals("가 $text", util.readFile(file("가 $text".toByteArray())))
    }

    @Test
    fun quickSortSortsInPlaceIgnoringCaseAndKeepsDuplicates() {
        val names = arrayListOf("b.weight", "A.weight", "c", "a.weight", "B.weight", "b.weight", "")
        val given = names.toList()
        util.quick_sort(names)
        // Equal sorted copies show that no entry is lost or added, including both "b.weight"
        // duplicates and the empty name. Comparing lowercased lists then checks only
        // case-insensitive order, so "A.weight" and "a.weight" may come in either order.
        assertEquals(given.sorted(), names.sorted())
        assertEquals(given.sortedWith(String.CASE_INSENSITIVE_ORDER).map { it.lowercase() }, names.map { it.lowercase() })
    }
}
