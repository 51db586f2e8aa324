/*
 * Holds the app's fixed Compose colours as one shared object that UI code reads directly.
 */
package top.dalsavia.sokin

import androidx.compose.ui.graphics.Color

// ───────── 色板 ─────────
object C {
    val paper        = Color(0xFFF5F2E7)
    val paperDeep    = Color(0xFFEDE7D5)
    val card         = Color(0xFFFCFAF2)
    val ink          = Color(0xFF16211A)
    val inkSoft      = Color(0xFF596356)
    val inkFaint     = Color(0xFF8C9488)
    val olive        = Color(0xFF5B7144)
    val lime         = Color(0xFFC7D7A4)
    /**
     * Uses ink's RGB with a partial alpha byte, so dividers are translucent ink; lineSoft below
     * uses a smaller alpha and is fainter.
     */
    val line         = Color(0x1F16211A)
    val lineSoft     = Color(0x1016211A)
    val danger       = Color(0xFFB3402F)
    val black        = Color(0xFF0C0C0C)
    val vinyl        = Color(0xFF111111)
    val gold         = Color(0xFFC9A227)
}
