/*
 * Serves a byte array held in memory to Android media playback as random-access reads.
 */
package audio.data

import android.media.MediaDataSource

/**
 * A [MediaDataSource] over bytes held in memory.
 */
class BytesDataSource(private val bytes: ByteArray) : MediaDataSource() {
  override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
    if (position >= bytes.size) {
      return -1
    }
    // Clamps to the bytes left: asking 3 at position 3 of 5 gives 2.
    val count = minOf(size.toLong(), bytes.size - position).toInt()
    System.arraycopy(bytes, position.toInt(), buffer, offset, count)
    return count
  }

  override fun getSize(): Long = bytes.size.toLong()

  override fun close() {}
}
