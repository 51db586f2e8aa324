package top.dalsavia.sokin

import kotlinx.serialization.Serializable

// 启动接口返回的数据
@Serializable
data class BootstrapData(
    val ok: Boolean = false,
    val official: OfficialBlock? = null,
)
