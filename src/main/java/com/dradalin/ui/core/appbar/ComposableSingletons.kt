/*
 * Holds fixed composable lambdas: one empty content, one back-arrow icon, and three top app bar
 * setups. Each app bar setup wraps ClerkTopAppBar in a Box filled with the theme background and
 * aligned top-start. Every click handler passed in does nothing. Top-level vals are created once
 * and can be handed on as composable content.
 */
package com.dradalin.ui.core.appbar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dradalin.ui.R
import com.dradalin.ui.theme.ClerkMaterialTheme

/**
 * Each bar variant gets its own empty handler, passed as a function reference.
 */
private fun noOpBackClick() {}

private fun noOpPlainClick() {}

private fun noOpAddEmailClick() {}

@Composable
private fun emptyContent() = Unit

@Composable
private fun backIconContent() {
  // The label comes from a string resource, and the tint is derived from the theme colors through
  // iconTint.
  Icon(
    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
    contentDescription = stringResource(R.string.back),
    tint = iconTint(ClerkMaterialTheme.colors.clerkColors),
  )
}

@Composable
private fun appBarBackContent() {
  Box(modifier = Modifier.background(ClerkMaterialTheme.colors.clerkColors.background), contentAlignment = Alignment.TopStart) {
    ClerkTopAppBar(onBackPress = ::noOpBackClick)
  }
}

@Composable
private fun appBarPlainContent() {
  Box(modifier = Modifier.background(ClerkMaterialTheme.colors.clerkColors.background), contentAlignment = Alignment.TopStart) {
    // Only the back button is turned off, and the other options keep their defaults.
    ClerkTopAppBar(onBackPress = ::noOpPlainClick, showBackButton = false)
  }
}

@Composable
private fun appBarAddEmailContent() {
  Box(modifier = Modifier.background(ClerkMaterialTheme.colors.clerkColors.background), contentAlignment = Alignment.TopStart) {
    // If the theme's danger color is null, the !! below throws while this composes.
    ClerkTopAppBar(
      onBackPress = ::noOpAddEmailClick,
      showWordmark = false,
      showBackButton = true,
      actionText = "Add email address",
      // The danger color is optional in the theme but required here.
      actionColor = ClerkMaterialTheme.colors.clerkColors.danger!!,
    )
  }
}

/**
 * Emits nothing when invoked.
 */
internal val emptyLambda = @Composable { emptyContent() }

internal val backIconLambda = @Composable { backIconContent() }

internal val appBarBackLambda = @Composable { appBarBackContent() }

internal val appBarPlainLambda = @Composable { appBarPlainContent() }

internal val appBarAddEmailLambda = @Composable { appBarAddEmailContent() }
