package audio.player

/**
 * The low-latency player that sources hand their audio to.
 */
class SoundPoolPlayer
