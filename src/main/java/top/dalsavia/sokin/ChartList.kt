package top.dalsavia.sokin

import kotlinx.serialization.Serializable

/** A chart or playlist from the music hub; every field defaults to empty, so absent keys decode. */
@Serializable
data class ChartList(
    val name: String = "",
    val tag: String = "",
    val cover: String = "",
    val songs: List<Song> = emptyList(),
)
