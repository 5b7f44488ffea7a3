package com.dradalin.ui.auth

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** State of the auth identifier field; Java writes the identifier into [identifier] as a field. */
class AuthState(config: AuthIdentifierConfig = AuthIdentifierConfig()) {
  @JvmField val identifier: MutableState<String> = mutableStateOf(config.initialIdentifier.orEmpty())
}
