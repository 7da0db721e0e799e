/*
 * Robolectric tests for the storage helpers: saving a bitmap to a file, copying a stream into a
 * file, and random UUID strings.
 */
package app.storage

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayInputStream
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun saveBitmapReplacesTheFileWithTheImage() {
        // The file starts out holding text, so the assertions show that the image replaced it.
        val file = folder.newFile("image").apply { writeText("old content that is longer than nothing") }
        val saved = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).saveBitmap(file, 1, 100)
        assertEquals(file, saved)
        val options = BitmapFactory.Options()
        BitmapFactory.decodeFile(file.path, options)
        // Bytes 1 to 3 of a PNG file spell PNG, and the decoded size must stay 6 by 4.
        assertEquals(listOf("PNG", 6, 4), listOf(String(file.readBytes(), 1, 3), options.outWidth, options.outHeight))
    }

    @Test
    fun copyStreamToFileWritesEveryByte() {
        // toByte wraps, so 10 000 bytes cycle through all 256 values.
        val bytes = ByteArray(10_000) { it.toByte() }
        val file = File(folder.root, "copy")
        ByteArrayInputStream(bytes).copyStreamToFile(file)
        assertArrayEquals(bytes, file.readBytes())
    }

    @Test
    fun uuidsAreFreshWithOrWithoutDashes() {
        // 36 is 32 hex digits plus 4 dashes.
        assertEquals(36, randomUuid().length)
        assertNotEquals(randomUuid(), randomUuid())
        assertTrue(Regex("[0-9a-f]{32}").matches(randomUuidWithoutDashes()))
    }
}
