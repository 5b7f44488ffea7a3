/*
 * Gives the organization profile screens a shared frame and a shared way to run backend calls. A
 * screen keeps its own error state, passes it to the frame to show, and passes it to call to fill.
 * call launches in the screen's scope and turns a Failure into a message.
 */
package com.dradalin.ui.organizationprofile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.ui.core.appbar.ClerkTopAppBar
import com.dradalin.ui.theme.ClerkMaterialTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The frame of each organization profile screen: the app bar, a title, [error] if any, [content]. */
@Composable
internal fun OrganizationProfileScreen(
  title: String,
  onBack: () -> Unit,
  error: String? = null,
  showWordmark: Boolean = false,
  content: @Composable ColumnScope.() -> Unit,
) {
  val colors = ClerkMaterialTheme.colors.clerkColors
  // The scroll is on the outer column, so the app bar scrolls away with long content.
  Column(Modifier.fillMaxSize().background(colors.background).verticalScroll(rememberScrollState())) {
    ClerkTopAppBar(onBackPress = onBack, showWordmark = showWordmark)
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
      Text(title, style = MaterialTheme.typography.titleLarge)
      // A null error shows nothing; a message sits under the title in the danger colour.
      if (error != null) Text(error, color = colors.danger)
      content()
    }
  }
}

/** Runs a backend call: a failure's message goes into [error], a success's value to [onSuccess]. */
internal fun <T> CoroutineScope.call(
  error: MutableState<String?>,
  request: suspend () -> ClerkResult<T, String>,
  onSuccess: suspend (T) -> Unit,
) = launch {
  // error is written only on a Failure, and a Failure with a null error becomes "Something went
  // wrong". Callers that want an earlier message gone clear it themselves.
  when (val result = request()) {
    is ClerkResult.Success -> onSuccess(result.value)
    is ClerkResult.Failure -> error.value = result.error ?: "Something went wrong"
  }
}
