/*
 * Robolectric tests that BytesSource feeds a MediaPlayer through a MediaDataSource over its bytes
 * and refuses the SoundPool route.
 */
package audio.source

import android.media.MediaDataSource
import android.media.MediaPlayer
import audio.player.SoundPoolPlayer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BytesSourceTest {
    private val bytes = byteArrayOf(1, 2, 3, 4, 5)

    @Test
    fun setDataSourceHandsTheMediaPlayerASourceOverTheBytes() {
        var handed: MediaDataSource? = null
        // Overriding setDataSource captures the source instead of preparing real playback.
        BytesSource(bytes).setDataSource(object : MediaPlayer() {
            override fun setDataSource(dataSource: MediaDataSource) {
                handed = dataSource
            }
        })
        val source = handed!!
        val buffer = ByteArray(4)
        // Asking 3 bytes at position 3 copies only 4 and 5, at offset 1; both ends of the buffer
        // stay zero.
        assertEquals(2, source.readAt(3, buffer, 1, 3))
        assertArrayEquals(byteArrayOf(0, 4, 5, 0), buffer)
        // Position 5 equals the size, so -1 marks the end.
        assertEquals(-1, source.readAt(5, buffer, 0, 1))
        assertEquals(5L, source.size)
    }

    @Test
    fun soundPoolSourceIsRefused() {
        assertThrows(IllegalStateException::class.java) { BytesSource(bytes).setSoundPoolSource(SoundPoolPlayer()) }
    }
}
