/*
 * Sealed set of theme variants, each holding a ColorPalette.
 */
package app.ui

import theme.ColorPalette
import theme.DefaultColors

/**
 * 主题
 */
sealed class ThemeVariant(val palette: ColorPalette) {
	data object DARK : ThemeVariant(ColorPalette(0, 0, 2, DefaultColors.DEFAULT))
}
