package com.dradalin.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.dradalin.api.ui.ClerkColors
import com.dradalin.api.ui.ClerkTheme

/** The colours in force: the theme's where it gives one, the defaults elsewhere. */
data class ClerkThemeColors(val background: Color, val muted: Color, val danger: Color)

class ClerkMaterialColors(val clerkColors: ClerkThemeColors)

private fun colorsFor(theme: ClerkTheme?) =
  ClerkMaterialColors(
    ClerkThemeColors(
      background = theme?.colors?.background ?: Color.White,
      muted = theme?.colors?.muted ?: Color(0xFF5F6368),
      danger = theme?.colors?.danger ?: Color(0xFFC62828),
    )
  )

private val LocalClerkMaterialColors = staticCompositionLocalOf { colorsFor(null) }

object ClerkMaterialTheme {
  val colors: ClerkMaterialColors
    @Composable @ReadOnlyComposable get() = LocalClerkMaterialColors.current
}

/** Puts [theme]'s colours, over the defaults, in force for [content]; a null theme keeps the defaults. */
@Composable
fun ClerkThemeOverrideProvider(theme: ClerkTheme?, content: @Composable () -> Unit) {
  CompositionLocalProvider(LocalClerkMaterialColors provides colorsFor(theme), content = content)
}
