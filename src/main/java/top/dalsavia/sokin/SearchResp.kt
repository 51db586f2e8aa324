package top.dalsavia.sokin

import kotlinx.serialization.Serializable

/* ============================== 搜索 ============================== */

// 搜索接口响应；total 经 FlexString 解析为字符串。
@Serializable
data class SearchResp(
    val ok: Boolean = false,
    val keyword: String = "",
    @Serializable(with = FlexString::class)
    val total: String = "0",
    val items: List<Song> = emptyList()
)
