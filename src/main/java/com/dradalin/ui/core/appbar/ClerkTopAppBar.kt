/*
 * Draws the fixed-height bar that heads the organization profile screens. It holds a back button,
 * the wordmark and a trailing action text, and each appears only when asked for.
 */
package com.dradalin.ui.core.appbar

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dradalin.ui.R
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.theme.ClerkThemeColors

/** A bar with an optional back button, the wordmark, and an optional action text. */
@Composable
fun ClerkTopAppBar(
  onBackPress: () -> Unit,
  showBackButton: Boolean = true,
  showWordmark: Boolean = true,
  actionText: String? = null,
  actionColor: Color = ClerkMaterialTheme.colors.clerkColors.muted,
) {
  // The bar is 56dp high, and its children are centred vertically so the icon, image and text line
  // up.
  Row(
    Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 8.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    if (showBackButton) IconButton(onClick = onBackPress) { backIconLambda() }
    // The wordmark is decorative, so it has no content description.
    if (showWordmark) Image(painterResource(R.drawable.wordmark), null, Modifier.padding(8.dp))
    // The weighted spacer takes the leftover width and pushes the action text to the end. With no
    // action text it only fills space.
    Spacer(Modifier.weight(1f))
    if (actionText != null) Text(actionText, Modifier.padding(8.dp), color = actionColor)
  }
}

internal fun iconTint(colors: ClerkThemeColors): Color = colors.muted
