package top.dalsavia.sokin

import kotlinx.serialization.Serializable

/**
 * A track from one source. Every field has a default, so missing keys decode to empty values.
 * Fields using [FlexString] accept the value from the payload in more than one form and keep it as a string.
 */
@Serializable
data class Song(
    val source: String = "",
    val sourceName: String = "",
    val id: String = "",
    val name: String = "",
    val artists: String = "",
    val album: String = "",
    val cover: String = "",
    /** Duration as text; [durationMs] parses it. */
    @Serializable(with = FlexString::class)
    val duration: String = "0",
    val vip: Boolean = false,

    @Serializable(with = FlexString::class) val albumId: String = "",
    @Serializable(with = FlexString::class) val copyrightId: String = "",
    @Serializable(with = FlexString::class) val mediaMid: String = "",
    @Serializable(with = FlexString::class) val contentId: String = "",
    val sources: List<Song> = emptyList(),
) {
    /** Parsed [duration], or 0 if it is not a number. */
    val durationMs: Long get() = duration.toLongOrNull() ?: 0L

    /** Identifier made of the source and the id within it. */
    val key: String get() = "$source:$id"

    /** Artists, followed by the album when it is non-blank and differs from the track name. */
    val albumLine: String get() =
        if (album.isNotBlank() && album != name) "$artists \u00b7 $album" else artists
}
