/*
 * Plays raw bytes through a MediaPlayer by handing it a BytesDataSource, while asking for the
 * SoundPool path always throws IllegalStateException.
 */
package audio.source

import android.media.MediaPlayer
import audio.data.BytesDataSource
import audio.player.SoundPoolPlayer

/**
 * Audio source backed by a [BytesDataSource].
 */
internal data class BytesSource(private val dataSource: BytesDataSource) : AudioSource {
  /**
   * Wraps the given array in a new BytesDataSource.
   */
  constructor(bytes: ByteArray) : this(BytesDataSource(bytes))

  override fun setDataSource(mediaPlayer: MediaPlayer) {
    mediaPlayer.setDataSource(dataSource)
  }

  override fun setSoundPoolSource(soundPoolPlayer: SoundPoolPlayer) {
    throw IllegalStateException("Bytes sources are not supported on LOW_LATENCY mode yet.")
  }
}
