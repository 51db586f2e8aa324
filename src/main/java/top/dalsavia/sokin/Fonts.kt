/*
 * Shared typefaces taken from the platform's generic families, with none bundled.
 */
package top.dalsavia.sokin

import androidx.compose.ui.text.font.FontFamily

// 标题用衬线体，正文用无衬线体
val displayFont: FontFamily = FontFamily.Serif
val bodyFont: FontFamily = FontFamily.SansSerif
