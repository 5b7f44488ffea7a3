/*
 * Lays a development-mode note over whatever content a screen passes in.
 */
package com.dradalin.ui.core.footer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dradalin.api.Clerk
import com.dradalin.ui.theme.ClerkMaterialTheme

/** Shows [content], with a note at the bottom while the backend is a development instance. */
@Composable
fun DevelopmentModeWarningBox(modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
  Box(modifier) {
    // The content is drawn first, so the note sits over it at the bottom edge.
    content()
    // isDevelopmentInstance is snapshot state, so the note appears or goes away when
    // Clerk.refreshClient changes it.
    if (Clerk.isDevelopmentInstance) {
      Text(
        "Development mode",
        Modifier.align(Alignment.BottomCenter).padding(8.dp),
        color = ClerkMaterialTheme.colors.clerkColors.danger,
      )
    }
  }
}
