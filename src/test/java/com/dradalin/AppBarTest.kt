/*
 * Compose tests for the app bar helpers and for ClerkThemeOverrideProvider. Each test sets content
 * on a fresh compose rule, then checks nodes found by text or content description, a click count,
 * or the colours read from ClerkMaterialTheme inside the provider.
 */
package com.dradalin

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dradalin.api.ui.ClerkColors
import com.dradalin.api.ui.ClerkTheme
import com.dradalin.ui.core.appbar.ClerkTopAppBar
import com.dradalin.ui.core.appbar.appBarAddEmailLambda
import com.dradalin.ui.core.appbar.appBarBackLambda
import com.dradalin.ui.core.appbar.appBarPlainLambda
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.theme.ClerkThemeColors
import com.dradalin.ui.theme.ClerkThemeOverrideProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppBarTest {
  @get:Rule val rule = createComposeRule()

  @Test
  fun backBarShowsTheBackIconAndItsClickReachesOnBackPress() {
    var presses = 0
    rule.setContent {
      Column {
        appBarBackLambda()
        ClerkTopAppBar(onBackPress = { presses++ })
      }
    }
    // The appBarBackLambda bar and ClerkTopAppBar each carry a "Back" description, so exactly two
    // nodes must match; index 1 is the second one in the Column, the one wired to presses.
    rule.onAllNodesWithContentDescription("Back").assertCountEquals(2)[1].performClick()
    assertEquals(1, presses)
  }

  @Test
  fun plainBarHasNoBackButton() {
    rule.setContent { appBarPlainLambda() }
    rule.onNodeWithContentDescription("Back").assertDoesNotExist()
  }

  @Test
  fun addEmailBarShowsItsAction() {
    rule.setContent { ClerkThemeOverrideProvider(ClerkTheme(ClerkColors(danger = Color.Magenta))) { appBarAddEmailLambda() } }
    rule.onNodeWithText("Add email address").assertIsDisplayed()
  }

  @Test
  fun themeColoursOverrideTheDefaultsTheyGive() {
    val seen = mutableListOf<ClerkThemeColors>()
    rule.setContent {
      ClerkThemeOverrideProvider(null) { seen += ClerkMaterialTheme.colors.clerkColors }
      ClerkThemeOverrideProvider(ClerkTheme(ClerkColors(background = Color.Black))) {
        seen += ClerkMaterialTheme.colors.clerkColors
      }
    }
    rule.waitForIdle()
    // seen fills in composition order, so the first entry holds the null theme's defaults and the
    // second the themed colours; destructuring throws if fewer than two were recorded.
    val (defaults, themed) = seen
    assertNotEquals(defaults.background, themed.background)
    assertEquals(Color.Black, themed.background)
    // Equality with the copied defaults proves the theme changed only background: muted and danger
    // fall back exactly as they do with no theme.
    assertEquals(defaults.copy(background = Color.Black), themed)
  }
}
