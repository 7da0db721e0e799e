/*
 * Lets one audio source load itself into either a MediaPlayer or a SoundPoolPlayer.
 */
package audio.source

import android.media.MediaPlayer
import audio.player.SoundPoolPlayer

/**
 * Where a player takes its audio from.
 */
interface AudioSource {
  fun setDataSource(mediaPlayer: MediaPlayer)

  fun setSoundPoolSource(soundPoolPlayer: SoundPoolPlayer)
}
