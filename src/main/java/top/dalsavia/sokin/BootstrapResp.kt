/*
 * Serializable response envelope wrapping BootstrapData; both fields fall back to defaults when
 * absent.
 */
package top.dalsavia.sokin

import kotlinx.serialization.Serializable

@Serializable
data class BootstrapResp(
    val ok: Boolean = false,
    val data: BootstrapData? = null,
)
