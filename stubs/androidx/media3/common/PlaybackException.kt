/*
 * Stand-in for androidx.media3's PlaybackException (see ExoPlayer.kt): an error code name and a
 * message.
 */
package androidx.media3.common

class PlaybackException(message: String?, cause: Throwable?, val errorCodeName: String) : Exception(message, cause)
