/*
 * Serializable playback answer; its defaults make absent keys decode as not ok, with an empty
 * stream.
 */
package top.dalsavia.sokin

import kotlinx.serialization.Serializable

@Serializable
data class PlayInfo(
    val ok: Boolean = false,
    val stream: String = "",
    val trial: Boolean = false,
    val previewSeconds: Int = 0,
    val requiresMembership: Boolean = false,
    val error: String = "",
)
