/*
 * Serializable chart-list bundle; every field defaults to empty, so absent keys still decode.
 */
package top.dalsavia.sokin

import kotlinx.serialization.Serializable

@Serializable
data class OfficialBlock(
    val updatedAt: String = "",
    val algorithm: String = "",
    val lists: List<ChartList> = emptyList(),
)
