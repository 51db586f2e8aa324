package top.dalsavia.sokin

import kotlinx.serialization.Serializable

@Serializable
data class ArtistResp(
    val ok: Boolean = false,
    val items: List<Song> = emptyList()
)
