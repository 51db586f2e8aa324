/*
 * Stand-in for androidx.media3 (a device's audio output, not served by the reachable registries):
 * a media item is the stream's URI.
 */
package androidx.media3.common

class MediaItem private constructor(val uri: String) {
    companion object {
        @JvmStatic fun fromUri(uri: String) = MediaItem(uri)
    }
}
